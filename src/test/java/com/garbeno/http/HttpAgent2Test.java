/*
 * Checks the HTTP requests produced by two HttpAgent2 home calls. The cloud.url system property
 * points at a local HttpServer that records each request as method, path and body. The calls are
 * not awaited directly, so the test polls until two requests are recorded, stops the server in a
 * finally block, and then looks for the exact expected lines.
 */
package com.garbeno.http;

import com.garbeno.AppRun;
import com.loopj.android.http.TextHttpResponseHandler;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.Header;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;

/** The home calls that no screen makes yet: what each one hands the cloud. */
@RunWith(RobolectricTestRunner.class)
public class HttpAgent2Test {

	@Test
	public void homeCallsHandTheCloudTheirIds() throws Exception {
		// Synchronized because the server's handler thread adds entries while the test thread
		// reads the size.
		final List<String> seen = Collections.synchronizedList(new ArrayList<String>());
		// Port 0 lets the system pick a free port, which is read back below to build the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " "
						+ new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				// Status 200 with length -1 means no response body is sent.
				exchange.sendResponseHeaders(200, -1);
				exchange.close();
			}
		});
		server.start();
		// Set before either call, so the requests they build go to this server.
		System.setProperty("cloud.url", "http://127.0.0.1:" + server.getAddress().getPort());
		TextHttpResponseHandler ignore = new TextHttpResponseHandler() {
			public void onSuccess(int i, Header[] headers, String s) {
			}

			public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
			}
		};
		try {
			HttpAgent2.getInstance().DeleteInvitationHome(new JSONArray().put("i1").put("i2"), ignore);
			HttpAgent2.getInstance().ChangeHomeUser("h1", "7", "admin", "0", ignore);
			AppRun.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return seen.size() == 2;
				}
			});
		} finally {
			server.stop(0);
		}
		// contains does not depend on order, since the two requests may arrive either way round.
		// seen.toString() prints every recorded request if the check fails.
		assertTrue(seen.toString(), seen.contains("DELETE /v2/homes/invitation/delete {\"id_list\":[\"i1\",\"i2\"]}"));
		assertTrue(seen.toString(), seen.contains("PUT /v2/home/h1/user/7 {\"role\":\"admin\",\"expire_time\":\"0\"}"));
	}
}
