/*
 * Stand-in for the app's application server, which can't be had: users in memory, one request at a time.
 * POST register (name, email, password, mobile) or login (email, password): the user id;
 * POST push (regId, email, password) keeps the GCM id. Refused: 400 missing field, 401 wrong
 * email or password, 409 email in use. Start: java stubs/server/appserver/AppServer.java [port]
 */
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public class AppServer {

	static class Refusal extends RuntimeException {
		final int status;

		Refusal(int status) {
			this.status = status;
		}
	}

	private final Map<String, Map<String, String>> users = new HashMap<>();
	private final HttpServer server;

	public AppServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/register", e -> answer(e, this::register));
		server.createContext("/login", e -> answer(e, f -> user(f, "email", "password").get("id")));
		server.createContext("/push", e -> answer(e, f -> {
			user(f, "regId", "email", "password").put("regId", f.get("regId"));
			return "OK";
		}));
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private String register(Map<String, String> f) {
		require(f, "name", "email", "password", "mobile");
		if (users.containsKey(f.get("email"))) throw new Refusal(409);
		f.put("id", String.valueOf(users.size() + 1));
		users.put(f.get("email"), f);
		return f.get("id");
	}

	private Map<String, String> user(Map<String, String> f, String... fields) {
		require(f, fields);
		Map<String, String> u = users.get(f.get("email"));
		if (u == null || !u.get("password").equals(f.get("password"))) throw new Refusal(401);
		return u;
	}

	private static void require(Map<String, String> f, String... fields) {
		for (String k : fields) {
			if (f.getOrDefault(k, "").trim().isEmpty()) throw new Refusal(400);
		}
	}

	private static void answer(HttpExchange e, Function<Map<String, String>, String> op) throws IOException {
		int status = 200;
		String body;
		try {
			Map<String, String> f = new HashMap<>();
			for (String pair : new String(e.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
				String[] kv = pair.split("=", 2);
				if (kv.length == 2) f.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
			}
			body = op.apply(f);
		} catch (Refusal r) {
			status = r.status;
			body = "refused";
		}
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		e.sendResponseHeaders(status, b.length);
		e.getResponseBody().write(b);
		e.close();
	}

	public static void main(String[] args) throws IOException {
		new AppServer(args.length > 0 ? Integer.parseInt(args[0]) : 8642); // Config.SERVER_URL's port
	}
}
