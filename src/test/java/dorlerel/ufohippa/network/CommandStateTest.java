/*
 * Checks that the server's lobby state decodes a framed command into a call on its communicator,
 * and that it rejects commands it does not handle. frame writes the command id as an int, then the
 * command's serialized body, and returns the bytes as a stream for readCommand. The stub
 * communicator records only playerSettingsChanged, in names and colors. Its other methods do
 * nothing or return null.
 */
package dorlerel.ufohippa.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

import dorlerel.ufohippa.game.util.ColorRGB;
import dorlerel.ufohippa.network.commands.lobby.PlayerSettingsCommand;
import dorlerel.ufohippa.network.commands.lobby.StartGameCommand;
import dorlerel.ufohippa.server.ServerCommunicator;
import dorlerel.ufohippa.server.SharedContext;
import dorlerel.ufohippa.server.states.ServerLobbyState;

/** Commands framed as CommandSender writes them, read by the server's lobby state. */
public class CommandStateTest {

    /**
     * Null until the lobby passes player settings to the stub, then the arrays exactly as the
     * lobby handed them over.
     */
    private String[] names;
    private ColorRGB[] colors;

    private final ServerLobbyState lobby = new ServerLobbyState(new ServerCommunicator() {
        @Override
        public void playerSettingsChanged(int playerCount, String[] playerNames, ColorRGB[] playerColors) {
            names = playerNames;
            colors = playerColors;
        }
        @Override public void synchronize(Object key) {}
        @Override public void synchronize(Object key, Runnable sharedCommand) {}
        @Override public SharedContext getSharedContext() { return null; }
        @Override public void clientRegistered() {}
        @Override public void messageReceived(String message) {}
        @Override public String[] getClientPlayers() { return null; }
    }, new EmptyState("Match"));

    private static DataInputStream frame(Command command) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bytes);
        dos.writeInt(command.getId());
        command.serialize(dos);
        return new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    }

    /**
     * Returns the exception readCommand throws. If the command is accepted, fail ends the test,
     * and the return after it is only there for the compiler.
     */
    private NetworkProtocolException rejected(DataInputStream dis) {
        try {
            lobby.readCommand(dis);
        } catch (NetworkProtocolException e) {
            return e;
        }
        fail("accepted");
        return null;
    }

    @Test(timeout = 5000)
    public void lobbyReadsItsCommandsAndRejectsOthers() throws Exception {
        ColorRGB half = new ColorRGB(0.5f, 0.25f, 1f);
        DataInputStream dis = frame(new PlayerSettingsCommand(2, new String[] { "Ann", "Öz" }, new ColorRGB[] { ColorRGB.RED, half }));
        // A settings command produces no result from readCommand; its effect is the call on the
        // stub recorded in names and colors.
        assertNull(lobby.readCommand(dis));
        assertArrayEquals(new String[] { "Ann", "Öz" }, names);
        // A distance of exactly 0 with a tolerance of 0 means the colour components came back
        // unchanged through serialization.
        assertEquals(0f, colors[0].distanceTo(ColorRGB.RED), 0f);
        assertEquals(0f, colors[1].distanceTo(half), 0f);
        // -1 shows the read consumed every byte of the frame and nothing more.
        assertEquals(-1, dis.read());

        // A command of another state is a protocol bug; a broken one is not.
        assertTrue(rejected(frame(new StartGameCommand())).isBug());
        // A count of -1 with no names or colours is a settings command the lobby does handle, but
        // with invalid content.
        assertFalse(rejected(frame(new PlayerSettingsCommand(-1, null, null))).isBug());
    }
}
