package dorlerel.ufohippa.general.logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import dorlerel.ufohippa.general.Logger;

/**
 * A logger handler that writes all log messages to a file.
 */
public class FileLoggerHandler implements LoggerHandler {
    /**
     * SimpleDateFormat is not thread-safe, so each file handler has its own and handle, which
     * runs on the thread that logs, is synchronized.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("H:mm:ss.SSS");

    private PrintWriter pw;

    public FileLoggerHandler(File file) {
        try {
            // If the file cannot be opened, pw stays null and this handler discards every message.
            pw = new PrintWriter(file);
        } catch (FileNotFoundException e) {
            System.err.println("Failed to create file logger");
            e.printStackTrace();
        }
    }

    @Override
    public synchronized void handle(Logger.Level level, String threadName, Date date, String msg) {
        if (pw != null) {
            pw.println(dateFormat.format(date) + " " + level.name() + " [" + threadName + "]: " + msg);
            // Flushes after each line so the file stays current even if the program is not closed
            // cleanly.
            pw.flush();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (pw != null) pw.close();
    }
}
