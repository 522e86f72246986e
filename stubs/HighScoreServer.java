/*
 * Stand-in for the game's score server, which cannot be had here. It keeps the best 10 entries in
 * memory and starts empty. On localhost:
 *   GET  /scores  one line an entry, "score<TAB>name", best first
 *   POST /scores  form fields name and score add an entry
 * Start it with: java stubs/HighScoreServer.java [port]   (port 8080 when none is given)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HighScoreServer
{
	private static final int MAX_ENTRIES = 10;

	public static void main(String[] args) throws IOException
	{
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
	}

	public static HttpServer start(int port) throws IOException
	{
		final List<String[]> entries = new ArrayList<>(); // {score, name}, best first
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/scores", exchange -> {
			int status = 200;
			StringBuilder list = new StringBuilder();
			synchronized (entries) {
				if (exchange.getRequestMethod().equals("POST")) {
					Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
					try {
						int score = Integer.parseInt(form.get("score"));
						String name = form.get("name");
						if (name == null || name.isBlank()) throw new IllegalArgumentException("no name");
						int at = 0;
						while (at < entries.size() && Integer.parseInt(entries.get(at)[0]) >= score) at++;
						entries.add(at, new String[] {String.valueOf(score), name.replaceAll("\\s", " ")});
						if (entries.size() > MAX_ENTRIES) entries.remove(MAX_ENTRIES);
					} catch (IllegalArgumentException e) {
						status = 400;
					}
				}
				for (String[] entry : entries) list.append(entry[0]).append('\t').append(entry[1]).append('\n');
			}
			reply(exchange, status, list.toString());
		});
		server.start();
		return server;
	}

	private static Map<String, String> form(String body)
	{
		Map<String, String> fields = new HashMap<>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
					URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return fields;
	}

	private static void reply(HttpExchange exchange, int status, String text) throws IOException
	{
		byte[] body = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
