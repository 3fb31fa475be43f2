/*
 * Runs one HTTP GET or POST at a time on its own worker thread and keeps the reply text in a
 * public field. requestGet and requestPost first wait for any running request, polling every 50 ms
 * and cancelling it once the timeout since their own start has passed. They then join the old
 * worker, set the flags and start a fresh thread. run opens the connection through AdServerConfig,
 * sends a JSON body for POST, and reads the reply only on status 200. Its finally block calls
 * cancel, which closes the streams and clears inProgress. Callers poll isInProgress, then read
 * response and serverDate.
 */
package com.solsatra.android.ANMP.GloftJDHM.S240x320;

import compat.net.ads.config.AdServerConfig;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import javax.microedition.io.HttpConnection;

public final class HttpRequest implements Runnable {
	/**
	 * The cancelled flag makes repeat calls return at once. Each stream and the connection are
	 * closed in separate try blocks, so one failure, including a null input, does not skip the
	 * others. Input is closed under the connection's lock, the same lock run holds while opening
	 * it.
	 */
	public final synchronized void cancel() {
		if (this.cancelled) {
			return;
		}
		this.cancelled = true;
		if (this.connection != null) {
			try {
				synchronized (this.connection) {
					this.input.close();
				}
			}
			catch (Exception ex) {}
			try {
				synchronized (this.connection) {
					this.connection.close();
				}
			}
			catch (Exception ex2) {}
			try {
				synchronized (this.output) {
					this.output.close();
				}
			}
			catch (Exception ex3) {}
			this.output = null;
		}
		this.input = null;
		this.connection = null;
		this.inProgress = false;
		// Only the worker drops its own reference, so when another thread cancels, worker stays
		// set and the next request can still join it.
		if (Thread.currentThread() == this.worker) {
			this.worker = null;
		}
	}

	/**
	 * Clearing response means a caller polling for a new request cannot mistake the previous reply
	 * for the new one.
	 */
	public final void cleanup() {
		this.cancel();
		this.response = null;
	}

	public final boolean isInProgress() {
		return this.inProgress;
	}

	public final void requestGet(final String s, final String s2) {
		DebugLog.log(new StringBuffer("CONNECT TO SERVER").append(s).append(s2).toString());
		this.post = false;
		this.startTime = System.currentTimeMillis();
		// With the default 5000 ms timeout, a request still running 5050 ms after this call
		// started is cancelled on the next pass, which makes inProgress false and ends the wait.
		while (this.inProgress) {
			try {
				if (System.currentTimeMillis() - this.startTime > HttpRequest.timeoutMillis) {
					this.cancel();
				}
				synchronized (this) {
					this.wait(50L);
				}
			}
			catch (Exception ex) {}
		}
		this.cleanup();
		if (this.worker != null) {
			try {
				this.worker.join();
			}
			catch (Exception ex2) {}
		}
		// Both flags are set before the thread starts, so isInProgress is already true when this
		// method returns and run does not see a stale cancel.
		this.inProgress = true;
		this.cancelled = false;
		this.url = new StringBuffer().append(s).append(s2).toString();
		(this.worker = new Thread(this)).start();
	}

	public final void requestPost(final String url, final String body) {
		DebugLog.log(new StringBuffer("CONNECT TO SERVER").append(url).append("\t").append(body).toString());
		this.post = true;
		this.startTime = System.currentTimeMillis();
		while (this.inProgress) {
			try {
				if (System.currentTimeMillis() - this.startTime > HttpRequest.timeoutMillis) {
					this.cancel();
				}
				synchronized (this) {
					this.wait(50L);
				}
			}
			catch (Exception ex) {}
		}
		this.cleanup();
		if (this.worker != null) {
			try {
				this.worker.join();
			}
			catch (Exception ex2) {}
		}
		this.inProgress = true;
		this.cancelled = false;
		this.url = url;
		// run encodes this as UTF-8 and sends it with a JSON content type.
		this.body = body;
		(this.worker = new Thread(this)).start();
	}

	@Override
	public final void run() {
		// A missing url, or a POST with no body, ends the request at once and leaves response
		// null.
		if (this.url == null) {
			this.cancel();
			this.inProgress = false;
			return;
		}
		if (this.post && this.body == null) {
			this.cancel();
			this.inProgress = false;
			return;
		}
		try {
			if (this.cancelled) {
				this.inProgress = false;
				return;
			}
			this.connection = (HttpConnection) AdServerConfig.open(this.url);
			if (this.post) {
				this.connection.setRequestMethod("POST");
			}
			else {
				this.connection.setRequestMethod("GET");
			}
			this.connection.setRequestProperty("Connection", "close");
			if (this.post) {
				this.connection.setRequestProperty("Content-Type", "application/json");
				// Content-Length counts encoded bytes, not characters; a body of one "é" is sent
				// as 2 bytes.
				final byte[] bytes = this.body.getBytes("UTF-8");
				final int length = bytes.length;
				this.connection.setRequestProperty("Content-Length", String.valueOf(length));
				this.connection.setRequestProperty("Accept-Charset", "UTF-8");
				this.output = this.connection.openOutputStream();
				this.output.write(bytes, 0, length);
				this.output.flush();
			}
			final int responseCode = this.connection.getResponseCode();
			// The date is recorded before the status check, so it is set even when the reply is
			// rejected.
			this.serverDate = this.connection.getDate();
			// Any status other than 200 leaves response null, since cleanup cleared it before the
			// request started.
			if (responseCode != 200) {
				this.cancel();
				this.inProgress = false;
				return;
			}
			if (this.cancelled) {
				this.inProgress = false;
				return;
			}
			synchronized (this.connection) {
				this.input = this.connection.openInputStream();
			}
			Thread.yield();
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Reading in 16-byte chunks with a cancel check between them lets cancel stop the read
			// after at most one more chunk.
			final byte[] array = new byte[16];
			int n = 0;
			while (n != -1) {
				if (this.cancelled) {
					this.inProgress = false;
					return;
				}
				n = this.input.read(array, 0, 16);
				if (n == -1) {
					break;
				}
				out.write(array, 0, n);
			}
			// toString decodes with the platform default charset.
			this.response = out.toString();
			out.toByteArray();
		}
		catch (Exception ex) {
			this.inProgress = false;
			return;
		}
		finally {
			// Runs on every path out of the try, including success, so streams are always closed
			// and inProgress ends false.
			this.cancel();
		}
	}

	/**
	 * Copied once when the class loads, so later changes to NetworkConfig.connectionTimeoutMillis
	 * do not reach this class.
	 */
	private static final long timeoutMillis;
	private String url;
	private String body;
	private Thread worker;
	private HttpConnection connection;
	private InputStream input;
	private OutputStream output;
	private boolean post;
	private boolean inProgress;
	private boolean cancelled;
	public String response;
	public long serverDate;
	private long startTime;

	static {
		timeoutMillis = NetworkConfig.connectionTimeoutMillis;
	}
}
