/*
 * Lists the integer id of every command and maps an id back to its constant name for error
 * messages by scanning the class's fields.
 */
package dorlerel.ufohippa.network.commands;

import java.lang.reflect.Field;

import dorlerel.ufohippa.general.Logger;
import dorlerel.ufohippa.network.NetworkProtocolException;

/** Holds the constants for all Commands */
public class CommandIDs {
	/**
	 * Ids after HELLO are grouped by hundreds, and a reply takes its request's id plus one, e.g.
	 * START_ROUND 306 and START_ROUND_REPLY 307.
	 */
	public static final int HELLO = 1;

	public static final int PLAYER_SETTINGS = 100;
	public static final int PLAYER_SETTINGS_REPLY = 101;
	public static final int CLIENT_SEND_MESSAGE = 102;
	public static final int CONTINUE = 110;
	/** A reply to the CONTINUE command */
	public static final int CONTINUE_REPLY = 111;

	public static final int ALL_PLAYER_SETTINGS = 200;
	public static final int ALL_LEVEL_SETTINGS = 202;
	public static final int ALL_BASIC_SETTINGS = 204;
	public static final int SERVER_SEND_MESSAGE = 206;
	public static final int START_GAME = 210;
	public static final int START_GAME_REPLY = 211;
	
	public static final int MATCH_STARTING = 300;
	public static final int MATCH_STARTING_REPLY = 301;
	public static final int SEND_PLAYERS = 302;
	public static final int SEND_LEVELS = 304;
	public static final int SEND_LEVELS_REPLY = 305;
	public static final int START_ROUND = 306;
	public static final int START_ROUND_REPLY = 307;
	public static final int ROUND_END = 308;
	public static final int ROUND_END_REPLY = 309;
	public static final int ROUND_RESULTS = 310;

	public static final int MATCH_ENDED = 320;
	
	public static final int KEY_UPDATE = 400;
	public static final int ROUND_UPDATE = 402;

	public static final int CLIENT_DROPPED = 500;
	
	public static String getCommandName(final int commandId) throws NetworkProtocolException {
		// Each declared field must be a static int, because getInt(null) is applied to every one;
		// another field type would make getInt throw.
		for (Field field : CommandIDs.class.getDeclaredFields()) {
			try {
				if (field.getInt(null) != commandId)
					continue;
				return field.getName();
			} catch (IllegalAccessException e) {
				Logger.exception(e);
			}
		}
		// Reached only when no constant equals the id, e.g. 999; the message-only constructor
		// marks this as a bug.
		throw new NetworkProtocolException("Invalid command id: "+commandId);
	}
}
