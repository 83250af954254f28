/*
 * Starts a real Server and connects Clients over loopback. It then checks, through each client's
 * listeners, that player lists, name clashes, chat, host settings and the match start reach every
 * side. Each Side builds a Client, registers its listeners, connects to the default port and adds
 * the client to clients. Callbacks store what they report in volatile or copy-on-write fields,
 * which the test thread polls with await. Each Side's waitForReady holds its client on
 * releaseClients, so the match goes no further than its start. tearDown disconnects every client,
 * then opens that latch, then closes the server.
 */
package dorlerel.ufohippa.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static dorlerel.ufohippa.server.ServerTests.await;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

import dorlerel.ufohippa.client.Client;
import dorlerel.ufohippa.client.Match;
import dorlerel.ufohippa.client.levels.LevelManager;
import dorlerel.ufohippa.client.lobby.model.AllMatchSettings;
import dorlerel.ufohippa.client.lobby.model.PlayerInfo;
import dorlerel.ufohippa.client.sound.EmptySoundManager;
import dorlerel.ufohippa.client.states.ClientLobbyState;
import dorlerel.ufohippa.client.states.match.ClientMatchStartingState;
import dorlerel.ufohippa.game.util.ColorRGB;
import dorlerel.ufohippa.network.NetworkProtocolException;

/**
 * Host and join through a real Server and two Clients over loopback, as HostGamePanel and
 * JoinGamePanel drive them.
 */
public class LobbyTest {

    /**
     * One LevelManager serves the clients and the level lookups the test hands to the server
     * settings.
     */
    private final LevelManager levelManager = new LevelManager();
    /**
     * A count of 1, opened only in tearDown, so every client held in waitForReady is released
     * together.
     */
    private final CountDownLatch releaseClients = new CountDownLatch(1);
    private Server server;
    /**
     * Every Side adds its client here, including the leaver, so tearDown also disconnects clients
     * that were already disconnected.
     */
    private final List<Client> clients = new ArrayList<>();

    /** What one client's lobby shows: the shared settings, chat lines and its match start. */
    private class Side implements AllMatchSettings.Listener, ClientMatchStartingState.Listener {
        final Client client;
        final ClientLobbyState lobby;
        final List<String> chat = new CopyOnWriteArrayList<>();
        /**
         * Starts empty rather than null, so the equals checks in await can run before the first
         * callback.
         */
        volatile List<String> players = Collections.emptyList();
            volatile List<String> levels = Collections.emptyList();
        volatile int playingTime, aiPlayers;
        volatile String[] ownNames;
        volatile boolean matchStarting;
        volatile Match match;

        /**
         * The client listener ignores disconnects, so the leaver's deliberate disconnect does not
         * disturb the test. connect uses the default port, so the server must already be started.
         */
        Side() throws IOException {
            client = new Client(new EmptySoundManager(), levelManager, "test client", new Object(), new Client.Listener() {
                @Override
                public void clientDisconnected(NetworkProtocolException e) {
                }
            });
            lobby = client.getManager().getLobbyState();
            lobby.addMessageListener((name, message) -> chat.add(name + ": " + message));
            // Set only when the lobby reports settings back from the server. For the host, whose
            // single name clashes with nobody, it is still null at the check after listing.
            lobby.addSettingsListener((count, names, colors) -> ownNames = names);
            client.getAllMatchSettings().addListener(this);
            client.getManager().getMatchState().getMatchStartingState().addListener(this);
            client.connect(InetAddress.getLoopbackAddress(), Server.DEFAULT_PORT);
            clients.add(client);
        }

        @Override
        public void basicSettingsChanged(int playingTime, int aiPlayers, boolean bonusItems, boolean publicGame, boolean allowJoining) {
            this.playingTime = playingTime;
            this.aiPlayers = aiPlayers;
        }

        @Override
        public void levelsChanged(List<String> levels) {
            // Copies the list, so the value compared later is not one the caller may still change.
            this.levels = new ArrayList<>(levels);
        }

        @Override
        public void playersChanged(List<PlayerInfo> infos) {
            // Players are reduced to their names so they can be compared with plain string lists.
            List<String> names = new ArrayList<>();
            for (PlayerInfo info : infos) {
                names.add(info.getName());
            }
            this.players = names;
        }

