/*
 * Starts the client against a fresh IMBackend with nothing set up, and waits for exactly the six
 * first-time help rows.
 */
import java.util.Arrays;

import org.junit.Test;

/**
 * Job 2: an empty roster shows how to add a first contact.
 */
public class FirstTimeUserTest {
    @Test
    public void anEmptyRosterShowsTheFirstTimeLines() throws Exception {
        IMBackend backend = new IMBackend(0);
        Harness.start("secret", backend.server.getLocalPort(), "room1");
        // equals demands the same rows in the same order, so any extra row keeps the wait going
        // until it fails.
        Harness.waitFor("the first-time lines", () -> Harness.rows().equals(Arrays.asList("First Time User?",
                "1) Click User", "     from the Main Menu", "2) Click Add Contact", "3) Complete the form",
                "     to add a new contact")));
    }
}
