package dorlerel.ufohippa.general;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class LoggerTest {

    /** The console, registered by default, shows warnings and hides INFO and lower messages. */
    @Test
    public void consoleShowsOnlyWarningsByDefault() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream console = new ByteArrayOutputStream();
        System.setOut(new PrintStream(console, true, "UTF-8"));
        try {
            Logger.info("quiet");
            Logger.warning("loud");
        } finally {
            System.setOut(out);
        }
        // Other threads of the suite may write to the console meanwhile.
        String lines = console.toString("UTF-8");
        assertTrue(lines, lines.contains("WARNING [" + Thread.currentThread().getName() + "]: loud"));
        assertFalse(lines, lines.contains("quiet"));
    }
}
