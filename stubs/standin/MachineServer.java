// Stand-in for the cutting machine (a device, not part of the app); see the class comment.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the cutting machine (a device, not part of the app). It
 * speaks the machine's text protocol: commands end in ';', each reply goes out in one write.
 * <ul>
 * <li>Wi-Fi path: {@link #start(int)} listens on 127.0.0.1 (port 0 = any free port, see {@link #port()}).</li>
 * <li>Bluetooth path: {@link #serve(InputStream, OutputStream)} serves a stream pair, e.g. Robolectric's
 * shadow BluetoothSocket: in = {@code getOutputStreamSink()}, out = {@code getInputStreamFeeder()}.</li>
 * </ul>
 * Replies: {@code GETVER;} VER:1.2.37.T; (new protocol; set {@code values.put("VER","1.2.37")} for old),
 * {@code GETVF;} V1.0F1.0;, {@code USERID:<u>;} YES, {@code USERREID:<u>;} YES, {@code DEVID;} ID:A1;,
 * {@code GET<K>;} &lt;K&gt;:value; for K in {@link #values} (GETYGAP answers GAP:). {@code SET<K>:v;} and
 * {@code HOMEDIST:v;} store v, so later reads return it. Other commands (THCV, THCF, THCH, @, THCT, RESET,
 * ZMTT, LEDDT, TEST ...) get no reply. A cut job ({@code IN...@}, or old protocol {@code DSZ:<len>;}+body,
 * digit swap undone) is kept in {@link #jobs} and answered OK; (twice for the old protocol), or FAIL; when
 * {@link #failJobs} is set. Everything received is logged in {@link #received}. {@link #stop()} closes the
 * link, which the app reports as lost.
 */
public class MachineServer {
    static final Charset GBK = Charset.forName("GBK");

    public final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    public final List<String> jobs = Collections.synchronizedList(new ArrayList<String>());
    public final Map<String, String> values = new ConcurrentHashMap<>();
    public volatile boolean failJobs = false;

    private ServerSocket serverSocket;
    private final List<java.io.Closeable> open = Collections.synchronizedList(new ArrayList<java.io.Closeable>());
    private volatile boolean stopped = false;

    private MachineServer() {
        String[] init = {"VER", "1.2.37.T", "PSC", "1,ABC", "HOMEDIST", "2.0", "RGB", "255,0,0", "ID", "A1",
                "USER", "NULL", "YGAP", "1.0", "ZCOMP", "0.3", "BEAM", "0.1", "ZGAP", "0.1", "ZTH", "0.2",
                "TYPE", "180", "MODEL", "180", "SXY", "1.000,1.000"};
        for (int i = 0; i < init.length; i += 2) values.put(init[i], init[i + 1]);
    }

    /** Listens on 127.0.0.1:port (0 = any) for the app's Wi-Fi link. */
    public static MachineServer start(int port) throws IOException {
        final MachineServer m = new MachineServer();
        m.serverSocket = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            while (!m.stopped) {
                try {
                    Socket s = m.serverSocket.accept();
                    m.open.add(s);
                    m.runLoop(s.getInputStream(), s.getOutputStream());
                } catch (IOException e) {
                    return;
                }
            }
        }, "machine-accept").start();
        return m;
    }

    /** Serves one stream pair (the Bluetooth socket's streams). */
    public static MachineServer serve(InputStream in, OutputStream out) {
        MachineServer m = new MachineServer();
        m.open.add(in);
        m.open.add(out);
        m.runLoop(in, out);
        return m;
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    /** Closes the listener and every open link: the app sees end of stream ("BREAK;"). */
    public void stop() {
        stopped = true;
        try {
            if (serverSocket != null) serverSocket.close();
        } catch (IOException ignored) {
        }
        synchronized (open) {
            for (java.io.Closeable c : open) {
                try {
                    c.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** Waits up to timeoutMs until a command equal to cmd has been received. */
    public boolean waitFor(String cmd, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            if (received.contains(cmd)) return true;
            Thread.sleep(20);
        }
        return received.contains(cmd);
    }

    private void runLoop(final InputStream in, final OutputStream out) {
        new Thread(() -> {
            StringBuilder buf = new StringBuilder();
            byte[] b = new byte[4096];
            while (!stopped) {
                int n;
                try {
                    n = in.read(b);
                } catch (IOException e) {
                    // a pipe (Bluetooth stand-in) whose last writer thread ended: wait for the next writer
                    String msg = String.valueOf(e.getMessage());
                    if (!stopped && (msg.contains("dead") || msg.contains("broken"))) {
                        sleep(50);
                        continue;
                    }
                    return;
                }
                if (n < 0) return;
                buf.append(new String(b, 0, n, GBK));
                try {
                    handle(buf, out);
                } catch (IOException e) {
                    return;
                }
            }
        }, "machine-link").start();
    }

    /** Takes every complete command or job from the front of buf and answers it. */
    void handle(StringBuilder buf, OutputStream out) throws IOException {
        while (buf.length() > 0) {
            String s = buf.toString();
            if (s.startsWith("@")) {
                received.add("@");
                buf.delete(0, 1);
            } else if (s.startsWith("DSZ:")) {
                int semi = s.indexOf(';');
                if (semi < 0) return;
                int len = Integer.parseInt(s.substring(4, semi));
                if (s.length() < semi + 1 + len + 1) return;
                String body = unswap(s.substring(semi + 1, semi + 1 + len));
                buf.delete(0, semi + 1 + len + (s.charAt(semi + 1 + len) == '@' ? 1 : 0));
                finishJob(body, true, out);
            } else if (s.startsWith("IN")) {
                int at = s.indexOf('@');
                if (at < 0) return;
                buf.delete(0, at + 1);
                finishJob(s.substring(0, at), false, out);
            } else {
                int semi = s.indexOf(';');
                if (semi < 0) return;
                String cmd = s.substring(0, semi + 1).trim();
                buf.delete(0, semi + 1);
                if (cmd.equals(";")) continue;
                received.add(cmd);
                String reply = answer(cmd.substring(0, cmd.length() - 1));
                if (reply != null) write(out, reply);
            }
        }
    }

    String answer(String body) {
        if (body.equals("GETVF")) return "V1.0F1.0;";
        if (body.equals("DEVID")) return "ID:" + values.get("ID") + ";";
        if (body.startsWith("USERID:")) return "YES";
        if (body.startsWith("USERREID:")) {
            values.put("USER", body.substring(9));
            return "YES";
        }
        if (body.startsWith("GET") && values.containsKey(body.substring(3))) {
            String key = body.substring(3);
            return (key.equals("YGAP") ? "GAP" : key) + ":" + values.get(key) + ";";
        }
        int colon = body.indexOf(':');
        if (body.startsWith("SET") && colon > 3) values.put(body.substring(3, colon), body.substring(colon + 1));
        if (body.startsWith("HOMEDIST:")) values.put("HOMEDIST", body.substring(9));
        return null;
    }

    private void finishJob(String body, boolean oldProtocol, OutputStream out) throws IOException {
        jobs.add(body);
        received.add("JOB");
        if (failJobs) {
            write(out, "FAIL;");
            return;
        }
        write(out, "OK;");
        if (oldProtocol) {
            sleep(300); // a separate read for the second reply
            write(out, "OK;");
        }
    }

    /** Undoes the old protocol's digit swap (its own inverse): after U/D 4<->5, 3<->7; after ',' 4<->6, 5<->7. */
    static String unswap(String body) {
        StringBuilder r = new StringBuilder();
        for (String t : body.split(";", -1)) {
            if (r.length() > 0) r.append(';');
            if ((t.startsWith("U") || t.startsWith("D")) && t.indexOf(',') > 0) {
                char[] c = t.toCharArray();
                swap(c, 1, "4537", "5473");
                swap(c, t.indexOf(',') + 1, "4657", "6475");
                t = new String(c);
            }
            r.append(t);
        }
        return r.toString();
    }

    private static void swap(char[] c, int i, String from, String to) {
        if (i < c.length && from.indexOf(c[i]) >= 0) c[i] = to.charAt(from.indexOf(c[i]));
    }

    private static void write(OutputStream out, String reply) throws IOException {
        synchronized (out) {
            out.write(reply.getBytes(GBK));
            out.flush();
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ignored) {
        }
    }

    public static void main(String[] args) throws IOException {
        MachineServer m = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("machine stand-in on 127.0.0.1:" + m.port());
    }
}
