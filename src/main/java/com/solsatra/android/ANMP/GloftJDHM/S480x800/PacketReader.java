/*
 * Runs a background thread that reads bytes from an InputStream and appends each received packet,
 * as a new byte array, to a shared Vector queue. In framed mode each packet starts with a two-byte
 * big-endian length, and bytes build up in a buffer until a whole packet is there. Otherwise each
 * non-empty read becomes one packet as it is. If a read fails while the first Connection is not
 * closed, that Connection is marked as errored, the exception is stored on the second one, and the
 * loop stops. Use start rather than Thread.start directly, because running must be set before the
 * loop begins.
 */
package com.solsatra.android.ANMP.GloftJDHM.S480x800;

import java.io.InputStream;
import java.util.Vector;

// 网络读取控制
final class PacketReader extends Thread {

    // 是否运行
    boolean running;

    private InputStream input;
    private Vector queue;


    // 自定义网络
    private final Connection tCP;
    // 接收异常的连接
    private Connection client;
    // 缓存
    private byte[] chunk;
    // 数组
    private byte[] buffer;
    // 带大小数据包
    private boolean framed;

    // 位置
    private int readPos, len;



/****************** 方法 ******************/

    // 控制项
    public PacketReader(Connection cn, InputStream i, Vector q, boolean tag, Connection client) {
        tCP = cn;
        input = i;
        queue = q;

        // Each read takes at most 2048 bytes, which in unframed mode also caps the size of one
        // queued packet.
        chunk = new byte[2048];

        framed = tag;
        this.client = client;
    }

//******************************************************************************************

    // 读取数据块
    private void readChunk() {
        // Read a chunk of data
        len = -2;
        try {
            if(framed) {
                len = input.read(chunk, 0, chunk.length);
            } else {
                len = input.read(chunk, 0, chunk.length);
            }
        } catch(Exception e) {
            if(!tCP.closed) {
                tCP.hasError = true;
                client.lastError = e;
                running = false;
            }
        }

        // len is still -2 if read threw, so any failure, including one after the connection was
        // closed, also ends the loop here.
        if (len < 0) {
            // 数据流已结束
            running = false;

        } else if(len != 0) {
            if(framed) {
                // Create new array with unprocessed data and readed data
                byte[] array = new byte[len + buffer.length-readPos];

                // The buffer is compacted on every read: unread bytes from readPos move to the
                // front of a new array and the new chunk follows them. For example, 3 unread bytes
                // plus a 10-byte read give a 13-byte buffer with readPos back at 0.
                System.arraycopy(buffer, readPos, array, 0, (buffer.length-readPos));
                System.arraycopy(chunk, 0, array, buffer.length-readPos, len);
                readPos = 0;

                buffer = array;
            }
            Thread.yield();
        }
    }

//******************************************************************************************

    // 主程序
    @Override
    public final void run() {
        byte[] tempBuff;



        int dataLen;
        // The buffer starts empty each run; readPos always points at the first byte not yet
        // consumed.
        buffer = new byte[0];
        readPos = 0;

        while(running) {
            if(framed) {
                // Reads while fewer than two unconsumed bytes are left, so the whole length prefix
                // is buffered before it is taken.
                while(running && buffer.length - readPos < 2) {
                    readChunk();
                }

                if(running) dataLen = inputStream_readShort();
                else dataLen = -1;

                // The prefix is read as a signed short. 0xFFFF gives -1 and stops the reader.
                // Zero, or any prefix from 0x8000 up, gives a length of zero or below; it is
                // skipped and the next two bytes are read as a new prefix.
                if(dataLen == -1) { // finished
                    running = false;
                    continue;
                }

                if(dataLen <= 0) continue;

                // Keeps reading until the whole packet body is buffered. If reading stops first,
                // the incomplete packet is dropped.
                while(running && buffer.length - readPos < dataLen) {
                    readChunk();
                }
                if(buffer.length - readPos < dataLen) continue;

                tempBuff = new byte[dataLen];
                System.arraycopy(buffer, readPos, tempBuff, 0, dataLen);
                readPos += dataLen;
            } else {
                readChunk();
                if(len<=0) continue;

                tempBuff = new byte[len];

                System.arraycopy(chunk, 0, tempBuff, 0, len);
            }

            // Each add locks the Vector itself, so the consumer can take packets while this thread
            // keeps reading.
            synchronized (queue) {
                queue.addElement(tempBuff);
            }

            // Dummy sleep
            try {
                // The 300 ms pause after every queued packet limits the queue to roughly three
                // packets per second.
                Thread.sleep(300);
            } catch (InterruptedException e) {}
        }
    }

//******************************************************************************************

    // 数据流读取
    private short inputStream_readShort() {
        short n = 0;
        // Reads big-endian and needs two unconsumed bytes, which the loop in run ensures. For
        // example, bytes 0x01 and 0x2C give (0x01<<8)|0x2C = 300. Masking with 0xFF stops each
        // byte from sign-extending.
        n = (short) (n<<8 | buffer[readPos++]&0x0FF);
        n = (short) (n<<8 | buffer[readPos++]&0x0FF);
        return n;
    }

//******************************************************************************************

    // 运行
    @Override
    public final void start() {
        // 设置可运行
        this.running = true;
        // running is set before the thread starts; otherwise run's loop would exit at once.
        super.start();
    }

}
