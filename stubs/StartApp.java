/*
 * The app's start here, with Robolectric as its Android host (the page's script does not run).
 * Starts the stand-ins of stubs/ (the rates of stubs/rates.txt; the feedback form YOUR_FORM_ID
 * activated), points the app's settings at them, launches MainActivity and prints what it shows.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import com.zenratra.maaser.MainActivity;

import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		FxRatesStub fx = new FxRatesStub(0, Path.of("stubs/rates.txt"));
		FeedbackStub feedback = new FeedbackStub(0, "stubs/localhost.p12", "YOUR_FORM_ID");
		System.setProperty("maaser.fx.url",
			"http://127.0.0.1:" + fx.server.getAddress().getPort() + "/v6/latest/USD");
		System.setProperty("maaser.feedback.url",
			"https://localhost:" + feedback.server.getAddress().getPort() + "/ajax/YOUR_FORM_ID");
		System.out.println("rates service: " + System.getProperty("maaser.fx.url"));
		System.out.println("feedback service: " + System.getProperty("maaser.feedback.url"));
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		WebView web = (WebView)((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0);
		ShadowWebView shown = shadowOf(web);
		System.out.println("MainActivity shows " + shown.getLastLoadedUrl()
			+ " (JavaScript " + (web.getSettings().getJavaScriptEnabled() ? "on" : "off") + ")");
		System.out.println("page links handled by " + shown.getWebViewClient().getClass().getSimpleName());
		for(String name : new String[]{"MaaserActions", "MaaserDiagnostic", "MaaserExtras",
				"MaaserFeedback", "MaaserSheet", "MaaserTaxReport"})
			System.out.println("bridge " + name + ": " + shown.getJavascriptInterface(name).getClass().getSimpleName());
		fx.server.stop(0);
		feedback.server.stop(0);
	}
}
