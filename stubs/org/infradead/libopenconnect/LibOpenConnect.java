/*
 * Stand-in for the native OpenConnect VPN library, which no registry serves. A line protocol over TCP:
 * the client sends the username and the PIN, the server answers "OK <IPv4 address>" or "ERR <reason>";
 * then a "PING" each second, answered by "PONG", keeps the session until it is cancelled or the server closes.
 */
package org.infradead.libopenconnect;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class LibOpenConnect {
    public static class VPNStats {
        public long rxBytes;
        public long txBytes;
    }

    private final VPNStats stats = new VPNStats();
    private volatile boolean cancelled;
    private Socket socket;
    private BufferedReader in;

    // Logs in and gives the tunnel's address; a refusal's reason is the IOException's message.
    public String connect(String host, int port, String username, String pin) throws IOException {
        socket = new Socket(host, port);
        in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        send(username);
        send(pin);
        String reply = receive();
        if (reply != null && reply.startsWith("OK ")) {
            return reply.substring(3);
        }
        socket.close();
        throw new IOException(reply == null ? "Connection closed" : reply.replaceFirst("^ERR ", ""));
    }

    public void mainloop() throws IOException, InterruptedException {
        try {
            while (!cancelled) {
                send("PING");
                if (!"PONG".equals(receive())) {
                    return;
                }
                Thread.sleep(1000);
            }
        } catch (IOException e) {
            if (!cancelled) {
                throw e;
            }
        } finally {
            socket.close();
        }
    }

    public void cancel() {
        cancelled = true;
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ignored) {
        }
    }

    public synchronized VPNStats getStats() {
        VPNStats copy = new VPNStats();
        copy.rxBytes = stats.rxBytes;
        copy.txBytes = stats.txBytes;
        return copy;
    }

    private void send(String line) throws IOException {
        OutputStream out = socket.getOutputStream();
        out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
        synchronized (this) {
            // Counts the line's characters plus its newline, so the stats show only this
            // protocol's own traffic, whereas the OpenConnect library counts the tunnel's traffic.
            stats.txBytes += line.length() + 1;
        }
    }

    private String receive() throws IOException {
        String line = in.readLine();
        if (line != null) {
            synchronized (this) {
                stats.rxBytes += line.length() + 1;
            }
        }
        return line;
    }
}
