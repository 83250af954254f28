package dorlerel.ufohippa.general.logger;

import java.util.Date;

import dorlerel.ufohippa.general.Logger;

/**
 * Interface of all logger handlers registered with the Logger class.
 */
public interface LoggerHandler {
    /**
     * Called from whatever thread produced the log message.
     */
    public void handle(Logger.Level level, String threadName, Date date, String message);
}
