import static org.junit.Assert.assertEquals;

import java.util.Collections;

import org.junit.Test;

/**
 * Job 1: a logon that the backend refuses (401) empties the list.
 */
public class WrongPasswordTest {
    @Test
    public void aWrongPasswordEmptiesTheList() throws Exception {
        IMBackend backend = new IMBackend(0);
        int port = backend.server.getLocalPort();
        Peer alice = new Peer(port, "alice", "secret");
        Peer bob = new Peer(port, "bob");
        Peer.subscribe(alice, bob, "Friends");
        alice.close();
        Harness.start("wrong", port, "room1");
        // the logon rows show until the refusal comes
        Thread.sleep(1500);
        assertEquals(Collections.emptyList(), Harness.rows());
    }
}
