/*
 * Checks the bridge registered as "MaaserFeedback" against a local HTTPS form service, started on
 * a free port before each test and stopped after it. pointAt aims the bridge at one form through
 * the maaser.feedback.url property. Only "activated-form" accepts posts, so the second test sees
 * delivery refused and nothing recorded.
 */
package com.zenratra.maaser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.FeedbackStub;

@RunWith(RobolectricTestRunner.class)
public class FeedbackBridgeTest {

	private FeedbackStub service;
	private final FeedbackBridge feedback = App.bridge(App.start(), "MaaserFeedback");

	@Before
	public void startService() throws Exception {
		service = new FeedbackStub(0, "stubs/localhost.p12", "activated-form");
	}

	@After
	public void stopService(){
		System.clearProperty("maaser.feedback.url");
		service.server.stop(0);
	}

	private void pointAt(String form){
		System.setProperty("maaser.feedback.url",
			"https://localhost:" + service.server.getAddress().getPort() + "/ajax/" + form);
	}

	@Test
	public void sendDeliversTheMessage() throws Exception {
		pointAt("activated-form");
		assertEquals("started", feedback.send("Please add a shekel report"));
		App.await(() -> !feedback.readResult().isEmpty());
		assertEquals("sent", feedback.readResult());
		assertEquals(1, service.received.size());
		assertTrue(service.received.get(0).contains("\"message\":\"Please add a shekel report\""));
	}

	@Test
	public void sendRefusesEmptyTooSoonAndUndelivered() throws Exception {
		pointAt("new-form");
		// Whitespace-only text is "invalid" before any request is made. After the failed send of
		// "Hello", an immediate resend gets "slow-down", so the limit applies even when the
		// earlier send failed.
		assertEquals("invalid", feedback.send("   "));
		assertEquals("started", feedback.send("Hello"));
		App.await(() -> !feedback.readResult().isEmpty());
		assertEquals("error", feedback.readResult());
		assertEquals(0, service.received.size());
		assertEquals("slow-down", feedback.send("Hello again"));
	}
}
