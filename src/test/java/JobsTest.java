/*
 * Drives one client, started once in logOn, through the menu jobs, while Peer connections on the
 * same IMBackend play the contacts and check what reaches them. logOn subscribes alice and seven
 * peers to each other in Friends and brings the peers online. It then closes alice's own Peer and
 * dave before the client starts, so dave is the one offline contact. Every test shares that client
 * and roster. Tests that change a shared contact set it back: carol and bob end Online, and dave
 * ends offline. fred, erin, jack and gina are each used by one test only.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.EventQueue;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The menu jobs of one logged-on client, alice, against the stand-in, with peers on the other side.
 */
public class JobsTest {
    /**
     * The client's full address as peers see it in presence and chat messages. Subscription
     * requests go to the bare alice@localhost instead.
     */
    static final String ME = "alice@localhost/JabberPDA";
    static int port;
    static Peer bob, carol, erin, fred, gina, jack;

    @BeforeClass
    public static void logOn() throws Exception {
        IMBackend backend = new IMBackend(0);
        port = backend.server.getLocalPort();
        Peer alice = new Peer(port, "alice", "secret");
        bob = new Peer(port, "bob");
        carol = new Peer(port, "carol");
        Peer dave = new Peer(port, "dave");
        erin = new Peer(port, "erin");
        fred = new Peer(port, "fred");
        gina = new Peer(port, "gina");
        jack = new Peer(port, "jack");
        for (Peer p : new Peer[] { bob, carol, dave, erin, fred, gina, jack }) {
            Peer.subscribe(alice, p, "Friends");
            Peer.subscribe(p, alice, "Friends");
            p.online();
        }
        alice.close();
        dave.close();
        Harness.start("secret", port, "room1");
        // Contacts are indented four spaces and carry their status in angle brackets; dave, being
        // offline, has none.
        Harness.waitForRows(true, "    bob <Online>", "    carol <Online>", "    dave", "    erin <Online>",
                "    fred <Online>", "    gina <Online>", "    jack <Online>");
    }

    @Test
    public void availableAndAwayReachTheOtherSide() throws Exception {
        Harness.menu("Away");
        bob.expect("04", ME, "|Away|");
        // Menu jobs run through invokeLater, so the test waits for the status button, whose label
        // starts with a space, before pressing it.
        Harness.waitFor("the status button", () -> {
            Button status = Harness.button(Harness.app, " Set Status To Available");
            return status != null && status.isShowing();
        });
        Harness.press(Harness.app, " Set Status To Available");
        bob.expect("04", ME, "|Online|");
        Harness.menu("Away");
        bob.expect("04", ME, "|Away|");
        Harness.menu("Available");
        bob.expect("04", ME, "|Online|");

        Harness.select("    carol <Online>");
        Harness.menu("Send Message");
        MsgChat chat = Harness.window("carol", null);
        // With carol's window open, her status change must both update her row and add a system
        // line with an empty head.
        carol.status("Away");
        Harness.waitForRows(true, "    carol <Away>");
        Harness.waitForLine(chat, "", "carol has changed status to Away");
        Harness.select("    carol <Away>");
        Harness.menu("Send Message");
        // Send Message to an Away contact shows this box, which Harness.dialog reads and closes
        // with OK.
        assertEquals("Messages will be sent.", Harness.dialog("carol is away"));
        carol.status("away");
        Harness.waitForRows(true, "    carol <away>");
        carol.online();
        Harness.waitForRows(true, "    carol <Online>");
    }

