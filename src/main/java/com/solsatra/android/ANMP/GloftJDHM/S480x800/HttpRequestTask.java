/*
 * Runs one HTTP GET or POST at a time on a worker thread, and leaves the body text in response and
 * the server date in responseDate. connectGet and connectPost wait for any running request and
 * join its worker. They then clear the old response through cleanup and start a new thread on run.
 * run ends through cancel, which closes the streams and connection and clears inProgress and
 * worker, so callers poll isInProgress before reading response. A failed or non-200 request leaves
 * response null.
 */
package com.solsatra.android.ANMP.GloftJDHM.S480x800;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public final class HttpRequestTask
		implements Runnable
{
	/**
	 * Copied once when the class initialises, so later changes to NetworkConfig.requestTimeoutMs
	 * are not seen here.
	 */
	private static final long REQUEST_TIMEOUT = NetworkConfig.requestTimeoutMs;
	private Thread worker = null;
	private b.a.a.c connection = null;
	private InputStream input = null;
	private OutputStream output = null;
	private String url;
	private String body;
	private boolean isPost = false;
	private long startTime;
	private boolean inProgress = false;
	private boolean cancelled = false;
	public String response;
	public long responseDate;

	/**
	 * Repeat calls return at once until a connect method clears cancelled. Each close has its own
	 * try, so one failure does not skip the rest.
	 */
	public final synchronized void cancel()
	{
		if (this.cancelled)
		{
			return;
		}
		this.cancelled = true;
		if (this.connection != null)
		{
			try
			{
				synchronized (this.connection)
				{
					this.input.close();
				}
			}
			catch (Exception e) {}
			try
			{
				synchronized (this.connection)
				{
					this.connection.close();
				}
			}
			catch (Exception e)
			{
			}



			try
			{
				synchronized (this.output)
				{
					this.output.close();
				}
			}
			catch (Exception e) {}
			this.output = null;
		}
		this.input = null;
		this.connection = null;
		this.inProgress = false;
		this.worker = null;
	}

	public final void cleanup()
	{
		cancel();
		this.response = null;
	}

	public final boolean isInProgress()
	{
		return this.inProgress;
	}

	public final void connectGet(String serverUrl, String path)
	{
		DebugLog.log(new StringBuffer("CONNECT TO SERVER").append(serverUrl).append(path).toString());
		Thread previous = this.worker;
		this.isPost = false;

		// Set before waiting, so the timeout counts from this call, not from when the running
		// request began.
		this.startTime = System.currentTimeMillis();
		// Wait for a running request, cancelling it once it exceeds the timeout
		while (this.inProgress)
		{
			try
			{
				if (System.currentTimeMillis() - this.startTime > REQUEST_TIMEOUT)
				{
					cancel();
				}
				// wait needs this object's monitor; each 50 ms wake rechecks inProgress and the
				// timeout.
				synchronized (this)
				{
					wait(50L);
				}
			}
			catch (Exception e) {}
		}
		// Joining makes sure the old worker has left run before its fields are reset for the new
		// request.
		if (previous != null) {
			try
			{
				previous.join();
			}
			catch (Exception e) {}

		}
		cleanup();
		this.inProgress = true;
		this.cancelled = false;
		this.url = new StringBuffer().append(serverUrl).append(path).toString();
		this.worker = new Thread(this);
		this.worker.start();
	}

	public final void connectPost(String serverUrl, String postBody)
	{
		DebugLog.log(new StringBuffer("CONNECT TO SERVER").append(serverUrl).append("\t").append(postBody).toString());
		Thread previous = this.worker;
		this.isPost = true;

		this.startTime = System.currentTimeMillis();
		// Wait for a running request, cancelling it once it exceeds the timeout
		while (this.inProgress)
		{
			try
			{
				if (System.currentTimeMillis() - this.startTime > REQUEST_TIMEOUT)
				{
					cancel();
				}
				synchronized (this)
				{
					wait(50L);
				}
			}
			catch (Exception e) {}
		}
		if (previous != null) {
			try
			{
				previous.join();
			}
			catch (Exception e) {}

		}
		cleanup();
		this.inProgress = true;
		this.cancelled = false;
		// Unlike connectGet, serverUrl is used unchanged, and run sends postBody as the request
		// body.
		this.url = serverUrl;
		this.body = postBody;
		this.worker = new Thread(this);
		this.worker.start();
	}

	public final void run()
	{
	    boolean usePost = false;
		// A missing URL, or a POST without a body, ends the task before any connection is made.
		if (this.url == null)
		{
			cancel();
			this.inProgress = false;
			return;
		}
		if ((this.isPost) && (this.body == null))
		{
			cancel();
			this.inProgress = false;
			return;
		}
		try {
			if (this.cancelled)
			{
				this.inProgress = false;
				return;
			}
			else
			{
				this.connection = ((b.a.a.c) a.b.a.a.a_2.d(this.url));
				usePost = this.isPost;
				if (usePost) {
					this.connection.setRequestMethod("POST");
				} else {
					this.connection.setRequestMethod("GET");
				}
				this.connection.setRequestProperty("Connection", "close");
				if (usePost)
				{
					this.connection.setRequestProperty("Content-Type", "application/json");
					// The local startTime holds the body's UTF-8 bytes, and Content-Length counts
					// bytes, so "é" adds 2.
					byte[] startTime = this.body.getBytes("UTF-8");
					this.connection.setRequestProperty("Content-Length", String.valueOf(startTime.length));
					this.connection.setRequestProperty("Accept-Charset", "UTF-8");
					this.output = this.connection.ot();
					this.output.write(startTime, 0, startTime.length);
					this.output.flush();
				}
				// The local cancelled holds the status code here and each read count below; any
				// status but 200 ends the task.
				int cancelled = this.connection.getResponseCode();
				this.responseDate = this.connection.getDate();
				if (cancelled != 200)
				{
					cancel();
					this.inProgress = false;
					return;
				}
				if (this.cancelled)
				{
					this.inProgress = false;
					return;
				}
				synchronized (this.connection)
				{
					this.input = this.connection.os();
				}
				Thread.yield();


				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				byte[] data = new byte[16];
				cancelled = 0;
				while (cancelled != -1)
				{
					// Checked before each read, so an outside cancel stops the loop at the next
					// chunk.
					if (this.cancelled)
					{
						this.inProgress = false;
						return;
					}
					cancelled = this.input.read(data, 0, data.length);
					if (cancelled == -1) {
						break;
					}
					buffer.write(data, 0, cancelled);
				}
				this.response = buffer.toString();
				buffer.toByteArray();
				return;
			}
		}
		catch (Exception e)
		{
			this.inProgress = false;
		}
		finally
		{
			// Runs after every return or exception inside the try, releasing the streams for the
			// next request.
			cancel();
		}
	}
}
