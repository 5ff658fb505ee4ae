/*
 * Stand-in for the exchange-rate service's open access endpoint, for runs and tests here.
 * GET /v6/latest/USD answers in the service's reply format with the rates of a table file given
 * at start (a currency code and its rate per US dollar on each line); any other request gets the
 * service's error reply. It listens on 127.0.0.1 only, over plain HTTP.
 * Start: java stubs/FxRatesStub.java stubs/rates.txt 8081
 * then run the app with -Dmaaser.fx.url=http://127.0.0.1:8081/v6/latest/USD
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public final class FxRatesStub {

	public final HttpServer server;

	public FxRatesStub(int port, Path table) throws IOException {
		StringBuilder rates = new StringBuilder();
		for(String line : Files.readAllLines(table)){
			String[] field = line.trim().split("\\s+");
			if(field.length != 2) continue;
			rates.append(rates.length() == 0 ? "" : ",").append('"').append(field[0]).append("\":")
				.append(Double.parseDouble(field[1]));
		}
		String success = "{\"result\":\"success\",\"provider\":\"https://www.exchangerate-api.com\","
			+ "\"time_last_update_unix\":" + System.currentTimeMillis() / 1000
			+ ",\"base_code\":\"USD\",\"rates\":{" + rates + "}}";
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			boolean known = "GET".equals(exchange.getRequestMethod())
				&& "/v6/latest/USD".equals(exchange.getRequestURI().getPath());
			byte[] body = (known ? success : "{\"result\":\"error\",\"error-type\":\"unsupported-code\"}")
				.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(known ? 200 : 404, body.length);
			try(OutputStream out = exchange.getResponseBody()){ out.write(body); }
		});
		server.start();
	}

	public static void main(String[] args) throws IOException {
		FxRatesStub stub = new FxRatesStub(Integer.parseInt(args[1]), Path.of(args[0]));
		System.out.println("rates stand-in on http://127.0.0.1:" + stub.server.getAddress().getPort() + "/v6/latest/USD");
	}
}
