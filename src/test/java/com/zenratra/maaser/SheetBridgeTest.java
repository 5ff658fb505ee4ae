/*
 * Runs the spreadsheet import from the picker request to the page callback. Documents acts as the
 * provider a picker would return: a .csv path is typed text/csv and serves fixed bytes, while
 * anything else is typed image/png and cannot be opened. pick registers it, calls chooseSheet,
 * checks the ACTION_OPEN_DOCUMENT request with code 43 and feeds back a content URI as the result.
 * It then waits, because MainActivity reads the document on a background thread.
 */
package com.zenratra.maaser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipDescription;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Base64;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class SheetBridgeTest {

	static final byte[] CSV = "date,amount\n2026-01-02,18\n".getBytes();

	/** A picker's document source: sheet.csv is offered as CSV, photo.png as an image it cannot open. */
	public static class Documents extends ContentProvider {
		@Override public boolean onCreate(){ return true; }
		@Override public String getType(Uri uri){
			return uri.getPath().endsWith(".csv") ? "text/csv" : "image/png";
		}
		@Override public String[] getStreamTypes(Uri uri, String filter){
			String type = getType(uri);
			// The document's own type is offered only when it matches the requested filter;
			// otherwise the result is null, as for a provider with a single representation.
			return ClipDescription.compareMimeTypes(type, filter) ? new String[]{type} : null;
		}
		@Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// Non-CSV paths throw FileNotFoundException, which becomes the "direct:
			// FileNotFoundException" part of the error text.
			if(!uri.getPath().endsWith(".csv")) throw new FileNotFoundException();
			try{
				File file = File.createTempFile("sheet", ".csv");
				Files.write(file.toPath(), CSV);
				return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
			}catch(IOException e){ throw new FileNotFoundException(); }
		}
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o){ return null; }
		@Override public Uri insert(Uri uri, ContentValues values){ return null; }
		@Override public int delete(Uri uri, String s, String[] a){ return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a){ return 0; }
	}

	private final MainActivity activity = App.start();
	private final SheetBridge sheet = App.bridge(activity, "MaaserSheet");
	private final ShadowWebView page = shadowOf(App.web(activity));

	private void pick(String document) throws InterruptedException {
		Robolectric.setupContentProvider(Documents.class, "test.documents");
		sheet.chooseSheet();
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.getAction());
		assertEquals(43, request.requestCode);
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
			new Intent().setData(Uri.parse("content://test.documents/" + document)));
		// The page has evaluated no script until the background read posts its result. App.await
		// idles the main looper so that the posted script runs.
		App.await(() -> page.getLastEvaluatedJavascript() != null);
	}

	@Test
	public void pickedSpreadsheetReachesThePage() throws Exception {
		pick("sheet.csv");
		// The bytes reach the page as NO_WRAP Base64 inside a single-quoted string, so the
		// encoding must contain no line breaks.
		assertEquals("window.maaserSheetLoaded&&window.maaserSheetLoaded('"
			+ Base64.encodeToString(CSV, Base64.NO_WRAP) + "')", page.getLastEvaluatedJavascript());
	}

	@Test
	public void unreadableDocumentAndMissingPickerReachTheErrorHook() throws Exception {
		pick("photo.png");
		// The error text reports the type, whether the document is virtual, the stream types
		// offered and how the direct open failed. JSONObject.quote escapes each slash as \/.
		assertEquals("window.maaserSheetError&&window.maaserSheetError(\"type: image\\/png; virtual: false; "
			+ "streams: [image\\/png]; direct: FileNotFoundException\")", page.getLastEvaluatedJavascript());

		// checkActivities(true) makes starting an intent fail when no activity handles it.
		// chooseSheet then finds no picker and reports "no-picker" at once, without any waiting.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		sheet.chooseSheet();
		assertEquals("window.maaserSheetError&&window.maaserSheetError(\"no-picker\")",
			page.getLastEvaluatedJavascript());
	}
}
