/*
 * Plays the backend over a raw socket for one client, which the class setup starts and all tests
 * share. Messages in both directions are a four-byte length followed by the bytes. next returns
 * the two characters after the first three, and send puts three zeros before its text. Each test
 * sends one message, then checks the client's reply codes or the box or rows it shows.
 */
import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * What only the backend begins: event 05 (job 13) and an invitation with no group chat server
 * known (job 12). The test plays the backend, which never answers the agents request.
 */
public class FakeBackendTest {
    static DataInputStream in;
    static DataOutputStream out;

    @BeforeClass
    public static void logOn() throws Exception {
        // Port 0 lets the system pick a free port, which the written config then names.
        ServerSocket backend = new ServerSocket(0);
        Harness.start("secret", backend.getLocalPort(), "room1");
        Socket client = backend.accept();
        in = new DataInputStream(client.getInputStream());
        out = new DataOutputStream(client.getOutputStream());
        // The client's first three messages must arrive with these codes, in this order.
        assertEquals("01|03|12", next() + "|" + next() + "|" + next());
    }

    static String next() throws Exception {
        byte[] b = new byte[in.readInt()];
        in.readFully(b);
        return new String(b).substring(3, 5);
    }

    static void send(String message) throws Exception {
        byte[] b = ("000" + message).getBytes();
        out.writeInt(b.length);
        out.write(b);
    }

    @Test
    public void event05LogsOffAndOnAgain() throws Exception {
        send("05");
        // After event 05, the client must answer with 05 and 02 and then send the logon's 01, 03
        // and 12 again.
        assertEquals("05|02|01|03|12", next() + "|" + next() + "|" + next() + "|" + next() + "|" + next());
    }

    @Test
    public void anInvitationWithoutGroupChatServerIsRefused() throws Exception {
        send("03lobby@conference.localhost\0groupchat\0Invitation to: lobby\0 \0 ");
        Harness.dialog("Group Chat not supported");
    }

    @Test
    public void everyRosterItemIsDecoded() throws Exception {
        send("01 \0 \0JabberPDA\0result\0<item><jid>ann@localhost</jid><name>Ann</name><subscription>both</subscription>"
                + "</item><item><jid>rd@localhost</jid><name>R&amp;D</name><subscription>both</subscription></item>\0 \0 ");
        // The escaped R&amp;D must show as R&D.
        Harness.waitForRows(true, "    Ann", "    R&D");
    }

    @Test
    public void aDenialFromAnAddressNoLongerListedIsShown() throws Exception {
        send("04 \0ned@localhost\0unsubscribed\0 \0 \0 \0 \0 ");
        // ned is in no roster item, yet the denial still opens a box naming him.
        assertEquals("ned@localhost denied your subscription request.", Harness.dialog("Subscription Denied"));
    }
}
