package com.zenratra.maaser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Latest rates against the US dollar from the open access endpoint of ExchangeRate-API.
 * The address is the system property maaser.fx.url, by default the service's own.
 *
 * fetch() returns {result, diagnostic}. result is a JSON array, one entry per currency in the
 * reply's order: [{"code":"EUR","rate":0.92},...], rate being units of that currency per US
 * dollar. diagnostic is "OK" with rates; "HTTP-" and the status for a bad status; the service's
 * error-type (or "error") when it answers with an error. Both failures give "[]".
 */
public final class FxRates {

	static String[] fetch() throws Exception {
		HttpURLConnection connection = (HttpURLConnection)new URL(System.getProperty(
			"maaser.fx.url", "https://open.er-api.com/v6/latest/USD")).openConnection();
		try{
			connection.setConnectTimeout(12000);
			connection.setReadTimeout(18000);
			int status = connection.getResponseCode();
			if(status != 200) return new String[]{"[]", "HTTP-" + status};
			InputStream input = connection.getInputStream();
			ByteArrayOutputStream collected = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096]; int count;
			while((count = input.read(chunk)) != -1) collected.write(chunk, 0, count);
			input.close();
			JSONObject reply = new JSONObject(collected.toString("UTF-8"));
			if(!"success".equals(reply.optString("result")))
				return new String[]{"[]", reply.optString("error-type", "error")};
			JSONObject rates = reply.getJSONObject("rates");
			JSONArray result = new JSONArray();
			for(Iterator<String> codes = rates.keys(); codes.hasNext();){
				String code = codes.next();
				result.put(new JSONObject().put("code", code).put("rate", rates.getDouble(code)));
			}
			return new String[]{result.toString(), "OK"};
		}finally{
			connection.disconnect();
		}
	}
}
