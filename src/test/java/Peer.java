/*
 * Connects to the backend over TCP, logs on, and has a daemon thread read framed replies into a
 * queue that expect drains. A frame is a four-byte length followed by "000", a two-character event
 * id and fields joined by NUL. Each reply is stored as "eid|field|field|", so "|" can anchor whole
 * fields. The constructor returns only after the Agents reply, and the backend answers that
 * request only for a connection that has logged on.
 */
import static org.junit.Assert.fail;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The other side of a job: an account that speaks the backend protocol as a client does.
 */
class Peer {
    final String jid;
    private final Socket socket;
    private final DataOutputStream out;
    /**
     * Written only by the reader thread; expect removes entries, and it drops any entry that does
     * not match.
     */
    private final LinkedBlockingQueue<String> received = new LinkedBlockingQueue<>();

    /** Logs on as user@localhost, resource "Peer", password "pw" unless given. */
    Peer(int port, String user, String... password) throws Exception {
        jid = user + "@localhost";
        socket = new Socket("127.0.0.1", port);
        out = new DataOutputStream(socket.getOutputStream());
        DataInputStream in = new DataInputStream(socket.getInputStream());
        Thread reader = new Thread(() -> {
            try {
                while (true) {
                    byte[] b = new byte[in.readInt()];
                    in.readFully(b);
                    String m = new String(b);
                    // The three-character prefix is dropped: a payload "00001ab\0cd" is stored as
                    // "01|ab|cd|".
                    received.add(m.substring(3, 5) + "|" + m.substring(5).replace('\0', '|') + "|");
                }
            } catch (IOException e) {
                // closed
            }
        });
        // As a daemon, the thread does not keep the JVM alive after the tests end.
        reader.setDaemon(true);
        reader.start();
        // Server name, then user, password and resource, then the agents request, in the order the
        // backend needs: a logon uses the server that was set before it.
        send("01", "localhost", "localhost", "5222");
        send("03", user, password.length > 0 ? password[0] : "pw", "Peer");
        send("12", "localhost", "Agents");
        expect("01", "Agents");
    }

    Peer online() throws Exception {
        return status("Online");
    }

    Peer status(String status) throws IOException {
        // The backend trims each field, so " " counts as empty, and an empty recipient sets this
        // account's own status.
        send("07", " ", " ", " ", status, "1", " ");
        return this;
    }

    void send(String eid, String... fields) throws IOException {
        byte[] b = ("000" + eid + String.join("\0", fields)).getBytes();
        // Locked so that sends from different threads don't interleave a length with another
        // message's bytes.
        synchronized (out) {
            out.writeInt(b.length);
            out.write(b);
        }
    }

    /** Waits for the next message of that event id that holds each of the parts; "|" ends a field. */
    String expect(String eid, String... parts) throws InterruptedException {
        // Polling every 100 ms lets the 15-second deadline be checked even when nothing arrives.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            String m = received.poll(100, TimeUnit.MILLISECONDS);
            if (m == null || !m.startsWith(eid + "|"))
                continue;
            boolean all = true;
            for (String part : parts)
                all &= m.contains(part);
            if (all)
                return m;
        }
        fail(jid + " got no " + eid + " with " + String.join(", ", parts));
        // Never reached, because fail throws.
        return null;
    }

    /** a asks for b's presence and b grants it. */
    static void subscribe(Peer a, Peer b, String group) throws Exception {
        a.send("07", b.jid, " ", "subscribe", "Normal Subscription Request", "1", " ");
        // A roster entry whose nick is b's user part and whose group is the one given.
        a.send("09", b.jid, b.jid.substring(0, b.jid.indexOf('@')), group);
        b.expect("04", a.jid, "|subscribe|");
        b.send("07", a.jid, " ", "subscribed", " ", "1", " ");
        // The "</jid>" suffix matches b's whole jid, and the empty ask shows the grant has been
        // applied to a's roster.
        a.expect("01", b.jid + "</jid>", "<ask></ask>");
    }

    void close() throws IOException {
        socket.close();
    }
}
