/*
 * Drives the WebViewClient that MainActivity installs with hand-built navigation requests and
 * checks where each URL ends up. It can stay in the WebView (shouldOverrideUrlLoading returns
 * false), be handed to another activity, or be consumed with nothing started. Each expectation
 * reads the next started intent from the activity's shadow, so each assertion consumes one
 * recorded start, in order.
 */
package com.zenratra.maaser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class BankWebClientTest {

	private final MainActivity activity = App.start();
	private final WebView web = App.web(activity);
	private final BankWebClient client = (BankWebClient)shadowOf(web).getWebViewClient();

	/**
	 * Only getUrl and isForMainFrame vary. The other methods return fixed values (no redirect, a
	 * user gesture, GET, no headers), so the client's decision rests on the URL and the frame
	 * alone.
	 */
	private boolean navigate(String url, boolean mainFrame){
		return client.shouldOverrideUrlLoading(web, new WebResourceRequest(){
			public Uri getUrl(){ return Uri.parse(url); }
			public boolean isForMainFrame(){ return mainFrame; }
			public boolean isRedirect(){ return false; }
			public boolean hasGesture(){ return true; }
			public String getMethod(){ return "GET"; }
			public Map<String, String> getRequestHeaders(){ return Map.of(); }
		});
	}

	@Test
	public void videoGuideOpensGuideActivityShowingTheSite(){
		// The guide address is not loaded in the main WebView; GuideActivity is started instead.
		// The test builds that activity from the recorded intent and checks that it loads the same
		// address with JavaScript on.
		assertTrue(navigate("https://video-guide.example/", true));
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(GuideActivity.class.getName(), started.getComponent().getClassName());
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, started).setup().get();
		WebView shown = App.web(guide);
		assertEquals("https://video-guide.example/", shadowOf(shown).getLastLoadedUrl());
		assertTrue(shown.getSettings().getJavaScriptEnabled());
	}

	@Test
	public void navigationsGoWhereTheirRuleSends(){
		ShadowActivity shadow = shadowOf(activity);
		// The bundled asset page returns false, meaning the WebView loads it itself.
		assertFalse(navigate("file:///android_asset/index.html", true));

		assertTrue(navigate("mailto:help@example.org", true));
		assertEquals(Intent.ACTION_SENDTO, shadow.getNextStartedActivity().getAction());

		String billPay = "https://www.chase.com/digital/online-bill-pay";
		// With no bank app installed, the bill-pay address goes out as a browsable VIEW intent
		// that carries the same URL.
		assertTrue(navigate(billPay, true));
		Intent browser = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertTrue(browser.hasCategory(Intent.CATEGORY_BROWSABLE));
		assertEquals(billPay, browser.getDataString());

		ShadowPackageManager packages = shadowOf(activity.getPackageManager());
		ComponentName bankApp = new ComponentName("com.chase.sig.android", "com.chase.sig.android.Home");
		// Registering a launcher activity for the bank's package makes the same address open that
		// app instead. The outcome therefore depends on what the package manager reports.
		packages.addActivityIfNotPresent(bankApp);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		packages.addIntentFilterForActivity(bankApp, launcher);
		assertTrue(navigate(billPay, true));
		assertEquals("com.chase.sig.android", shadow.getNextStartedActivity().getComponent().getPackageName());

		// All three return true, so the WebView does not load them, yet none starts an activity:
		// another page of the same bank site, an unknown host, and a mailto link from a subframe.
		// The final null check covers all three.
		assertTrue(navigate("https://www.chase.com/personal/checking", true));
		assertTrue(navigate("https://unknown.example.net/", true));
		assertTrue(navigate("mailto:help@example.org", false));
		assertNull(shadow.getNextStartedActivity());
	}
}
