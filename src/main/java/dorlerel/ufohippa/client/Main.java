/*
 * Command-line entry point: parses switches into GlobalConfigs and the logger, applies the system
 * look and feel and shows the lobby in a new ApplicationFrame.
 */
package dorlerel.ufohippa.client;

import java.io.File;

import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import dorlerel.ufohippa.general.Logger;
import dorlerel.ufohippa.general.Logger.Level;
import dorlerel.ufohippa.general.logger.FileLoggerHandler;

public class Main {

	/**
	 * As a string literal it is the same interned object as MainDirect's GAME_LOCK.
	 */
	private static final Object gameLock = "GAME_LOCK";
	
	/** Parse parameters and open the application frame with the menu */
	public static void main(String[] args) {
		
		// Parsed first so that a /log file is registered before the look-and-feel errors below are
		// logged.
		parseCommandLine(args);
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (ClassNotFoundException e) {
			Logger.exception(e);
		} catch (InstantiationException e) {
			Logger.exception(e);
		} catch (IllegalAccessException e) {
			Logger.exception(e);
		} catch (UnsupportedLookAndFeelException e) {
			Logger.exception(e);
		}
		
		ApplicationFrame mainFrame = new ApplicationFrame(gameLock);
        mainFrame.setMenuActive(true);
	}
	
	/**
	 * Switches match ignoring case; any unknown switch, or /log without two following arguments or
	 * with an unknown level, prints usage and exits with code 1, while /? exits with 0.
	 */
	public static void parseCommandLine(String[] args) {
    	int i = 0;
    	while (i < args.length) {
    		String arg = args[i++];
    		if (arg.equalsIgnoreCase("/?")) {
    			printUsage(0);
    		} else if (arg.equalsIgnoreCase("/log")) {
    			// After reading /log, i points at the file name, so both it and the level need
    			// args.length >= i + 2; example: {"/log", "a.txt", "info"} gives i = 1 and length
    			// 3, which passes.
    			if (args.length < i+2) {
    				printUsage(1);
    			}
    			File logFile = new File(args[i++]);
    			String logTolerance = args[i++];
    			Level tolerance = null;
				if (logTolerance.equalsIgnoreCase("basic")) {
					tolerance = Level.WARNING;
				} else if (logTolerance.equalsIgnoreCase("info")) {
					tolerance = Level.INFO;
				} else if (logTolerance.equalsIgnoreCase("detail")) {
					tolerance = Level.DETAIL;
				} else {
					printUsage(1);
				}
    			// Open log file and set it as standard logger
				Logger.registerLogger(new FileLoggerHandler(logFile), tolerance);
    		} else if (arg.equalsIgnoreCase("/nosound")) {
    			GlobalConfigs.setSoundsEnabled(false);
    		} else if (arg.equalsIgnoreCase("/720p")) {
    			GlobalConfigs.set720p(true);
    		} else if (arg.equalsIgnoreCase("/fullscreen")) {
    			GlobalConfigs.setFullscreen(true);
    		} else {
    			printUsage(1);
    		}
    	}
	}
	
	private static void printUsage(int errorLevel) {
		System.out.println("Usage:\tjava -jar Ufohippa3.jar [/?] [/log <filename> <basic|info|detail>] [/nosound] [/720p] [/fullscreen]");
		System.exit(errorLevel);
	}
}
