/*
 * Sends one feedback message as JSON to a form endpoint on a background thread and lets page
 * script poll for the outcome. send checks and rate-limits the message under the bridge's lock,
 * then returns "started". The thread later sets result to "sent" or "error", and readResult
 * returns "" until then.
 */
package com.zenratra.maaser;

import android.webkit.JavascriptInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public final class FeedbackBridge {
	private static final String ENDPOINT =
		"https://formsubmit.co/ajax/YOUR_FORM_ID";
	private volatile String result = "";
	private volatile boolean busy = false;
	/**
	 * Read and written only inside the synchronized send. A failed attempt still counts, so
	 * retries wait 15 seconds after the last attempt.
	 */
	private long lastSent = 0;

	@JavascriptInterface
	public synchronized String send(final String value){
		if(busy) return "busy";
		if(value == null || value.trim().length() == 0 || value.length() > 3000)
			return "invalid";
		long now = System.currentTimeMillis();
		// For example, a call at 10,000 ms after one at 0 ms gives 10,000 < 15,000 and returns
		// "slow-down".
		if(now - lastSent < 15000) return "slow-down";
		final String text = value.trim();
		result = ""; busy = true; lastSent = now;
		new Thread(new Runnable(){
			@Override
			public void run(){
				HttpsURLConnection connection = null;
				try{
					JSONObject message = new JSONObject();
					message.put("_subject", "GiveTen Feedback");
					message.put("_captcha", "false");
					message.put("_template", "table");
					message.put("app", "GiveTen v20");
					message.put("message", text);
					byte[] body = message.toString().getBytes("UTF-8");
					connection = (HttpsURLConnection)new URL(
						System.getProperty("maaser.feedback.url", ENDPOINT))
						.openConnection();
					connection.setRequestMethod("POST");
					connection.setConnectTimeout(12000);
					connection.setReadTimeout(18000);
					// Redirects are not followed, so a redirect reply is not 200 and counts as an
					// error.
					connection.setInstanceFollowRedirects(false);
					connection.setRequestProperty("Content-Type",
						"application/json; charset=UTF-8");
					connection.setRequestProperty("Accept", "application/json");
					connection.setRequestProperty("Origin",
						"https://video-guide.example");
					connection.setRequestProperty("Referer",
						"https://video-guide.example/");
					connection.setRequestProperty("User-Agent",
						"GiveTen/20 Android Feedback");
					connection.setDoOutput(true);
					connection.setFixedLengthStreamingMode(body.length);
					OutputStream output = connection.getOutputStream();
					output.write(body); output.close();
					if(connection.getResponseCode() != 200) throw new IOException();
					InputStream input = connection.getInputStream();
					ByteArrayOutputStream collected = new ByteArrayOutputStream();
					byte[] chunk = new byte[1024]; int count;
					while((count = input.read(chunk)) != -1){
						collected.write(chunk, 0, count);
						// Reply bodies over 64 KiB are abandoned and count as an error.
						if(collected.size() > 64 * 1024) throw new IOException();
					}
					input.close();
					JSONObject reply = new JSONObject(collected.toString("UTF-8"));
					String replyText = reply.optString("message", "")
						.toLowerCase(Locale.US);
					// a reply asking to activate or confirm the form means nothing was delivered
					boolean success = "true".equalsIgnoreCase(
						reply.optString("success", "")) &&
						!replyText.contains("activat") &&
						!replyText.contains("confirm");
					result = success ? "sent" : "error";
				}catch(Exception ignored){
					result = "error";
				}finally{
					if(connection != null) connection.disconnect();
					// busy is cleared only after result is written, so the next send cannot reset
					// result before the outcome can be read.
					busy = false;
				}
			}
		}).start();
		return "started";
	}

	@JavascriptInterface
	public String readResult(){ return result; }
}
