/*
 * Checks the bridge registered as "MaaserDiagnostic", which passes text, or a workbook decoded
 * from Base64, to a share chooser as a file. shared unwraps the chooser to its SEND intent and
 * requires the read-grant flag. read opens the shared content URI through the resolver, so each
 * test compares the bytes a receiving app would get with what was passed in.
 */
package com.zenratra.maaser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import java.io.FileNotFoundException;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DiagnosticBridgeTest {

	private final MainActivity activity = App.start();
	private final DiagnosticBridge diagnostic = App.bridge(activity, "MaaserDiagnostic");

	/** The SEND intent inside the chooser that was started. */
	private Intent shared(){
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// Without FLAG_GRANT_READ_URI_PERMISSION the receiving app could not open the content URI.
		assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		return send;
	}

	private byte[] read(Uri uri) throws Exception {
		try(InputStream in = activity.getContentResolver().openInputStream(uri)){
			return in.readAllBytes();
		}
	}

	@Test
	public void saveSharesTheDataFile() throws Exception {
		diagnostic.save("{\"records\":[1,2]}");
		Uri uri = shared().getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
		assertEquals("{\"records\":[1,2]}", new String(read(uri), "UTF-8"));
	}

	@Test
	public void saveWorkbookSharesTheWorkbook() throws Exception {
		// The byte 200 is outside ASCII, so a match shows the workbook is decoded as raw bytes and
		// not round-tripped through text.
		byte[] workbook = {'P', 'K', 3, 4, 0, (byte)200, 7};
		diagnostic.saveWorkbook(Base64.encodeToString(workbook, Base64.DEFAULT));
		assertArrayEquals(workbook, read(shared().getParcelableExtra(Intent.EXTRA_STREAM, Uri.class)));
	}

	@Test
	public void badWorkbookOtherPathsWritesAndLanguage() throws Exception {
		// Input that is not valid Base64 calls the page's error hook instead of starting a
		// chooser.
		diagnostic.saveWorkbook("not base64 ***");
		assertEquals("window.maaserWorkbookError&&window.maaserWorkbookError()",
			shadowOf(App.web(activity)).getLastEvaluatedJavascript());

		diagnostic.save("{}");
		Uri file = shared().getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
		// The shared file must refuse to open for writing, and another path under the same
		// authority must refuse to open at all. Both refusals surface as FileNotFoundException.
		try{
			activity.getContentResolver().openOutputStream(file).close();
			fail("opened for writing");
		}catch(FileNotFoundException refused){}
		try{
			read(Uri.parse("content://com.cleantek.budgetmaaser.diagnostic/other.json"));
			fail("opened another path");
		}catch(FileNotFoundException refused){}

		// commit writes synchronously, so the next save already reads "he" and the chooser title
		// comes back translated by NativeText.
		activity.getSharedPreferences("maaser-widget-v1", Context.MODE_PRIVATE).edit()
			.putString("language", "he").commit();
		diagnostic.save("{}");
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals("שליחת קובץ GiveTen", chooser.getStringExtra(Intent.EXTRA_TITLE));
	}
}
