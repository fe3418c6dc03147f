/*
 * CommSocket over a plain TCP connection to the printer (CanonCommandSession, type 0 with protocol
 * 0). PORT is the printer port it connects to; open gives up after 1 s, and CanonCommandSession
 * retries.
 */
package app.print.socket;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Connects to the printer over TCP and moves bytes without ever blocking on a read. open must
 * succeed before write or read, because both use the socket it stores, and close releases it. A
 * request is written and flushed, then read is polled until bytes arrive.
 */
public class PlainSocket implements CommSocket {

    public static final int PORT = 8080;

    public Socket socket;

    @Override
    public int open(String ip) {
        try {
            Socket s = new Socket();
            // The connect timeout is 1000 ms, and the socket is stored only after the connect
            // succeeds.
            s.connect(new InetSocketAddress(ip, PORT), 1000);
            socket = s;
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    @Override
    public void close() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            // The socket is cleared even when close throws, so a second close does nothing.
            socket = null;
        }
    }

    @Override
    public int write(byte[] buffer, int offset, int length) {
        try {
            socket.getOutputStream().write(buffer, offset, length);
            socket.getOutputStream().flush();
            return length;
        } catch (IOException e) {
            return -1;
        }
    }

    @Override
    public byte[] read() {
        try {
            InputStream in = socket.getInputStream();
            // available() counts the bytes readable without blocking, so read returns null instead
            // of waiting.
            int n = in.available();
            if (n <= 0) {
                return null;
            }
            byte[] data = new byte[n];
            int read = in.read(data);
            if (read <= 0) {
                return null;
            }
            // The read may return fewer bytes than available; for example, 10 available and 6 read
            // gives a 6-byte array.
            if (read < n) {
                byte[] part = new byte[read];
                System.arraycopy(data, 0, part, 0, read);
                return part;
            }
            return data;
        } catch (IOException e) {
            return null;
        }
    }
}
