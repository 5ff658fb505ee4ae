package com.zenratra.maaser;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the video guide site in its own WebView.
 */
public class GuideActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		WebView web = new WebView(this);
		web.getSettings().setJavaScriptEnabled(true);
		setContentView(web);
		web.loadUrl("https://video-guide.example/");
	}
}
