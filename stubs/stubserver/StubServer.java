package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * STAND-IN for the app's servers, on this machine only: serves the files of a folder (the online
 * index, codesets, HTTP_GET targets) and answers the HTTP IR encoder's request
 * "?carrier=N&code=a+b+..." with OK when all are positive integers, else an error line. Prints
 * each request. Run: java stubs/stubserver/StubServer.java PORT FOLDER
 */
public class StubServer {

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), Paths.get(args[1]));
		System.out.println("stub server on http://127.0.0.1:" + args[0] + "/ serving " + args[1]);
	}

	public static HttpServer start(int port, Path folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> handle(exchange, folder));
		server.start();
		return server;
	}

	private static void handle(HttpExchange exchange, Path folder) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
		if (query != null && query.contains("carrier=")) {
			reply(exchange, 200, encoderAnswer(query).getBytes(StandardCharsets.UTF_8));
			return;
		}
		Path file = folder.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
		if (file.startsWith(folder.normalize()) && Files.isRegularFile(file)) {
			reply(exchange, 200, Files.readAllBytes(file));
		} else {
			reply(exchange, 404, "not found\n".getBytes(StandardCharsets.UTF_8));
		}
	}

	private static String encoderAnswer(String query) {
		String carrier = null;
		String code = null;
		for (String pair : query.split("&")) {
			if (pair.startsWith("carrier=")) {
				carrier = pair.substring(8);
			} else if (pair.startsWith("code=")) {
				code = pair.substring(5);
			}
		}
		if (carrier == null || code == null || !isPositive(carrier)) {
			return "ERROR carrier and code are required, carrier a positive integer";
		}
		for (String time : code.split("\\+")) {
			if (!isPositive(time)) {
				return "ERROR bad timing: " + time;
			}
		}
		System.out.println("encoder: carrier " + carrier + " timings " + code.replace('+', ' '));
		return "OK";
	}

	private static boolean isPositive(String number) {
		try {
			return Integer.parseInt(number) > 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
