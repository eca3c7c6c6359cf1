/*
 * Stand-in for the instant-messaging backend that the client reaches over TCP. It is not the real
 * backend: a small in-memory server that does the backend's work between the clients connected to
 * it (accounts, rosters, presence, subscriptions, messages, rooms and the conference).
 * Start: java stubs/IMBackend.java PORT
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IMBackend {
    static final String ID = "000";

    final ServerSocket server;
    private final Map<String, Account> accounts = new HashMap<>();
    /** room@conference.server to the members' connections by nick */
    private final Map<String, Map<String, Conn>> rooms = new HashMap<>();

    public static void main(String[] args) throws IOException {
        new IMBackend(Integer.parseInt(args[0]));
    }

    /** Listens on the port (0: any free port) and serves each client on a thread of its own. */
    public IMBackend(int port) throws IOException {
        server = new ServerSocket(port);
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    Conn conn = new Conn(server.accept());
                    new Thread(conn::serve).start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        accept.start();
    }

    static class Item {
        String jid, name = "", group = "", subscription = "none", ask = "";

        boolean has(String direction) {
            return subscription.equals(direction) || subscription.equals("both");
        }

        void grant(String direction) {
            boolean to = direction.equals("to") || has("to");
            boolean from = direction.equals("from") || has("from");
            subscription = to && from ? "both" : to ? "to" : from ? "from" : "none";
        }

        String toXML() {
            return "<item><jid>" + jid + "</jid><name>" + name + "</name><subscription>" + subscription
                    + "</subscription><ask>" + ask + "</ask><group>" + group + "</group></item>";
        }
    }

    static class Account {
        String jid, password;
        Map<String, Item> roster = new LinkedHashMap<>();
        List<String> requests = new ArrayList<>();
        List<String[]> stored = new ArrayList<>();
        Conn online;
        String status;
    }

    class Conn {
        final Socket socket;
        final DataInputStream in;
        final DataOutputStream out;
        String server = "", resource = "", conference;
        Account account;
        boolean refused;

        Conn(Socket socket) throws IOException {
            this.socket = socket;
            in = new DataInputStream(socket.getInputStream());
            out = new DataOutputStream(socket.getOutputStream());
        }

        void serve() {
            try {
                while (true) {
                    byte[] b = new byte[in.readInt()];
                    in.readFully(b);
                    String message = new String(b);
                    synchronized (IMBackend.this) {
                        if (!refused)
                            handle(this, message.substring(3, 5), message.substring(5).split("\0"));
                    }
                }
            } catch (IOException | RuntimeException e) {
                synchronized (IMBackend.this) {
                    offline(this);
                }
            }
        }

        void send(String eid, String... fields) {
            String message = ID + eid + String.join("\0", fields);
            try {
                synchronized (out) {
                    byte[] b = message.getBytes();
                    out.writeInt(b.length);
                    out.write(b);
                    out.flush();
                }
            } catch (IOException e) {
                // the reader thread sees the closed socket
            }
        }

        String me() {
            return account.jid + "/" + resource;
        }
    }

    private static String field(String[] f, int i) {
        return i < f.length ? f[i].trim() : "";
    }

    private void handle(Conn c, String eid, String[] f) {
        if (eid.equals("01")) {
            c.server = field(f, 0);
        } else if (eid.equals("03")) {
            logon(c, field(f, 0) + "@" + c.server, field(f, 1), field(f, 2));
        } else if (c.account == null) {
            return;
        } else if (eid.equals("12")) {
            c.send("01", " ", " ", "Agents", "result", "<agent><jid>conference." + c.server
                    + "</jid><service>private</service><name>Group Chat</name></agent>", " ", " ");
        } else if (eid.equals("08")) {
            StringBuilder items = new StringBuilder();
            for (Item item : c.account.roster.values())
                items.append(item.toXML());
            c.send("01", " ", " ", "JabberPDA", "result", items.length() == 0 ? " " : items.toString(), " ", " ");
        } else if (eid.equals("07")) {
            presence(c, field(f, 0), field(f, 2), field(f, 3));
        } else if (eid.equals("09")) {
            Item item = item(c.account, field(f, 0));
            item.name = field(f, 1);
            item.group = field(f, 2);
            push(c.account, item);
        } else if (eid.equals("10")) {
            remove(c.account, field(f, 0));
        } else if (eid.equals("11")) {
            message(c, field(f, 0), f.length > 3 ? f[3] : "");
        } else if (eid.equals("81")) {
            c.conference = field(f, 0);
        } else if (eid.equals("85")) {
            c.conference = null;
        } else if (eid.equals("61") && c.conference != null) {
            for (Conn other : conns())
                if (other != c && c.conference.equals(other.conference))
                    other.send("11", field(f, 2), f.length > 3 ? f[3] : " ");
        } else if (eid.equals("05") || eid.equals("02")) {
            offline(c);
        }
    }

    private List<Conn> conns() {
        List<Conn> online = new ArrayList<>();
        for (Account a : accounts.values())
            if (a.online != null)
                online.add(a.online);
        return online;
    }

    private void logon(Conn c, String jid, String password, String resource) {
        Account a = accounts.get(jid);
        if (a == null) {
            a = new Account();
            a.jid = jid;
            a.password = password;
            accounts.put(jid, a);
        } else if (!a.password.equals(password)) {
            c.send("01", " ", " ", "logon", "error", " ", " ", "401");
            c.refused = true;
            return;
        }
        if (a.online != null && a.online != c)
            offline(a.online);
        c.account = a;
        c.resource = resource;
        a.online = c;
        a.status = null;
    }

    private void offline(Conn c) {
        Account a = c.account;
        if (a == null || a.online != c)
            return;
        leaveRooms(c);
        c.conference = null;
        if (a.status != null)
            for (Account s : subscribers(a))
                s.online.send("04", " ", c.me(), "unavailable", " ", " ", " ", " ", " ");
        a.online = null;
        a.status = null;
        c.account = null;
    }

    /** The online accounts that receive a's presence. */
    private List<Account> subscribers(Account a) {
        List<Account> list = new ArrayList<>();
        for (Item item : a.roster.values()) {
            Account s = accounts.get(item.jid);
            if (item.has("from") && s != null && s.online != null)
                list.add(s);
        }
        return list;
    }

    private Item item(Account owner, String jid) {
        Item item = owner.roster.get(jid);
        if (item == null) {
            item = new Item();
            item.jid = jid;
            owner.roster.put(jid, item);
        }
        return item;
    }

    private void push(Account owner, Item item) {
        if (owner.online != null)
            owner.online.send("01", " ", " ", "JabberPDA", "set", item.toXML(), " ", " ");
    }

    private void sendPresence(Account from, Account to) {
        if (from.status != null && to.online != null)
            to.online.send("04", " ", from.online.me(), " ", from.status, " ", " ", " ", " ");
    }

    private void presence(Conn c, String to, String type, String status) {
        Account a = c.account;
        if (to.isEmpty()) {
            boolean first = a.status == null;
            a.status = status.isEmpty() ? "Online" : status;
            for (Account s : subscribers(a))
                sendPresence(a, s);
            if (first) {
                for (Item item : a.roster.values()) {
                    Account contact = accounts.get(item.jid);
                    if (item.has("to") && contact != null)
                        sendPresence(contact, a);
                }
                for (String from : a.requests)
                    c.send("04", " ", from, "subscribe", "Normal Subscription Request", " ", " ", " ", " ");
                a.requests.clear();
                for (String[] m : a.stored)
                    c.send("03", m[0], "chat", m[1], m[1], " ");
                a.stored.clear();
            }
        } else if (to.contains("/")) {
            roomPresence(c, to.substring(0, to.indexOf('/')), to.substring(to.indexOf('/') + 1), type, status);
        } else if (type.equals("subscribe")) {
            Account contact = accounts.get(to);
            if (contact == null) {
                c.send("04", " ", to, "unsubscribed", "Not Found", " ", " ", " ", " ");
                return;
            }
            Item item = item(a, to);
            if (item.has("to"))
                return;
            if (contact.online != null)
                contact.online.send("04", " ", a.jid, "subscribe", "Normal Subscription Request", " ", " ", " ", " ");
            else if (!contact.requests.contains(a.jid))
                contact.requests.add(a.jid);
            item.ask = "subscribe";
            push(a, item);
        } else if (type.equals("subscribed")) {
            Account subscriber = accounts.get(to);
            if (subscriber == null)
                return;
            a.requests.remove(to);
            Item mine = item(a, to);
            mine.grant("from");
            Item theirs = item(subscriber, a.jid);
            theirs.grant("to");
            theirs.ask = "";
            push(a, mine);
            push(subscriber, theirs);
            sendPresence(a, subscriber);
        }
    }

    private void remove(Account a, String jid) {
        Item item = a.roster.remove(jid);
        if (item == null)
            return;
        item.subscription = "remove";
        item.ask = "";
        push(a, item);
        Account contact = accounts.get(jid);
        Item theirs = contact == null ? null : contact.roster.get(a.jid);
        if (theirs != null) {
            if (contact.online != null) {
                contact.online.send("04", " ", a.jid, "unsubscribe", " ", " ", " ", " ", " ");
                contact.online.send("04", " ", a.jid, "unsubscribed", " ", " ", " ", " ", " ");
            }
            theirs.subscription = "none";
            theirs.ask = "";
            push(contact, theirs);
        }
    }

    private void message(Conn c, String to, String body) {
        Map<String, Conn> room = rooms.get(to);
        if (room != null) {
            for (Map.Entry<String, Conn> sender : room.entrySet())
                if (sender.getValue() == c)
                    for (Conn member : room.values())
                        member.send("03", to + "/" + sender.getKey(), "groupchat", body, body, " ");
            return;
        }
        Account contact = accounts.get(to);
        if (contact == null)
            return;
        if (contact.online != null)
            contact.online.send("03", c.me(), "chat", body, body, " ");
        else
            contact.stored.add(new String[] { c.me(), body });
    }

    private void roomPresence(Conn c, String roomJid, String nick, String type, String status) {
        if (type.equals("unavailable")) {
            Map<String, Conn> room = rooms.get(roomJid);
            if (room == null || room.get(nick) != c)
                return;
            for (Conn member : room.values())
                member.send("04", " ", roomJid + "/" + nick, "unavailable", " ", " ", " ", " ", " ");
            room.remove(nick);
            if (room.isEmpty())
                rooms.remove(roomJid);
            return;
        }
        Map<String, Conn> room = rooms.computeIfAbsent(roomJid, k -> new LinkedHashMap<>());
        if (!room.containsKey(nick)) {
            for (String other : room.keySet())
                c.send("04", " ", roomJid + "/" + other, " ", "Online", " ", " ", " ", " ");
            room.put(nick, c);
        }
        for (Conn member : room.values())
            member.send("04", " ", roomJid + "/" + nick, " ", status.isEmpty() ? "Online" : status, " ", " ", " ", " ");
    }

    private void leaveRooms(Conn c) {
        for (Map.Entry<String, Map<String, Conn>> room : new ArrayList<>(rooms.entrySet()))
            for (Map.Entry<String, Conn> member : new ArrayList<>(room.getValue().entrySet()))
                if (member.getValue() == c)
                    roomPresence(c, room.getKey(), member.getKey(), "unavailable", "");
    }
}
