import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Jobs 1, 2 and 10: logging on with a roster, the group rows, Who Am I.
 */
public class LogonTest {
    /**
     * Static so a test can check the presence that bob receives once the client has logged on.
     */
    static Peer bob;

    @BeforeClass
    public static void logOn() throws Exception {
        IMBackend backend = new IMBackend(0);
        int port = backend.server.getLocalPort();
        Peer alice = new Peer(port, "alice", "secret");
        bob = new Peer(port, "bob");
        Peer carol = new Peer(port, "carol");
        Peer dave = new Peer(port, "dave");
        // Each subscribe waits for the grant to come back, so alice's roster is complete before
        // the client logs on.
        Peer.subscribe(alice, bob, "Friends");
        Peer.subscribe(alice, carol, "Work");
        Peer.subscribe(alice, dave, "Friends");
        // bob subscribes to alice as well, so he receives her presence.
        Peer.subscribe(bob, alice, "Friends");
        // Closing alice frees her account for the client; dave stays offline, so his row shows no
        // status.
        alice.close();
        dave.close();
        bob.online();
        carol.online();
        Harness.start("secret", port, "room1");
    }

    @Test
    public void logsOnAndShowsTheRosterGroupedAndSorted() throws Exception {
        // Friends rows come before Work rows, with members indented under their group; dave's row
        // has no status because he never came online.
        Harness.waitFor("the roster", () -> Harness.rows().equals(Arrays.asList(
                " - Friends", "    bob <Online>", "    dave", " - Work", "    carol <Online>")));
        bob.expect("04", "alice@localhost/JabberPDA", "|Online|");
    }

    @Test
    public void aGroupRowTogglesOnSelection() throws Exception {
        Harness.waitForRows(true, "    dave");
        Harness.select(" - Friends");
        // Friends holds bob (online) and dave (offline), which the collapsed row shows as "1 of
        // 2".
        Harness.waitForRows(true, " + Friends ( 1 of 2 )");
        Harness.waitForRows(false, "    dave");
        // Selecting the row again expands it, which leaves the rows as the other tests expect.
        Harness.select(" + Friends ( 1 of 2 )");
        Harness.waitForRows(true, " - Friends", "    dave");
    }

    @Test
    public void whoAmIShowsUserAtServer() {
        Harness.menu("Who Am I");
        assertEquals("alice@localhost", Harness.dialog("Who Am I"));
    }
}
