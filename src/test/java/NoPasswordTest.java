import static org.junit.Assert.assertEquals;

import java.net.ServerSocket;

import org.junit.Test;

/**
 * Job 1 without a password line and job 11 without a session id line.
 */
public class NoPasswordTest {
    /** Kept open for the whole run: the client ends when its connection closes. */
    static ServerSocket backend;

    @Test
    public void missingLinesAreReported() throws Exception {
        backend = new ServerSocket(0);
        Harness.start("", backend.getLocalPort(), "");
        assertEquals("Try log on again!", Harness.dialog("Error Encountered"));
        Harness.menu("Join Anabas Chat");
        assertEquals("Joining a Anabas requires both Name and ID inputs", Harness.dialog("Invalid Entry"));
    }
}
