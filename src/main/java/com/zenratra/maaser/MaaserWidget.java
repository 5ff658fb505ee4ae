/*
 * Fills every placed copy of the home-screen widget from the "maaser-widget-v1" preferences. It
 * runs both when the system asks through onUpdate and when app code calls updateAll after new
 * values are cached. Both paths end in update, which builds one RemoteViews and pushes it to all
 * the given ids, so every copy shows the same text.
 */
package com.zenratra.maaser;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

/**
 * Home-screen widget showing the values the page last cached through ExtrasBridge.cacheWidget.
 */
public class MaaserWidget extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager manager, int[] ids){
		update(context, manager, ids);
	}

	public static void updateAll(Context context){
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		// updateAll looks up each id bound to this provider; when no widget is placed the array is
		// empty and updateAppWidget changes nothing.
		update(context, manager, manager.getAppWidgetIds(new ComponentName(context, MaaserWidget.class)));
	}

	private static void update(Context context, AppWidgetManager manager, int[] ids){
		SharedPreferences p = context.getSharedPreferences("maaser-widget-v1", Context.MODE_PRIVATE);
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.maaser_widget);
		views.setTextViewText(R.id.widget_title, p.getString("title", ""));
		views.setTextViewText(R.id.widget_amount, p.getString("amount", ""));
		views.setTextViewText(R.id.widget_as_of, p.getString("asOf", ""));
		// The rate is stored as an int and shown with a percent sign. With no saved value it falls
		// back to 10 and shows "10%", while missing text fields show as empty.
		views.setTextViewText(R.id.widget_rate, p.getInt("rate", 10) + "%");
		Intent open = new Intent(context, MainActivity.class);
		// FLAG_UPDATE_CURRENT lets a later update replace the extras of the existing
		// request-code-0 intent. Android 12 and later reject a PendingIntent built without a
		// mutability flag.
		views.setOnClickPendingIntent(R.id.widget_root, PendingIntent.getActivity(context, 0, open,
			PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		manager.updateAppWidget(ids, views);
	}
}
