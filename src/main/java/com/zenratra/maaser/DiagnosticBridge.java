/*
 * Takes export text from page script, stores it in a MainActivity field, and queues the matching
 * save runnable on the UI thread, which reads that field.
 */
package com.zenratra.maaser;

import android.webkit.JavascriptInterface;

public class DiagnosticBridge {
	
	private MainActivity activity;
    
	public DiagnosticBridge(MainActivity activity){
		super();
		this.activity = activity;
	}
    
	@JavascriptInterface
	public void save(String content){
		activity.diagnosticPayload = content;
		activity.runOnUiThread(new DiagnosticSaveRunnable(activity));
	}

	@JavascriptInterface
	public void saveWorkbook(String content){
		activity.workbookPayload = content;
		activity.runOnUiThread(new WorkbookSaveRunnable(activity));
	}
	
}
