/*
 * Each test starts the client as a separate java process and passes once that process exits within
 * 30 seconds. In the first test the child runs this class's main, which launches the client with
 * the IMconfig.txt written into its folder. It then waits for the Friends header and chooses Log
 * Off, while bob watches alice's presence. The second test starts Messenger itself and only shuts
 * the output side of the accepted socket.
 */
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.ProcessBuilder.Redirect;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Job 4: IM > Log Off, or the backend closing the connection, ends the process, so the client runs
 * in a process of its own (main below for Log Off).
 */
public class LogOffTest {
    @Test
    public void logOffEndsTheSessionAndTheOtherSideSeesIt() throws Exception {
        IMBackend backend = new IMBackend(0);
        int port = backend.server.getLocalPort();
        Peer alice = new Peer(port, "alice", "secret");
        Peer bob = new Peer(port, "bob");
        Peer.subscribe(bob, alice, "Friends");
        alice.close();
        bob.online();
        File dir = Files.createTempDirectory("client").toFile();
        Harness.config(dir, "alice", "Alice", "secret", "localhost", "127.0.0.1", "" + port, "room1");
        // The child uses this JVM's class path and runs in a temp folder that holds its own
        // IMconfig.txt; its output is discarded.
        Process client = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"), "LogOffTest")
                .directory(dir).redirectOutput(Redirect.DISCARD).redirectErrorStream(true).start();
        bob.expect("04", "alice@localhost/JabberPDA", "|Online|");
        // bob must see alice come Online and then go unavailable.
        bob.expect("04", "alice@localhost/JabberPDA", "|unavailable|");
        assertTrue(client.waitFor(30, TimeUnit.SECONDS));
    }

    @Test
    public void theClientEndsWhenTheBackendClosesTheConnection() throws Exception {
        ServerSocket backend = new ServerSocket(0);
        File dir = Files.createTempDirectory("client").toFile();
        Harness.config(dir, "alice", "Alice", "secret", "localhost", "127.0.0.1", "" + backend.getLocalPort(), "room1");
        Process client = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"), "Messenger")
                .directory(dir).redirectOutput(Redirect.DISCARD).redirectErrorStream(true).start();
        // Shutting the output side gives the client end of stream on a connection it has just
        // opened.
        backend.accept().shutdownOutput();
        boolean ended = client.waitFor(30, TimeUnit.SECONDS);
        // The child is killed before the assert, so a hung client cannot outlive a failed test.
        client.destroyForcibly();
        assertTrue(ended);
    }

    /** The client from the folder it starts in, logged off once it is online. */
    public static void main(String[] args) throws Exception {
        Harness.launch();
        Harness.waitFor("the roster", () -> Harness.rows().contains(" - Friends"));
        Harness.menu("Log Off");
    }
}
