/*
 * Confirms that a started MainActivity loads the bundled index.html and installs BankWebClient
 * plus six bridges under the names the page's script uses. Renaming a bridge on either side breaks
 * the page's calls, so the two sides must change together.
 */
package com.zenratra.maaser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startLoadsThePageWithItsClientAndBridges(){
		ShadowWebView web = shadowOf(App.web(App.start()));
		assertEquals("file:///android_asset/index.html", web.getLastLoadedUrl());
		assertTrue(web.getWebViewClient() instanceof BankWebClient);
		assertTrue(web.getJavascriptInterface("MaaserActions") instanceof ActionBridge);
		assertTrue(web.getJavascriptInterface("MaaserDiagnostic") instanceof DiagnosticBridge);
		assertTrue(web.getJavascriptInterface("MaaserExtras") instanceof ExtrasBridge);
		assertTrue(web.getJavascriptInterface("MaaserFeedback") instanceof FeedbackBridge);
		assertTrue(web.getJavascriptInterface("MaaserSheet") instanceof SheetBridge);
		assertTrue(web.getJavascriptInterface("MaaserTaxReport") instanceof TaxReportBridge);
	}
}
