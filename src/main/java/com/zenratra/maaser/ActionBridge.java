/*
 * Exposes calls that page script in a WebView can make: copying short text to the clipboard,
 * opening an external payment site, and posting one notification that leads back to MainActivity.
 * Every call returns a short status string instead of throwing, so the script side must compare
 * against those strings.
 */
package com.zenratra.maaser;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.webkit.JavascriptInterface;

public final class ActionBridge {
	
	private final Activity activity;
	public ActionBridge(Activity activity){
		this.activity = activity;
	}

	/**
	 * Rejects null and text over 500 characters before touching the clipboard; any exception from
	 * the service is turned into "error".
	 */
	@JavascriptInterface
	public String copy(final String value){
		if(value == null || value.length() > 500) return "error";

		try{
			ClipboardManager cm = (ClipboardManager)activity.getSystemService(Activity.CLIPBOARD_SERVICE);
			cm.setPrimaryClip(ClipData.newPlainText("Maaser payment details", value));
			return "copied";
		}catch(Exception e){
			return "error";
		}
	}

	/**
	 * Hands the browser launch to the UI thread and returns "requested" at once, so the script
	 * never learns whether an activity opened; launch failures are swallowed.
	 */
	@JavascriptInterface
	public String bank(){
		activity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				try{
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.zellepay.com/")));
				}catch(Exception ignored){}
			}
		});
		return "requested";
	}

	/**
	 * Checks run in order: input limits give "error", then disabled notifications (API 24+) or a
	 * missing POST_NOTIFICATIONS grant (API 33+) give "denied" without posting.
	 */
	@JavascriptInterface
	public String alert(String title, String body){
		if(title == null || body == null || title.length() > 120 || body.length() > 500) return "error";
		// The same fixed id is used as the notification id and the PendingIntent request code, so
		// each call replaces the earlier notification rather than adding another.
		final int id = 31001;
		final String channelId = "maaser_income_updates";
		try{
			NotificationManager nm = (NotificationManager)activity.getSystemService(Activity.NOTIFICATION_SERVICE);
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !nm.areNotificationsEnabled()) return "denied";
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED)
				return "denied";

			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
				nm.createNotificationChannel(new NotificationChannel(
					channelId, "Income updates after app sync", NotificationManager.IMPORTANCE_DEFAULT));

			Intent open = new Intent(activity, MainActivity.class);
			// CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward instead of
			// stacking a new copy.
			open.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent pending = PendingIntent.getActivity(activity, id, open,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
				new Notification.Builder(activity, channelId) : new Notification.Builder(activity);
			builder.setSmallIcon(activity.getApplicationInfo().icon)
				.setContentTitle(title).setContentText(body)
				.setStyle(new Notification.BigTextStyle().bigText(body))
				.setContentIntent(pending).setAutoCancel(true)
				.setVisibility(Notification.VISIBILITY_PRIVATE);
			nm.notify(id, builder.build());
			return "sent";
		}catch(Exception e){
			return "error";
		}
	}
}
