/*
 * Stand-in for the feedback form service, for runs and tests here. HTTPS on 127.0.0.1 with the
 * key for localhost in stubs/localhost.p12 (password "maaser"), which the app's JVM trusts
 * through javax.net.ssl.trustStore. POST /ajax/<form> with a JSON body: for a form named as
 * activated at start, the body is printed and kept, and the reply is
 * {"success":"true","message":...}; any other form gets success "false" and a message asking
 * to activate it first.
 * Start: java stubs/FeedbackStub.java 8443 YOUR_FORM_ID
 * then run the app with -Dmaaser.feedback.url=https://localhost:8443/ajax/YOUR_FORM_ID
 */
package stubs;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class FeedbackStub {

	public final HttpsServer server;
	/** Every message body accepted, in order. */
	public final List<String> received = new CopyOnWriteArrayList<>();

	public FeedbackStub(int port, String keyStore, String... activated) throws Exception {
		char[] password = "maaser".toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try(InputStream in = new FileInputStream(keyStore)){ keys.load(in, password); }
		KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		factory.init(keys, password);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(factory.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		List<String> forms = Arrays.asList(activated);
		server.createContext("/ajax/", exchange -> {
			String form = exchange.getRequestURI().getPath().substring("/ajax/".length());
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			boolean post = "POST".equals(exchange.getRequestMethod());
			String reply;
			if(post && forms.contains(form)){
				received.add(body);
				System.out.println("feedback for form " + form + ": " + body);
				reply = "{\"success\":\"true\",\"message\":\"The form was submitted.\"}";
			}else{
				reply = "{\"success\":\"false\",\"message\":\"This form needs activation: open the link sent to its address to activate it.\"}";
			}
			byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(post ? 200 : 405, bytes.length);
			try(OutputStream out = exchange.getResponseBody()){ out.write(bytes); }
		});
		server.start();
	}

	public static void main(String[] args) throws Exception {
		FeedbackStub stub = new FeedbackStub(Integer.parseInt(args[0]), "stubs/localhost.p12",
			Arrays.copyOfRange(args, 1, args.length));
		System.out.println("feedback stand-in on https://localhost:" + stub.server.getAddress().getPort() + "/ajax/");
	}
}