    @Test
    public void messagesGoBothWaysInAChatWindow() throws Exception {
        bob.send("11", "alice@localhost", " ", " ", "hi alice", " ");
        MsgChat chat = Harness.window("bob", null);
        Harness.waitForLine(chat, "bob says:", "hi alice");
        Harness.say(chat, "hello bob", "Send");
        bob.expect("03", ME, "|chat|", "|hello bob|");
        String[] mine = Harness.line(chat, "Alice says:", "hello bob");
        String[] theirs = Harness.line(chat, "bob says:", "hi alice");
        // Own and received heads differ in colour, and received text is drawn in 000000.
        assertNotEquals(mine[1], theirs[1]);
        assertEquals("000000", theirs[3]);

        Harness.field(chat, 0).setText("by enter");
        // Enter in the window must send the typed line just as the Send button does.
        EventQueue.invokeAndWait(() -> chat.keyPressed(
                new KeyEvent(chat, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n')));
        bob.expect("03", ME, "|by enter|");
    }

    @Test
    public void aMessageToAnOfflineContactArrivesAtItsNextLogon() throws Exception {
        Harness.select("    dave");
        Harness.menu("Send Message");
        // For an offline contact a box says messages will be stored, and the window still opens.
        assertEquals("Messages will be stored.", Harness.dialog("dave is offline"));
        Harness.say(Harness.window("dave", null), "while you were out", "Send");
        // The pause lets the client's message reach the backend before dave logs on, so it must be
        // delivered at his logon.
        Thread.sleep(500);
        Peer dave = new Peer(port, "dave").online();
        dave.expect("03", ME, "|while you were out|");
        dave.close();
        // dave goes offline again, restoring the row the other tests expect.
        Harness.waitForRows(true, "    dave");
    }

    @Test
    public void aSenderNotInTheListIsAddedToFriends() throws Exception {
        Peer hal = new Peer(port, "hal").online();
        hal.send("11", "alice@localhost", " ", " ", "remember me?", " ");
        Harness.waitForLine(Harness.window("hal", null), "hal says:", "remember me?");
        // indexOf gives -1 for a missing row, so the check fails unless hal's row exists and sits
        // below the Friends header.
        assertTrue(Harness.rows().indexOf("    hal") > Harness.rows().indexOf(" - Friends"));
    }

    @Test
    public void anIconifiedWindowCountsUnreadMessagesAndShowsActions() throws Exception {
        gina.send("11", "alice@localhost", " ", " ", "one", " ");
        MsgChat chat = Harness.window("gina", null);
        Harness.waitForLine(chat, "gina says:", "one");
        EventQueue.invokeAndWait(() -> chat.dispatchEvent(new WindowEvent(chat, WindowEvent.WINDOW_ICONIFIED)));
        gina.send("11", "alice@localhost", " ", " ", "two", " ");
        gina.send("11", "alice@localhost", " ", " ", "/me waves", " ");
        // While the window is iconified, each arriving message adds to a count in the title. The
        // two arrivals here, the /me line included, give "(2) gina".
        Harness.waitFor("the unread count", () -> "(2) gina".equals(chat.getTitle()));
        // A /me line has an empty head and the colour 8B008B. Its text is an asterisk and the
        // sender's name, then the rest with /me dropped, which leaves two spaces.
        assertEquals("8B008B", Harness.line(chat, "", "* gina  waves")[3]);
        EventQueue.invokeAndWait(() -> chat.dispatchEvent(new WindowEvent(chat, WindowEvent.WINDOW_DEICONIFIED)));
        // Deiconifying drops the count from the title.
        assertEquals("gina", chat.getTitle());

        // what a client sends for the typed text "a &amp;lt; b"
        gina.send("11", "alice@localhost", " ", " ", "a &amp;amp;lt; b", " ");
        gina.send("11", "alice@localhost", " ", " ", "/me a &amp;amp;lt; b", " ");
        // Two layers of &amp; escaping are removed, for plain and /me lines alike.
        Harness.waitForLine(chat, "gina says:", "a &lt; b");
        Harness.waitForLine(chat, "", "* gina  a &lt; b");
    }

    @Test
    public void addContactWaitsForBothSides() throws Exception {
        Peer ivy = new Peer(port, "ivy").online();
        Harness.menu("Add Contact");
        // The Add Contact form is a MsgChat found by its " Add " button, whatever its title.
        MsgChat form = Harness.window(null, " Add ");
        assertEquals("@jabber.org", Harness.field(form, 0).getText());
        assertEquals("Friends", Harness.field(form, 2).getText());
        Harness.field(form, 0).setText("ivy@localhost");
        Harness.field(form, 1).setText("Ivy");
        Harness.press(form, " Add ");
        // The contact shows Pending as soon as it is added, before ivy answers.
        Harness.waitForRows(true, "    Ivy <Pending>");
        ivy.expect("04", "alice@localhost", "|subscribe|");

        // After ivy's subscribe request and roster entry, the client must send her its presence.
        // Only her subscribed reply must then turn Pending into Online.
        ivy.send("07", "alice@localhost", " ", "subscribe", " ", "1", " ");
        ivy.send("09", "alice@localhost", "alice", "Friends");
        ivy.expect("04", ME, "|Online|");
        ivy.send("07", "alice@localhost", " ", "subscribed", " ", "1", " ");
        Harness.waitForRows(true, "    Ivy <Online>");
    }

    @Test
    public void addingYourselfOrAnUnknownAddressIsRefused() {
        Harness.menu("Add Contact");
        MsgChat form = Harness.window(null, " Add ");
        Harness.field(form, 0).setText("alice@localhost");
        Harness.press(form, " Add ");
        assertEquals("Adding yourself to the contact list is not allowed.", Harness.dialog("Invalid Entry"));

        Harness.menu("Add Contact");
        form = Harness.window(null, " Add ");
        Harness.field(form, 0).setText("nobody@localhost");
        Harness.press(form, " Add ");
        // Both refusals come as boxes; the second names the unknown address.
        assertTrue(Harness.dialog("User not found").contains("nobody@localhost"));
    }

    @Test
    public void editContactChangesNickAndGroup() throws Exception {
        // select(null) finds no row, so it clears the selection and still fires the item event.
        Harness.select(null);
        Harness.menu("Edit Contact");
        assertEquals("Please select a contact.", Harness.dialog("Error Encountered"));

        Harness.select("    fred <Online>");
        Harness.menu("Edit Contact");
        MsgChat form = Harness.window(null, " Update ");
        assertEquals("fred@localhost", Harness.field(form, 0).getText());
        // The address cannot be edited; only the nick and the group change.
        assertFalse(Harness.field(form, 0).isEditable());
        Harness.field(form, 1).setText("Freddy");
        Harness.field(form, 2).setText("Pals");
        Harness.press(form, " Update ");
        Harness.waitForRows(true, " - Pals", "    Freddy <Online>");
    }

    @Test
    public void removeContactDropsItOnBothSides() throws Exception {
        Harness.select(null);
        Harness.menu("Remove Contact");
        assertEquals("Please select a contact.", Harness.dialog("Error Encountered"));

        Harness.select("    erin <Online>");
        Harness.menu("Remove Contact");
        // Removal shows this box, drops the row, and sends erin unsubscribe and then unsubscribed
        // at her bare address.
        assertEquals("erin will be removed in your list.", Harness.dialog("Remove this contact"));
        Harness.waitForRows(false, "    erin <Online>");
        erin.expect("04", "alice@localhost", "|unsubscribe|");
        erin.expect("04", "alice@localhost", "|unsubscribed|");

        jack.send("10", "alice@localhost", "alice");
        // An unsubscription started by jack shows a box naming him and removes his row.
        assertTrue(Harness.dialog("User Unsubscribe").startsWith("jack@localhost"));
        Harness.waitForRows(false, "    jack <Online>");
    }

    @Test
    public void showActiveUsersKeepsOfflineContactsHidden() throws Exception {
        Harness.waitForRows(true, "    dave");
        Harness.menu("Show Active Users");
        Harness.waitForRows(false, "    dave");
        bob.status("Away");
        // While only active users are shown, another contact's status change must not bring the
        // offline row back.
        Harness.waitForRows(true, "    bob <Away>");
        assertFalse(Harness.rows().contains("    dave"));
        bob.online();
        Harness.menu("Show All Users");
        Harness.waitForRows(true, "    dave", "    bob <Online>");
    }

    @Test
    public void theConferenceCarriesLinesUnderTheSendersNick() throws Exception {
        Peer zoe = new Peer(port, "zoe");
        // zoe's 81 message, sent before the conference is joined, names a host twice and a port.
        zoe.send("81", "chat.server.example", "chat.server.example", "443");
        Harness.menu("Join Anabas Chat");
        // The conference window is titled with the session id room1 from the config.
        MsgChat chat = Harness.window("room1", null);
        // The pause lets the join finish before zoe's first line arrives.
        Thread.sleep(300);
        zoe.send("61", "textchat", "room1", "Zoe", "hello all");
        // Conference lines have the sender's nick as head, without "says:".
        Harness.waitForLine(chat, "Zoe", "hello all");
        Harness.say(chat, "hi Zoe", "send");
        // The client's line goes out under the config nick Alice. This window's buttons are the
        // lower-case send and close.
        zoe.expect("11", "|Alice|", "|hi Zoe|");
        EventQueue.invokeAndWait(() -> chat.dispatchEvent(new WindowEvent(chat, WindowEvent.WINDOW_ICONIFIED)));
        // Unlike a contact window, an iconified conference window keeps its plain title.
        assertEquals("room1", chat.getTitle());
        Harness.press(chat, "close");
        Harness.waitFor("the conference to close", () -> !chat.isShowing());
    }

    @Test
    public void aGroupChatRoomShowsItsMembersAndLines() throws Exception {
        String room = "lobby@conference.localhost";
        bob.send("07", room + "/Bob", " ", " ", "Online", "1", " ");
        bob.expect("04", room + "/Bob");
        // groupChatCreate takes the room and nick as XML elements and must send presence from
        // room/Alice with status Online.
        Harness.app.groupChatCreate("<Room>lobby</Room><Nick>Alice</Nick>");
        bob.expect("04", room + "/Alice", "|Online|");
        // The room appears as a group header that holds its members.
        Harness.waitForRows(true, " - " + room, "    Bob", "    Alice");

        bob.send("11", room, " ", " ", "welcome", " ");
        // The room window is found by its Invite button. bob's message to the bare room address
        // shows under "Bob says:".
        MsgChat chat = Harness.window(null, "Invite");
        Harness.waitForLine(chat, "Bob says:", "welcome");
        Harness.say(chat, "thanks", "Send");
        bob.expect("03", room + "/Alice", "|groupchat|", "|thanks|");
        Harness.press(chat, "Close");
        // Close must send unavailable from room/Alice and remove the room's header.
        bob.expect("04", room + "/Alice", "|unavailable|");
        Harness.waitForRows(false, " - " + room);
    }

    @Test
    public void theCloseBoxClosesTheConferenceAndTheForms() throws Exception {
        Harness.menu("Join Anabas Chat");
        MsgChat chat = Harness.window("room1", null);
        // A WINDOW_CLOSING event alone must hide both the conference window and the Add form.
        EventQueue.invokeAndWait(() -> chat.dispatchEvent(new WindowEvent(chat, WindowEvent.WINDOW_CLOSING)));
        Harness.waitFor("the conference to close", () -> !chat.isShowing());
        Harness.menu("Add Contact");
        MsgChat form = Harness.window(null, " Add ");
        EventQueue.invokeAndWait(() -> form.dispatchEvent(new WindowEvent(form, WindowEvent.WINDOW_CLOSING)));
        Harness.waitFor("the form to close", () -> !form.isShowing());
    }
}
