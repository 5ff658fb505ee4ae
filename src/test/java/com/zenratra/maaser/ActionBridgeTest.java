/*
 * Checks the three page-facing actions of the bridge registered as "MaaserActions". Each is judged
 * by the status string it returns to the script and by the side effect Robolectric records: a
 * clipboard entry, a started VIEW intent or a posted notification. Every test starts a fresh
 * MainActivity and reaches the bridge object its WebView holds, as the page would.
 */
package com.zenratra.maaser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActionBridgeTest {

	private final MainActivity activity = App.start();
	private final ActionBridge actions = App.bridge(activity, "MaaserActions");

	@Test
	public void copyPutsTheTextOnTheClipboard(){
		assertEquals("copied", actions.copy("Pay 120.00 to Tzedakah Fund"));
		ClipboardManager clipboard = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("Pay 120.00 to Tzedakah Fund", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		// A null text gives "error" rather than an exception, so the script still gets a status
		// string.
		assertEquals("error", actions.copy(null));
	}

	@Test
	public void bankOpensThePaymentPage(){
		assertEquals("requested", actions.bank());
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("https://www.zellepay.com/", started.getDataString());
	}

	@Test
	public void alertPostsANotificationThatOpensTheAppOnlyWithPermission(){
		Application app = RuntimeEnvironment.getApplication();
		// The notification permission is granted first so that posting can succeed. At the end it
		// is denied, and the only expectation is the "denied" status.
		shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS");
		assertEquals("sent", actions.alert("Income", "Salary recorded"));
		List<Notification> posted = shadowOf((NotificationManager)app.getSystemService(Context.NOTIFICATION_SERVICE))
			.getAllNotifications();
		assertEquals(1, posted.size());
		Notification alert = posted.get(0);
		// The notification must use the channel id "maaser_income_updates" and the launcher icon.
		// Its content intent must name MainActivity, so tapping it reopens the app.
		assertEquals("maaser_income_updates", alert.getChannelId());
		assertEquals(R.drawable.ic_launcher, alert.getSmallIcon().getResId());
		assertEquals(MainActivity.class.getName(),
			shadowOf(alert.contentIntent).getSavedIntent().getComponent().getClassName());

		shadowOf(app).denyPermissions("android.permission.POST_NOTIFICATIONS");
		assertEquals("denied", actions.alert("Income", "Salary recorded"));
	}
}
