/*
 * STAND-IN for the Canon SDK's CHMP socket. No printer is on a network here, so
 * this socket is the printer itself: open succeeds for any address, and each request written is
 * answered, on the next read, with a reply of the same operation (capability 2, configuration 4)
 * and service.
 */
package jp.co.canon.bsd.ad.sdk.core.network;

import app.print.socket.CommSocket;

import java.nio.charset.StandardCharsets;

public class ChmpSocket implements CommSocket {

    public final int mode;

    public boolean opened;

    public String pendingReply;

    public ChmpSocket(int mode) {
        this.mode = mode;
    }

    @Override
    public int open(String ip) {
        opened = true;
        return 0;
    }

    @Override
    public void close() {
        opened = false;
    }

    @Override
    public synchronized int write(byte[] buffer, int offset, int length) {
        if (!opened) {
            return -1;
        }
        String request = new String(buffer, offset, length, StandardCharsets.UTF_8);
        int op = request.indexOf("<operation>");
        int service = request.indexOf("<service>");
        if (op >= 0 && service >= 0) {
            int operation = Integer.parseInt(request.substring(op + 11, request.indexOf("</operation>")).trim());
            String svc = request.substring(service + 9, request.indexOf("</service>")).trim();
            pendingReply = "<?xml version=\"1.0\" encoding=\"utf-8\"?><cmd><operation>" + (operation + 1)
                    + "</operation><service>" + svc + "</service><response>OK</response></cmd>";
        }
        return length;
    }

    @Override
    public synchronized byte[] read() {
        if (pendingReply == null) {
            return null;
        }
        byte[] reply = pendingReply.getBytes(StandardCharsets.UTF_8);
        pendingReply = null;
        return reply;
    }
}
