/*
 * Dispatches incoming commands by id: each read takes a four-byte id, looks up the handler
 * registered for it, and lets that handler read the payload and return the next State.
 */
package dorlerel.ufohippa.network;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import dorlerel.ufohippa.network.commands.CommandIDs;

public class CommandState extends State {
	private final Map<Integer, CommandHandler> idCommands = new HashMap<Integer, CommandHandler>();

	public CommandState(String stateName, CommandHandler ... commandHandlers) {
		super(stateName);
		registerHandlers(commandHandlers);
	}
	
	protected void registerHandlers(CommandHandler ... commandHandlers) {
		for (CommandHandler commandHandler : commandHandlers) {
			registerHandler(commandHandler);
		}
	}

	@Override
	public State readCommand(final DataInputStream dis) throws NetworkProtocolException {
		int commandId;
		try {
			commandId = dis.readInt();
		} catch (IOException e) {
			throw new NetworkProtocolException(e);
		}
		CommandHandler<?> commandHandler = idCommands.get(commandId);
		if (commandHandler == null)
			throw new NetworkProtocolException("Unexpected command in state \""+name+"\": "+CommandIDs.getCommandName(commandId)+"("+commandId+")");
		return commandHandler.process(dis);
	}

	private void registerHandler(CommandHandler commandHandler) {
		// A second handler with the same id replaces the first.
		idCommands.put(commandHandler.getId(), commandHandler);
	}
}
