package com.zenratra.maaser;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** Starts the app as its launcher does and reaches what the page would. */
final class App {

	static MainActivity start(){
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	static WebView web(Activity activity){
		return (WebView)((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	@SuppressWarnings("unchecked")
	static <T> T bridge(MainActivity activity, String name){
		return (T)shadowOf(web(activity)).getJavascriptInterface(name);
	}

	/** Waits up to 20 s for work on other threads, running what they post to the UI thread. */
	static void await(BooleanSupplier done) throws InterruptedException {
		for(int i = 0; i < 400 && !done.getAsBoolean(); i++){
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}
}
