/*
 * Runs the game's Main as a child JVM with given arguments and checks its exit code and printed
 * output, or the log file it writes. The child uses the running JVM's java binary, classpath and
 * jna.library.path, so it finds the same classes and native libraries as the test. run waits for
 * the child to end. The log test instead polls a file while the game keeps running and stops the
 * game itself.
 */
package dorlerel.ufohippa.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Assume;
import org.junit.Test;

/**
 * The command line of the game, in a child JVM since Main ends the process with System.exit.
 */
public class MainTest {

    private static ProcessBuilder game(String... args) {
        // The first element is the java executable under java.home, the next ones are JVM options
        // and the main class, and the game's own arguments are appended after them.
        List<String> command = new ArrayList<String>(Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Djna.library.path=" + System.getProperty("jna.library.path"),
                "-cp", System.getProperty("java.class.path"), Main.class.getName()));
        command.addAll(Arrays.asList(args));
        // Error output is merged into standard output, so run sees the usage text on either
        // stream.
        return new ProcessBuilder(command).redirectErrorStream(true);
    }

    /** Runs the game to its end and returns its exit code and output. */
    private static Object[] run(String... args) throws Exception {
        Process process = game(args).start();
        // Reading to end of stream before waitFor keeps the child from blocking on a full output
        // pipe; the read only returns once the child closes its output.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // waitFor returns false after 10 seconds if the child is still running, and the assertion
        // names the arguments that hung.
        assertTrue("still running: " + Arrays.toString(args), process.waitFor(10, TimeUnit.SECONDS));
        // exitValue is boxed to Integer here, so assertEquals(0, result[0]) compares two Integer
        // objects.
        return new Object[] {process.exitValue(), output};
    }

    @Test(timeout = 20000)
    public void helpSwitchPrintsUsageAndExitsWithZero() throws Exception {
        Object[] result = run("/?");
        assertEquals(0, result[0]);
        assertTrue((String) result[1], ((String) result[1]).startsWith("Usage:"));
    }

    /** A wrong switch, a /log without its two arguments or with an unknown level. */
    @Test(timeout = 40000)
    public void wrongCommandLinesPrintUsageAndExitWithOne() throws Exception {
        // A real temporary file, so only the missing or unknown level can make these command lines
        // wrong.
        File logFile = File.createTempFile("ufohippa-main", ".log");
        logFile.deleteOnExit();
        String[][] commandLines = {
            {"/nosound", "/bogus"},
            {"/log", logFile.getPath()},
            {"/log", logFile.getPath(), "verbose"},
        };
        for (String[] args : commandLines) {
            Object[] result = run(args);
            assertEquals(Arrays.toString(args), 1, result[0]);
            assertTrue(Arrays.toString(args) + ": " + result[1], ((String) result[1]).startsWith("Usage:"));
        }
    }

    /** The game started with "/log file info" logs its INFO messages there, and no DETAIL ones. */
    @Test(timeout = 30000)
    public void logSwitchWritesTheGamesMessagesAtItsLevel() throws Exception {
        Assume.assumeFalse("the lobby needs a display", GraphicsEnvironment.isHeadless());
        File logFile = File.createTempFile("ufohippa-main", ".log");
        logFile.deleteOnExit();
        // Standard output is discarded so its pipe cannot fill up and stall the game; the test
        // reads the log file instead.
        Process process = game("/log", logFile.getPath(), "info")
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        try {
            String log = "";
            // Polls the log every 100 ms until the menu music line is written; the class timeout
            // of 30 s bounds the wait.
            while (!log.contains("Playing menu music")) {
                // isAlive is checked before exitValue, which throws while the process runs.
                assertTrue("game ended with " + (process.isAlive() ? 0 : process.exitValue()), process.isAlive());
                Thread.sleep(100);
                log = new String(Files.readAllBytes(logFile.toPath()), StandardCharsets.UTF_8);
            }
            assertTrue(log, log.contains(" INFO [main]: Playing menu music: menu.wav"));
            assertFalse(log, log.contains("DETAIL"));
        } finally {
            process.destroy();
            // If the game has not ended 5 s after destroy, it is killed forcibly, so no game
            // outlives the test.
            if (!process.waitFor(5, TimeUnit.SECONDS)) {
                process.destroyForcibly().waitFor();
            }
        }
    }
}
