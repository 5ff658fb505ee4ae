package com.zenratra.maaser;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import org.json.JSONObject;

/**
 * The start: shows the bundled page and registers the bridges its script calls.
 */
public class MainActivity extends Activity {

	/** Handed from DiagnosticBridge to the save runnables, which clear them. */
	String diagnosticPayload;
	String workbookPayload;
	private WebView web;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		web = new WebView(this);
		web.getSettings().setJavaScriptEnabled(true);
		web.setWebViewClient(new BankWebClient(this));
		web.addJavascriptInterface(new ActionBridge(this), "MaaserActions");
		web.addJavascriptInterface(new DiagnosticBridge(this), "MaaserDiagnostic");
		web.addJavascriptInterface(new ExtrasBridge(this), "MaaserExtras");
		web.addJavascriptInterface(new FeedbackBridge(), "MaaserFeedback");
		web.addJavascriptInterface(new SheetBridge(this), "MaaserSheet");
		web.addJavascriptInterface(new TaxReportBridge(this), "MaaserTaxReport");
		setContentView(web);
		web.loadUrl("file:///android_asset/index.html");
	}

	/** Runs the script in the page on the UI thread. */
	void diagnosticFeedback(String js){
		runOnUiThread(new SheetShowRunnable(web, js));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// The picked document is read off the UI thread: it can be up to 10 MiB.
		if(requestCode == 43 && resultCode == RESULT_OK && data != null && data.getData() != null)
			new Thread(new SheetExportRunnable(this, data.getData())).start();
	}

	void sheetSuccess(String b64){
		diagnosticFeedback("window.maaserSheetLoaded&&window.maaserSheetLoaded('" + b64 + "')");
	}

	void sheetErrorStage(String stage){
		diagnosticFeedback("window.maaserSheetError&&window.maaserSheetError(" + JSONObject.quote(stage) + ")");
	}

	void sheetError(){
		sheetErrorStage("no-picker");
	}

	/** Called from SheetExportRunnable, already off the UI thread. */
	void diagnoseSheet(Uri uri){
		new SheetDiagnoseRunnable(this, uri).run();
	}
}
