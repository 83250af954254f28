package dorlerel.ufohippa.general;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;

import dorlerel.ufohippa.general.logger.ConsoleLoggerHandler;
import dorlerel.ufohippa.general.logger.LoggerHandler;

/**
 * The logger catches log messages and passes them along to all registered LoggerHandlers.
 */
public class Logger {
    /**
     * A set of log levels. When a new LoggerHandler is registered for output, a tolerance can be set to determine
     * which log messages get forwarded to the logger.
     *
     * For example, a console logger may be set up for DETAIL, while file log only keeps things to INFO.
     */
    public enum Level {
        /** Errors, exceptions, or destructive states. Should not occur in production code. */
        WARNING (2),

        /** Temporary debug statements. Should be removed from finished code. */
        TEMP_DEBUG (5),

        /** High level information from which the user can easily understand what the code is doing at any given time. */
        INFO (10),

        /** Detailed information about current state and operations.  */
        DEBUG (50),

        /** Detailed information that is potentially expensive to compute and should only run when explicitly desired. */
        DETAIL (100);

        /**
         * Lower numbers are more severe. A message is passed to a handler when its priority is at
         * or below the handler's tolerance.
         */
        private int priority;

        Level(int priority) {
            this.priority = priority;
        }
    }

    private static class LoggerRegistration {
        private Level tolerance;
        private LoggerHandler handler;

        private LoggerRegistration(Level tolerance, LoggerHandler handler) {
            this.tolerance = tolerance;
            this.handler = handler;
        }
    }

    /**
     * This list is not synchronized, so handlers should be registered before other threads start
     * logging.
     */
    private static final Collection<LoggerRegistration> handlers = new ArrayList<>();

    static {
        // By default, console output shows only WARNING and TEMP_DEBUG messages.
        registerLogger(new ConsoleLoggerHandler(), Level.TEMP_DEBUG);
    }

    public static void registerLogger(LoggerHandler loggerHandler, Level level) {
        handlers.add(new LoggerRegistration(level, loggerHandler));
    }

    public static void log(Level level, String msg) {
        // Every handler receives the same timestamp for a given message.
        Calendar now = Calendar.getInstance();
        for (LoggerRegistration registration : handlers) {
            if (level.priority <= registration.tolerance.priority) {
                registration.handler.handle(level, Thread.currentThread().getName(), now.getTime(), msg);
            }
        }
    }

    /**
     * Writes directly to System.err and bypasses the registered handlers and their levels. A null
     * msg prints the header together with the throwable on one line.
     */
    public static void exception(Throwable t, String msg) {
        String header = "[" + Thread.currentThread().getName() + "]: ";
        if (msg != null) {
            System.err.println("EXCEPTION " + header + msg);
            System.err.println(header + t);
        } else {
            System.err.println("EXCEPTION " + header + t);
        }
        for (StackTraceElement el : t.getStackTrace()) {
            System.err.println(header + el);
        }
    }

    public static void exception(Throwable t) {
        exception(t, null);
    }

    public static void warning(String msg) {
        log(Level.WARNING, msg);
    }

    public static void tempDebug(String msg) {
        log(Level.TEMP_DEBUG, msg);
    }

    public static void info(String msg) {
        log(Level.INFO, msg);
    }

    public static void debug(String msg) {
        log(Level.DEBUG, msg);
    }

    public static void detail(String msg) {
        log(Level.DETAIL, msg);
    }
}