        @Override
        public void matchStarting() {
            matchStarting = true;
        }

        @Override
        public void matchReady(Match match) {
            this.match = match;
        }

        @Override
        public void waitForReady() {
            // Holds the client before its first round, so no round runs in the test.
            try {
                // The wait is bounded at 10 seconds; after that, await returns and the client goes
                // on even though the latch is still closed.
                releaseClients.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that await cleared when it threw.
                Thread.currentThread().interrupt();
            }
        }
    }

    @After
    public void tearDown() throws Exception {
        // Clients leave first, so what they send once released never reaches the server.
        for (Client client : clients) {
            client.disconnect();
        }
        releaseClients.countDown();
        ServerTests.closeServer(server);
    }

    @Test(timeout = 20000)
    public void hostAndJoinerShareSettingsChatAndStart() throws Exception {
        Server started = new Server();
        started.start();
        server = started;

        Side host = new Side();
        host.lobby.setClientSettings(1, new String[] { "Alice" }, new ColorRGB[] { ColorRGB.RED });
        await("host listed", () -> host.players.equals(Arrays.asList("Alice")));
        assertEquals(null, host.ownNames);

        // A joiner that leaves before sending its players is taken out of the server's clients,
        // so no broadcast or round start waits for it.
        Side leaver = new Side();
        // isLocalGame turns false once the leaver's client is registered, and becomes true again
        // only when the server has dropped it.
        await("leaver registered", () -> !server.isLocalGame());
        leaver.client.disconnect();
        await("leaver dropped", () -> server.isLocalGame());

        // The joiner asks for a name the host has: the server tells it the names it settled on,
        // and both see them.
        Side joiner = new Side();
        // The joiner asks for Alice, which the host already has. The expected list is the names
        // the server sent back plus the host's Alice, sorted, so both sides must report players in
        // sorted order.
        joiner.lobby.setClientSettings(2, new String[] { "Alice", "Bob" }, new ColorRGB[] { ColorRGB.RED, ColorRGB.GREEN });
        await("joiner renamed", () -> joiner.ownNames != null);
        List<String> all = new ArrayList<>(Arrays.asList(joiner.ownNames));
        all.add("Alice");
        Collections.sort(all);
        await("host sees joiner", () -> host.players.equals(all));
        await("joiner sees all", () -> joiner.players.equals(all));

        // Chat goes to both, under the sender's first player.
        joiner.lobby.sendMessage("hello");
        host.lobby.sendMessage("hi");
        for (Side side : Arrays.asList(host, joiner)) {
            // Both lines must arrive, in either order, which is why the size is awaited before
            // containsAll.
            await("chat", () -> side.chat.size() == 2);
            assertTrue(side.chat.containsAll(Arrays.asList(joiner.ownNames[0] + ": hello", "Alice: hi")));
        }

        // The host's settings, as HostedGameSettingsPanel and SelectLevelsPanel set them.
        server.getAllServerSettings().setBasicSettings(server.getAllServerSettings().getBasicSettings().newPlayingTime(2));
        server.getAllServerSettings().setBasicSettings(server.getAllServerSettings().getBasicSettings().newNumberOfAIPlayers(1));
        server.getAllServerSettings().addLevel(levelManager.getLevel("Arena"));
        server.getAllServerSettings().addLevel(levelManager.getLevel("Islands"));
        // With one AI player, the joiner sees four players: Alice, its own two, and Computer.
        await("joiner follows settings", () -> joiner.playingTime == 2 && joiner.aiPlayers == 1
                && joiner.levels.equals(Arrays.asList("Arena", "Islands")) && joiner.players.contains("Computer"));
        assertEquals(4, joiner.players.size());

        // After the start, each side has its match with all four players and both levels, and its
        // match state is active while its lobby is not.
        server.startGame();
        for (Side side : Arrays.asList(host, joiner)) {
            await("match", () -> side.match != null);
            assertTrue(side.matchStarting);
            assertTrue(side.client.getManager().getMatchState().isActiveState());
            assertFalse(side.lobby.isActiveState());
            assertEquals(4, side.match.getPlayers().size());
            assertEquals(2, side.match.getLevels().length);
        }
    }
}
