// Stand-in for the app server's push socket (the MINA text-line peer of SocketService).
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** One JSON object per '\n'-terminated UTF-8 line, both ways. Client lines are kept in table "socketIn"; chat lines (code 200) are relayed. */
public class Push {
    /** Code of a chat line (ChatService): relayed to its addressees, kept until each has registered. */
    static final int CHAT = 200;
    private final Store store;
    private final ServerSocket server;
    private final List<Conn> conns = new CopyOnWriteArrayList<>();

    private class Conn {
        final Socket socket;
        volatile String userId;
        Conn(Socket s) { socket = s; }
    }

    Push(Store store, int port) throws IOException {
        this.store = store;
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName(StandIn.HOST), port));
        Thread t = new Thread(this::accept, "standin-push");
        t.setDaemon(true);
        t.start();
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Conn c = new Conn(server.accept());
                conns.add(c);
                Thread t = new Thread(() -> read(c), "standin-push-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void read(Conn c) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(c.socket.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.equals("exit")) break;
                if (line.isEmpty()) continue;
                JSONObject msg = JSON.parseObject(line);
                if (msg.getIntValue("code") == 100) c.userId = msg.getString("userId");
                JSONObject row = new JSONObject();
                row.put("userId", c.userId);
                row.put("code", msg.getInteger("code"));
                row.put("line", line);
                store.insert("socketIn", row);
                if (msg.getIntValue("code") == 100) MessageRoutes.deliver(MessageRoutes.server, c.userId);
                if (msg.getIntValue("code") == CHAT) MessageRoutes.relay(MessageRoutes.server, msg);
            }
        } catch (IOException | RuntimeException e) {
            // a dropped or garbled connection ends this reader
        } finally {
            conns.remove(c);
            try { c.socket.close(); } catch (IOException ignored) { }
        }
    }

    /** Sends msg as one line to the connections registered (code 100) for userId, or to all when userId is null. Returns the number reached. */
    public int push(String userId, JSONObject msg) {
        byte[] line = (msg.toJSONString() + "\n").getBytes(StandardCharsets.UTF_8);
        if (line.length >= 1024) throw new IllegalArgumentException("push line over 1024 bytes: " + line.length);
        int n = 0;
        for (Conn c : conns) {
            if (userId != null && !userId.equals(c.userId)) continue;
            try {
                OutputStream out = c.socket.getOutputStream();
                synchronized (c) { out.write(line); out.flush(); }
                n++;
            } catch (IOException e) {
                conns.remove(c);
            }
        }
        return n;
    }

    /** True while a connection has registered this user id. */
    public boolean isConnected(String userId) {
        for (Conn c : conns) if (userId.equals(c.userId)) return true;
        return false;
    }

    /** Closes every client connection (the server keeps listening). */
    void dropClients() {
        for (Conn c : conns) try { c.socket.close(); } catch (IOException ignored) { }
        conns.clear();
    }

    void close() {
        try { server.close(); } catch (IOException ignored) { }
        for (Conn c : conns) try { c.socket.close(); } catch (IOException ignored) { }
        conns.clear();
    }
}
