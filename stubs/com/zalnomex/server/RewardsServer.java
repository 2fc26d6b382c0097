/*
 * Stand-in for the OHC rewards server, which can't be had: a small HTTP server on 127.0.0.1 (the
 * JDK's com.sun.net.httpserver, on a free port) that takes the first-run report on any path. It
 * records each report and answers "00" when deviceId and c_id are both given, else "01".
 * Point OhcMGR at it by setting its baseURI to baseUri().
 */
package com.zalnomex.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RewardsServer {

	/** One report as it arrived: its path and its query values. */
	public static class Report {
		public String path;
		public String deviceId;
		public String c_id;
		public String market;
	}

	private final HttpServer server;
	private final List<Report> reports = new ArrayList<Report>();

	private RewardsServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::report);
	}

	public static RewardsServer start() throws IOException {
		RewardsServer rewards = new RewardsServer();
		rewards.server.start();
		return rewards;
	}

	public String baseUri() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public synchronized List<Report> reports() {
		return new ArrayList<Report>(reports);
	}

	public void stop() {
		server.stop(0);
	}

	private void report(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		Report report = new Report();
		report.path = exchange.getRequestURI().getPath();
		report.deviceId = query.get("deviceId");
		report.c_id = query.get("c_id");
		report.market = query.get("market");
		synchronized (this) {
			reports.add(report);
		}
		boolean complete = report.deviceId != null && !report.deviceId.isEmpty() && report.c_id != null && !report.c_id.isEmpty();
		byte[] answer = (complete ? "00" : "01").getBytes("EUC-KR");
		exchange.sendResponseHeaders(200, answer.length);
		OutputStream out = exchange.getResponseBody();
		out.write(answer);
		out.close();
	}
}
