package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Stand-in for the game's ad server, which can't be had: a plain HTTP server on this machine's
 * loopback, on a port the system picks. It answers the banner's provider order (/order), serves
 * the banner page (/banner, its query sent as data with enc=1), answers the free-cash query
 * (/freecash), serves the welcome page with its picture (/welcome, /pictures/welcome.svg) and the
 * interstitial page (/interstitial), and sends a redirect link on to its target (/redir?...&to=URL).
 * What it answers is set in its fields.
 */
public final class AdServer {

	/** The provider order: SOLSATRA and TAPJOY separated by |; null answers 404. */
	public volatile String order = "SOLSATRA|TAPJOY";
	/** The free-cash reply: a FREE: list with TAPOFFERS or TAPVIDEO, or 0. */
	public volatile String offers = "0";
	/** The welcome page; SERVER stands for this server's base. */
	public volatile String welcome = "<html><body style=\"margin:0\">\n"
			+ "<img src=\"SERVER/pictures/welcome.svg\" usemap=\"#links\">\n"
			+ "<map name=\"links\"><area shape=\"rect\" coords=\"0,0,320,200\" href=\"SERVER/game\"></map>\n"
			+ "</body></html>";

	private final HttpServer server;

	public AdServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/order", e -> reply(e, order, "text/plain"));
		server.createContext("/freecash", e -> reply(e, offers, "text/plain"));
		server.createContext("/banner", e -> reply(e, "<html><body style=\"margin:0;background:#1565c0;color:#fff\">"
				+ decode(e.getRequestURI().getRawQuery()) + "</body></html>", "text/html"));
		server.createContext("/welcome", e -> reply(e, welcome.replace("SERVER", url()), "text/html"));
		server.createContext("/pictures/welcome.svg", e -> reply(e, "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"320\" height=\"200\">"
				+ "<rect width=\"320\" height=\"200\" fill=\"#2e7d32\"/>"
				+ "<text x=\"160\" y=\"105\" fill=\"#fff\" text-anchor=\"middle\">Welcome</text></svg>", "image/svg+xml"));
		server.createContext("/interstitial", e -> reply(e, "<html><body style=\"background:#6a1b9a;color:#fff\">"
				+ "<a style=\"color:#fff\" href=\"skt:0000123456\">Get the game from T store</a></body></html>", "text/html"));
		server.createContext("/redir", e -> {
			String query = e.getRequestURI().getRawQuery();
			e.getResponseHeaders().set("Location", query.substring(query.indexOf("to=") + 3));
			e.sendResponseHeaders(302, -1);
			e.close();
		});
		server.start();
	}

	/** The base URL, for AdManager.serverUrl. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The query that came as data=...&enc=1, decoded. */
	private static String decode(String query) {
		String data = query.substring(query.indexOf("data=") + 5, query.indexOf("&enc=1"));
		return new String(Base64.getUrlDecoder().decode(data), StandardCharsets.UTF_8);
	}

	private static void reply(HttpExchange exchange, String body, String type) throws IOException {
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		}
		exchange.close();
	}
}
