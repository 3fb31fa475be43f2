package gameserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;

/**
 * Stand-in for the game's server, which is not rebuilt: a plain HTTP server on this machine's
 * loopback, on a port the system picks. It records each request it receives (method, path and
 * body) and answers OK. A path can be made to answer 404, and the answers to a path can be held
 * until release(), so that a request stays working.
 */
public final class GameServer {

	/** What came in, one entry a request: "METHOD /path body". */
	public final BlockingQueue<String> received = new LinkedBlockingQueue<>();
	/** A path answered 404. */
	public volatile String failing;
	/** A path whose answers wait for release(). */
	public volatile String holding;

	private final Semaphore released = new Semaphore(0);
	private final HttpServer server;

	public GameServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", e -> {
			String path = e.getRequestURI().getPath();
			received.add(e.getRequestMethod() + " " + path + " " + new String(e.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			if (path.equals(holding)) {
				released.acquireUninterruptibly();
			}
			byte[] body = "OK".getBytes(StandardCharsets.UTF_8);
			e.sendResponseHeaders(path.equals(failing) ? 404 : 200, body.length);
			try (OutputStream out = e.getResponseBody()) {
				out.write(body);
			}
			e.close();
		});
		server.start();
	}

	/** The base URL, for the game's setting game_server_url. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** Lets one held answer go. */
	public void release() {
		released.release();
	}

	public void stop() {
		released.release(100);
		server.stop(0);
	}
}
