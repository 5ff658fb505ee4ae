/*
 * Writes MainActivity's pending diagnostic payload to the cache file that DiagnosticProvider
 * serves, then offers it through a share chooser. The payload field is cleared after both success
 * and failure, so a queued runnable that later finds it null does nothing.
 */
package com.zenratra.maaser;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;

public class DiagnosticSaveRunnable implements Runnable {

	private MainActivity activity;

	public DiagnosticSaveRunnable(MainActivity activity){
		super();
		this.activity = activity;
	}

	@Override
	public void run(){
		// Cleared: an earlier runnable has already shared the payload of a second save.
		if(activity.diagnosticPayload == null) return;
		try{
			File file = new File(activity.getCacheDir(), "giveten-data.json");
			try(FileOutputStream output = new FileOutputStream(file)){
				output.write(activity.diagnosticPayload.getBytes("UTF-8"));
			}

			Uri uri = Uri.parse(
				"content://com.cleantek.budgetmaaser.diagnostic/giveten-data.json");
			Intent send = new Intent(Intent.ACTION_SEND);
			send.setType("application/json");
			send.putExtra(Intent.EXTRA_STREAM, uri);
			// The clip data together with the read-grant flag let the chosen app open the content
			// URI without holding a permission of its own.
			send.setClipData(ClipData.newUri(activity.getContentResolver(),
				"GiveTen file", uri));
			send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

			activity.startActivity(Intent.createChooser(send,
				NativeText.get(activity, "Send GiveTen file")));
		}catch(Exception e){
			activity.diagnosticPayload = null;
			activity.diagnosticFeedback("window.maaserDiagnosticError&&window.maaserDiagnosticError()");
			return;
		}
		activity.diagnosticPayload = null;
	}

}
