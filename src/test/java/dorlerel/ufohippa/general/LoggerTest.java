package dorlerel.ufohippa.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

import dorlerel.ufohippa.general.Logger.Level;
import dorlerel.ufohippa.general.logger.FileLoggerHandler;

public class LoggerTest {

    /** A file handler gets the messages at or above its tolerance, one line each. */
    @Test
    public void fileHandlerKeepsMessagesWithinItsTolerance() throws Exception {
        File logFile = File.createTempFile("ufohippa", ".log");
        logFile.deleteOnExit();
        Logger.registerLogger(new FileLoggerHandler(logFile), Level.INFO);

        Logger.warning("first");
        Logger.info("second");
        Logger.debug("third");
        Logger.detail("fourth");

        List<String> lines = Files.readAllLines(logFile.toPath());
        assertEquals(2, lines.size());
        assertTrue(lines.get(0).endsWith("WARNING [" + Thread.currentThread().getName() + "]: first"));
        assertTrue(lines.get(1).endsWith("INFO [" + Thread.currentThread().getName() + "]: second"));
    }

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
