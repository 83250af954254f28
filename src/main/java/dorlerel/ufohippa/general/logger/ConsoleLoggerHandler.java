package dorlerel.ufohippa.general.logger;

import java.util.Date;

import dorlerel.ufohippa.general.Logger;

/**
 * A logger handler that prints all log messages to the console (STDOUT).
 */
public class ConsoleLoggerHandler implements LoggerHandler {
    @Override
    public void handle(Logger.Level level, String threadName, Date date, String msg) {
        // Ignores the date and shows only the level, thread name, and message.
        System.out.println(level.name() + " [" + threadName + "]: " + msg);
    }
}
