/*
 * Sends a client's changed key states as a count followed by pairs of an action number (int) and a
 * pressed flag (boolean). The Handler reverses this, turning each number back into an action
 * through PlayerInputAction.fromOrdinal, so both ends must agree on that numbering.
 */
package dorlerel.ufohippa.network.commands.match;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import dorlerel.ufohippa.game.InputStatus;
import dorlerel.ufohippa.game.PlayerInputAction;
import dorlerel.ufohippa.network.Command;
import dorlerel.ufohippa.network.CommandHandler;
import dorlerel.ufohippa.network.commands.CommandIDs;

/**
 * Client -> Server:
 * 
 * Used by the client to notify the server that the status of its keys have changed.
 */

public class KeyUpdateCommand extends Command {
	
	private static final int ID = CommandIDs.KEY_UPDATE;

	/** The new status updates for the player. */
	private final InputStatus[] statusUpdates;
	
	public KeyUpdateCommand(InputStatus[] statusUpdates) {
		this.statusUpdates = statusUpdates;
	}
	
	public InputStatus[] getStatusUpdates() {
		return statusUpdates;
	}
	
	@Override
	public int getId() {
		return ID;
	}

	@Override
	public void serialize(DataOutputStream dos) throws IOException {
		
		// Each entry takes 5 bytes after the 4-byte count, so two updates take 4 + 2 × (4 + 1) =
		// 14 bytes.
		dos.writeInt(statusUpdates.length);
		for (InputStatus status : statusUpdates) {
			dos.writeInt(status.getAction().getOrdinal());
			dos.writeBoolean(status.isPressed());
		}
		
	}
	
	public static abstract class Handler extends CommandHandler<KeyUpdateCommand> {
		
		@Override
		public int getId() {
			return ID;
		}

		@Override
		public KeyUpdateCommand deserialize(DataInputStream dis)
				throws IOException {
			
			final int statusCount = dis.readInt();
			// A negative count is rejected before any entry is read.
			if (statusCount < 0) {
				throw new IOException("Invalid status count: " + statusCount);
			}
			final List<InputStatus> statusUpdates = new ArrayList<>();
			for (int i = 0; i < statusCount; i++) {
				// The action number is read before the pressed flag, which mirrors the write order
				// in serialize.
				final PlayerInputAction action = PlayerInputAction.fromOrdinal(dis.readInt());
				final boolean isPressed = dis.readBoolean();
				statusUpdates.add(new InputStatus(action, isPressed));
			}
			
			return new KeyUpdateCommand(statusUpdates.toArray(new InputStatus[statusUpdates.size()]));
			
		}
		
	}

}
