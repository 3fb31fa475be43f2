package b.a.a;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * An HTTP connection on HttpURLConnection: ot and os open the request body and the reply.
 */
public final class c {

	private final HttpURLConnection connection;

	public c(String url) throws IOException {
		connection = (HttpURLConnection) new URL(url).openConnection();
	}

	public void setRequestMethod(String method) throws IOException {
		connection.setRequestMethod(method);
	}

	public void setRequestProperty(String key, String value) {
		connection.setRequestProperty(key, value);
	}

	public OutputStream ot() throws IOException {
		connection.setDoOutput(true);
		return connection.getOutputStream();
	}

	public InputStream os() throws IOException {
		return connection.getInputStream();
	}

	public int getResponseCode() throws IOException {
		return connection.getResponseCode();
	}

	public long getDate() {
		return connection.getDate();
	}

	public void close() {
		connection.disconnect();
	}
}
