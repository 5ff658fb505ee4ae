/*
 * Checks the bridge registered as "MaaserExtras" in four areas: receipt images stored under a
 * 32-hex-character id, link opening, the exchange-rate request and the widget cache. The rate test
 * points FxRates at a local HTTP server through the maaser.fx.url property. requestFx returns
 * "pending" at once and the fetch finishes on another thread, so the test polls readFxResult
 * through App.await.
 */
package com.zenratra.maaser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

import stubs.FxRatesStub;

@RunWith(RobolectricTestRunner.class)
public class ExtrasBridgeTest {

	private final MainActivity activity = App.start();
	private final ExtrasBridge extras = App.bridge(activity, "MaaserExtras");

	@Test
	public void receiptsAreSavedReadAndDeleted(){
		// The decoded bytes begin with the JPEG marker FF D8 FF E0. The later payload has the same
		// data-URL prefix but plain text bytes and is refused with "error", so the declared image
		// type alone is not enough.
		String jpeg = "data:image/jpeg;base64," + Base64.encodeToString(
			new byte[]{(byte)0xFF, (byte)0xD8, (byte)0xFF, (byte)0xE0, 1, 2, 3}, Base64.NO_WRAP);
		String id = extras.saveReceipt(jpeg);
		assertTrue(id, id.matches("[0-9a-f]{32}"));
		assertEquals(jpeg, extras.readReceipt(id));
		assertTrue(extras.deleteReceipt(id));
		// After deletion, reading the same id gives an empty string rather than an error.
		assertEquals("", extras.readReceipt(id));
		assertEquals("error", extras.saveReceipt("data:image/jpeg;base64,"
			+ Base64.encodeToString("not a photo".getBytes(), Base64.NO_WRAP)));
	}

	@Test
	public void linksOpenOnlyOverHttps(){
		assertEquals("opened", extras.openLink("https://example.org/guide"));
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("https://example.org/guide", started.getDataString());
		// A javascript: URL is answered with "bad".
		assertEquals("bad", extras.openLink("javascript:alert(1)"));
		extras.openFxAttribution();
		assertEquals("https://www.exchangerate-api.com", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void exchangeRatesComeFromTheService() throws Exception {
		Path table = Files.createTempFile("rates", ".txt");
		// The table lists two currencies, EUR then ILS, and the assertions expect the same order
		// and the same rates back.
		Files.writeString(table, "EUR 0.92\nILS 3.7\n");
		FxRatesStub service = new FxRatesStub(0, table);
		String address = "http://127.0.0.1:" + service.server.getAddress().getPort();
		try{
			System.setProperty("maaser.fx.url", address + "/v6/latest/USD");
			assertEquals("pending", extras.requestFx());
			// The result stays empty until the fetch ends, so a non-empty value marks completion.
			// App.await polls 400 times at 50 ms, so it gives up after 20 s.
			App.await(() -> !extras.readFxResult().isEmpty());
			JSONArray rates = new JSONArray(extras.readFxResult());
			assertEquals(2, rates.length());
			assertEquals("EUR", rates.getJSONObject(0).getString("code"));
			assertEquals(0.92, rates.getJSONObject(0).getDouble("rate"), 0);
			assertEquals("ILS", rates.getJSONObject(1).getString("code"));
			assertEquals(3.7, rates.getJSONObject(1).getDouble("rate"), 0);
			assertEquals("OK", extras.readFxDiagnostic());

			// A path for an unknown currency gets a 404 status, which FxRates turns into "[]" with
			// the diagnostic "HTTP-404".
			System.setProperty("maaser.fx.url", address + "/v6/latest/XYZ");
			assertEquals("pending", extras.requestFx());
			App.await(() -> !extras.readFxResult().isEmpty());
			assertEquals("[]", extras.readFxResult());
			assertEquals("HTTP-404", extras.readFxDiagnostic());
		}finally{
			// Clearing the property in finally keeps it from reaching other tests in the same JVM,
			// which would otherwise send FxRates to a stopped server.
			System.clearProperty("maaser.fx.url");
			service.server.stop(0);
		}
	}

	@Test
	public void widgetShowsWhatThePageCached(){
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(activity));
		int id = widgets.createWidget(MaaserWidget.class, R.layout.maaser_widget);
		assertEquals("saved", extras.cacheWidget(
			"{\"amount\":\"$120.00\",\"title\":\"Maaser owed\",\"asOf\":\"As of Dec 18\",\"rate\":20}"));
		// A payload without "amount" is refused with "error" and leaves the earlier cache in
		// place. That is why the widget below still shows the first values.
		assertEquals("error", extras.cacheWidget("{\"title\":\"Other\",\"asOf\":\"Later\"}"));
		View shown = widgets.getViewFor(id);
		assertEquals("Maaser owed", ((TextView)shown.findViewById(R.id.widget_title)).getText().toString());
		assertEquals("$120.00", ((TextView)shown.findViewById(R.id.widget_amount)).getText().toString());
		assertEquals("As of Dec 18", ((TextView)shown.findViewById(R.id.widget_as_of)).getText().toString());
		assertEquals("20%", ((TextView)shown.findViewById(R.id.widget_rate)).getText().toString());

		// addWidget reports "unsupported" until the shadow widget manager says pinning is
		// supported, then "requested".
		assertEquals("unsupported", extras.addWidget());
		widgets.setRequestPinAppWidgetSupported(true);
		assertEquals("requested", extras.addWidget());
	}
}
