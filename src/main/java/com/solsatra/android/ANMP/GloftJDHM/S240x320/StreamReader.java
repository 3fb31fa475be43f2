package com.solsatra.android.ANMP.GloftJDHM.S240x320;

import java.io.InputStream;
import java.util.Vector;

/**
 * Reads one connection's input stream on its own thread and queues each received message as a byte
 * array on the shared vector.
 */
final class StreamReader extends Thread
{
	private final Connection	self;
	boolean						running;

	private InputStream			in;

	private byte[]				buf;
	private byte[]				recv;
	private int					recvLen;
	private int					recvPos;
	private Vector				m;
	private boolean				framed;
	private Connection			conn;

	public StreamReader(Connection self, InputStream in, Vector m, boolean framed, Connection conn)
	{
		this.self = self;
		this.in = in;
		this.m = m;
		this.recv = new byte[2048];
		this.framed = framed;
		this.conn = conn;
	}

	private void ReadChunk()
	{
		// Stays -2 if read throws, so the check below still stops the loop.
		recvLen = -2;
		try
		{
			if (framed)
			{
				recvLen = in.read(recv, 0, recv.length);
			}
			else
			{
				recvLen = in.read(recv, 0, recv.length);
			}
		}
		catch (Exception e)
		{
			// An exception during a deliberate close is not recorded as a failure.
			if (!self.closing)
			{
				self.failed = true;
				conn.error = e;
				running = false;
			}
		}

		if (recvLen < 0)
		{
			running = false;
		}
		else if (recvLen == 0)
		{
		}
		else
		{
			// In framed mode, append the new bytes to the unread part of the buffer
			if (framed)
			{
				// Unread bytes from recvPos onward are kept and the new chunk is appended, so a
				// message split across reads is rejoined.
				byte[] newBuf = new byte[buf.length - recvPos + recvLen];
				System.arraycopy(buf, recvPos, newBuf, 0, buf.length - recvPos);
				System.arraycopy(recv, 0, newBuf, buf.length - recvPos, recvLen);
				recvPos = 0;
				buf = newBuf;
			}

			Thread.yield();
		}
	}

	@Override
	public final void run()
	{
		byte[] newMsg;
		buf = new byte[0];
		recvPos = 0;

		while (running)
		{
			short msgLen;

			if (framed)
			{
				// A new length header is only parsed once at least two unread bytes are buffered.
				while (running && buf.length - recvPos < 2)
				{
					ReadChunk();
				}

				msgLen = -1;

				// Each framed message starts with a big-endian 16-bit length
				if (running)
				{
					msgLen = (short) 0;
					// Big-endian: bytes 0x01 0x2C give length 300; a high bit set makes the short
					// negative.
					msgLen |= (short) ((buf[recvPos++] & 255) << 8);
					msgLen |= (short) (buf[recvPos++] & 255);
				}

				// -1 can only remain here if the stream ended before a header byte arrived.
				if (msgLen == -1)
				{
					running = false;
					continue;
				}
				else if (msgLen <= 0)
				{
					// Zero or negative lengths carry no body and are skipped.
					continue;
				}

				// If the stream ends here, running is false and the partial message is dropped.
				while (running && buf.length - recvPos < msgLen)
				{
					ReadChunk();
				}

				if (!running)
				{
					continue;
				}

				newMsg = new byte[msgLen];
				System.arraycopy(buf, recvPos, newMsg, 0, msgLen);
				recvPos += msgLen;
			}
			else
			{
				ReadChunk();
				if (recvLen <= 0)
				{
					continue;
				}

				newMsg = new byte[recvLen];

				System.arraycopy(recv, 0, newMsg, 0, recvLen);
			}

			// The vector is shared with its consumer, so additions lock on it.
			synchronized (m)
			{
				m.addElement(newMsg);
			}

			try
			{
				// Pauses between queued messages, which limits how fast this thread delivers them.
				sleep(300L);
			}
			catch (InterruptedException localInterruptedException)
			{
			}
		}
	}

	@Override
	public final void start()
	{
		// Set before the thread starts so run() sees it true on entry.
		running = true;
		super.start();
	}
}
