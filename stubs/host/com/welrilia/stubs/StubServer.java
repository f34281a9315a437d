// Stand-in for the app's servers (data, pictures, PDF, stats upload, push registration): one HTTP
// server on 127.0.0.1:80 for every host in stubs/hosts. GET serves stubs/www by path; POST is kept.
package com.welrilia.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.util.List;
import java.util.concurrent.Executors;

public class StubServer {

	public record Post(String host, String path, String body) {}

	/** Every POST received, in order: the stats uploads and the push registrations. */
	public static final List<Post> posts = Collections.synchronizedList(new ArrayList<Post>());

	static final Path root = Paths.get("stubs", "www").toAbsolutePath().normalize();
	private static HttpServer server;

	/** Starts the server once; later calls do nothing. */
	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		try {
			// As on Android, URL.getContent() gives the body as a stream (the host JDK would decode
			// pictures into desktop image objects).
			URLConnection.setContentHandlerFactory(type -> new ContentHandler() {
				@Override
				public Object getContent(URLConnection c) throws IOException {
					return c.getInputStream();
				}
			});
		} catch (Error alreadySet) {
		}
		try {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 80), 0);
		} catch (BindException e) {
			System.out.println("StubServer: port 80 is taken, using the server already there");
			// In this case server stays null, so every later start() call tries port 80 again.
			return;
		}
		server.createContext("/", StubServer::handle);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "StubServer");
			t.setDaemon(true);
			return t;
		}));
		server.start();
		System.out.println("StubServer: http://127.0.0.1:80 serving " + root);
	}

	private static void handle(HttpExchange ex) throws IOException {
		String host = ex.getRequestHeaders().getFirst("Host");
		String path = ex.getRequestURI().getPath();
		if ("POST".equals(ex.getRequestMethod())) {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
				body = URLDecoder.decode(body, StandardCharsets.UTF_8);
			}
			posts.add(new Post(host, path, body));
			System.out.println("StubServer: POST " + host + path + " " + body);
			// Every POST gets the fixed answer 200 ok, whatever its path or body; the body is only
			// recorded.
			send(ex, 200, "text/plain; charset=utf-8", "ok".getBytes(StandardCharsets.UTF_8));
			return;
		}
		Path file = root.resolve(path.substring(1)).normalize();
		if (!file.startsWith(root) || !Files.isRegularFile(file)) {
			System.out.println("StubServer: 404 " + host + path);
			send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		// The content type comes only from the file extension, and any extension not listed goes
		// out as application/octet-stream.
		send(ex, 200, contentType(file.toString()), Files.readAllBytes(file));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		boolean head = "HEAD".equals(ex.getRequestMethod());
		ex.sendResponseHeaders(code, head ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			if (!head) {
				os.write(body);
			}
		}
	}

	static String contentType(String name) {
		String n = name.toLowerCase();
		if (n.endsWith(".xml")) return "text/xml; charset=utf-8";
		if (n.endsWith(".png")) return "image/png";
		if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
		if (n.endsWith(".pdf")) return "application/pdf";
		if (n.endsWith(".html")) return "text/html; charset=utf-8";
		return "application/octet-stream";
	}

	public static void main(String[] args) throws Exception {
		start();
		Thread.currentThread().join();
	}
}
