package com.solsatra.android.ANMP.GloftJDHM.S320x480;

import java.io.InputStream;
import java.util.Vector;

/// Background thread that reads data from a stream and queues it into a shared Vector.
/// Two modes:
/// - message mode (key = true): 2-byte big-endian length prefix followed by payload; each payload delivered as a byte[];
///   a length of -1 stops the reader
/// - raw mode (key = false): every chunk read from the stream is delivered as a byte[]
final class StreamReader extends Thread {

    /* ***** Fields ***** */

    /// Chunk buffer for a single read
    private byte[] _thBuf1;

    /// Bytes received but not consumed yet (message mode)
    private byte[] pending;

    /// Read position inside pending
    private int pendingPos;

    /// Result of the last read
    private int len;

    /// Pointer to the shared connection object
    private final StreamConnection parent;

    /// Underlying input stream
    private InputStream iPS;

    /// Reference for synchronizing
    private Vector buffer;

    /// To stop/start reading of the socket
    boolean running;

    /// Determines the kind of stream reader (see class description)
    private boolean key;

    /// Pointer to the shared connection object
    private StreamConnection connection;

    /* ***** Methods ***** */

    /* ***** Constructors ***** */

    /// Constructor
    public StreamReader(StreamConnection parent, InputStream is, Vector buffer, boolean key, StreamConnection connection) {
        this.parent = parent;
        this.iPS = is;
        this.buffer = buffer;
        this._thBuf1 = new byte[2048];
        this.key = key;
        this.connection = connection;
    }

    /* ***** Private methods ***** */

    /// Fill read chunk buffer from socket
    private void fillBuffer() {
        // -2 marks "no read happened", so a caught exception still ends the reader through the len
        // < 0 check below even when the close was local.
        this.len = -2;
        try {
            if (this.key) {
                // read a chunk from the stream
                this.len = this.iPS.read(_thBuf1, 0, _thBuf1.length);
            } else {
                // read a chunk from the stream
                this.len = this.iPS.read(_thBuf1, 0, _thBuf1.length);
            }
        } catch (Exception e) {
            // If connection was not terminated on our side then this is an error
            if (!this.parent.closedLocally) {
                // Only a failure not caused by a local close is reported; a local close still
                // stops the loop because len stays -2.
                this.parent.failed = true;
                this.connection.error = e;
                this.running = false;
            }
        }

        // If stream is closed or we have an error
        if (this.len < 0) {
            this.running = false;
        }
        // othewise, if we received at least one byte
        else if (this.len != 0) {
            // append the read chunk to the pending bytes
            if (this.key) {
                // Unread bytes are moved to the front of a fresh array, so pendingPos restarts at
                // 0 and consumed bytes are dropped on every append.
                byte[] aux = new byte[this.len + (pending.length - pendingPos)];
                // copy the previus unread bytes
                System.arraycopy(pending, pendingPos, aux, 0, pending.length - pendingPos);
                // copy the new chunk
                System.arraycopy(_thBuf1, 0, aux, pending.length - pendingPos, this.len);
                pendingPos = 0;
                pending = aux;
            }
            // allow scheduler to switch threads
            Thread.yield();
        }
    }

    /* ***** Public methods ***** */

    /// Reader thread main loop
    @Override
    public final void run() {
        // start with no pending bytes
        this.pending = new byte[0];

        // pending starts empty here rather than in the constructor, so fillBuffer must not run
        // before run() starts or pending.length throws.
        this.pendingPos = 0;
        // and start reading
        while (this.running) {
            // if the stream is in message mode
            if (this.key) {
                // para poder citi o valoare shortWord trb sa avem cel putin
                // 2 bytes disponibili
                while (running && (pending.length - pendingPos) < 2) {
                    // Loops until two header bytes exist; if the stream ends, running turns false
                    // and the header is not read.
                    fillBuffer();
                }

                // Keeps -1 when the stream ended during the header wait, so the same branch stops
                // the reader for both cases.
                short len = -1;
                // convertim 2 bytes in short word (big-endian)
                if (running) {
                    // First byte is the high byte; for header bytes 0x01 0x2C the length is 0x012C
                    // = 300.
                    short len1 = (short) (((((int) pending[pendingPos++]) & 0xFF) << 8) | 0);
                    // The cast to short makes a header of 0xFFFF equal -1 (the stop marker), and
                    // any header of 0x8000 or more is negative and skipped with no payload.
                    len = (short) (len1 | (((int) pending[pendingPos++]) & 0xFF));
                }

                // A -1 header stops the reader; nothing after it in pending is delivered.
                if (len == -1) // -1 inseamna ca s-a intrerupt conexiunea
                {
                    this.running = false;
                    continue;
                } else if (!(len > 0)) {
                    // A zero or negative length carries no payload; its two header bytes are
                    // already consumed.
                    continue;
                } else {
                    // prin header stim cate bytes trb sa cauti in stream
                    while (running && (pending.length - pendingPos) < len) {
                        // If the stream ends mid-payload, running is false and the incomplete
                        // message is dropped below.
                        fillBuffer();
                    }
                    if (!running) {
                        continue;
                    }

                    byte[] message = new byte[len];

                    // extract the message from the pending bytes
                    System.arraycopy(pending, pendingPos, message, 0, len);
                    // Advancing past the payload keeps any bytes of the next message for the next
                    // loop pass.
                    pendingPos += len;

                    // Consumers share this Vector, so additions are made under its lock.
                    synchronized (this.buffer) {
                        // push in the shared buffer the newly read buffer
                        this.buffer.addElement(message);
                    }
                }

            }
            // otherwise the stream is in raw mode
            else {
                int bytesRead = 0;

                // In raw mode every successful read is handed on as a separate chunk, with no
                // message framing.
                fillBuffer();
                bytesRead = this.len;

                // A zero, -1 or -2 result delivers nothing; a negative one has already cleared
                // running, so the loop ends.
                if (bytesRead <= 0) {
                    continue;
                } else {
                    // A copy is needed because _thBuf1 is reused by the next read.
                    byte[] chunk = new byte[bytesRead];

                    // copiez continutul lui _thBuf1
                    System.arraycopy(_thBuf1, 0, chunk, 0, bytesRead);

                    synchronized (this.buffer) {
                        // push in the shared buffer the newly read bytes
                        this.buffer.addElement(chunk);
                    }
                }
            }

            // Each delivered message or chunk is followed by a 300 ms pause, which limits how fast
            // data is handed on.
            try {
                // sleep a while
                sleep(300);
            } catch (InterruptedException ex) {
            }
        }
    }

    /// Initialize thread vars and start reader
    @Override
    public final void start() {
        // setez si flagul de running
        this.running = true;
        // pornesc thread-ul
        super.start();
    }

}
