/*
 * STAND-IN: a small HTTP server standing in for the maker's broadcast message server, which can't
 * be had here. The tests start and stop it on this machine.
 *
 * menu/BroadcastReceiver asks for <url>_<language>.php?v=<version>&m=<model>, and for <url>.php
 * with the same parameters when that fails. This server answers a request for <name>.php with the
 * properties file <name>.properties from the folder it is given, and with 404 where there is none.
 */
package messageserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MessageServer {

	private static final String SUFFIX = ".php";

	private final Path folder;

	private final HttpServer server;

	private final List<String> requests = new CopyOnWriteArrayList<>();

	/** Listens on the loopback address at the given port, serving the files of the folder. */
	public MessageServer(int port, Path folder) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::answer);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** The path and query of every request, in the order they came. */
	public List<String> requests() {
		return requests;
	}

	private void answer(HttpExchange exchange) throws IOException {
		requests.add(exchange.getRequestURI().toString());
		String name = Paths.get(exchange.getRequestURI().getPath()).getFileName().toString();
		Path file = name.endsWith(SUFFIX)
				? folder.resolve(name.substring(0, name.length() - SUFFIX.length()) + ".properties")
				: null;
		if (file != null && Files.isRegularFile(file)) {
			byte[] body = Files.readAllBytes(file);
			exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=ISO-8859-1");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		} else {
			exchange.sendResponseHeaders(404, -1);
		}
		exchange.close();
	}
}
