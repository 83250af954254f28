package dorlerel.ufohippa.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static dorlerel.ufohippa.server.ServerTests.await;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Test;

import dorlerel.ufohippa.client.Client;
import dorlerel.ufohippa.client.Match;
import dorlerel.ufohippa.client.levels.LevelManager;
import dorlerel.ufohippa.client.sound.EmptySoundManager;
import dorlerel.ufohippa.client.states.match.ClientMatchStartingState;
import dorlerel.ufohippa.client.states.match.ClientResultsState;
import dorlerel.ufohippa.client.states.match.ClientRoundState;
import dorlerel.ufohippa.game.PlayerInputAction;
import dorlerel.ufohippa.game.Round;
import dorlerel.ufohippa.game.RoundBase;
import dorlerel.ufohippa.game.ufo.Ufo;
import dorlerel.ufohippa.game.util.ColorRGB;

/**
 * A whole two-round match through a real Server and two Clients over loopback, joined as
 * MainDirect and the lobby join them, with the client state managers' listeners standing in for
 * the application frame: keys, a client dropping mid-round, round and match results, continue.
 */
public class MatchTest {

    private final LevelManager levelManager = new LevelManager();
    private Server server;
    private final List<Client> clients = new ArrayList<>();

    /** One client, seen through the listeners the application frame registers. */
    private class Side implements ClientMatchStartingState.Listener, ClientResultsState.Listener {
        final Object gameLock = new Object();
        final Client client;
        volatile Match match;
        volatile boolean matchEnded;

        Side(String[] names, ColorRGB[] colors) throws IOException {
            client = new Client(new EmptySoundManager(), levelManager, "test client", gameLock, e -> { });
            client.getManager().getMatchState().getMatchStartingState().addListener(this);
            client.getManager().getMatchState().getResultsState().addListener(this);
            client.connect(InetAddress.getLoopbackAddress(), Server.DEFAULT_PORT);
            clients.add(client);
            client.getManager().getLobbyState().setClientSettings(names.length, names, colors);
        }

        ClientRoundState round() {
            return client.getManager().getMatchState().getRoundState();
        }

        ClientResultsState results() {
            return client.getManager().getMatchState().getResultsState();
        }

        boolean inRound(int roundNumber) {
            Match m = match;
            return m != null && m.getState() == Match.State.ROUND && m.getCurrentRoundNumber() == roundNumber;
        }

        Set<String> ufoNames() {
            synchronized (gameLock) {
                return names(match.getCurrentRound());
            }
        }

        Ufo ufo(String name) {
            synchronized (gameLock) {
                for (Ufo ufo : match.getCurrentRound().getUfos()) {
                    if (ufo.getPlayerName().equals(name)) {
                        return ufo;
                    }
                }
            }
            return null;
        }

        @Override
        public void matchStarting() {
        }

        @Override
        public void matchReady(Match match) {
            this.match = match;
        }

        @Override
        public void waitForReady() {
        }

        @Override
        public void matchEnded() {
            matchEnded = true;
        }
    }

    private static Set<String> names(RoundBase round) {
        Set<String> names = new HashSet<>();
        for (Ufo ufo : round.getUfos()) {
            names.add(ufo.getPlayerName());
        }
        return names;
    }

    /**
     * The round the server runs, reached as SharedContext holds it, once it is the round with
     * these players: a client enters its round before the server has set the round up.
     */
    private Round serverRound(Set<String> players) throws Exception {
        Field contextField = Server.class.getDeclaredField("sharedContext");
        contextField.setAccessible(true);
        Field gameField = SharedContext.class.getDeclaredField("serverGame");
        gameField.setAccessible(true);
        long deadline = System.currentTimeMillis() + 8000;
        while (true) {
            ServerGame game = (ServerGame) gameField.get(contextField.get(server));
            Round round = game == null ? null : game.getRound();
            if (round != null && names(round).equals(players)) {
                return round;
            }
            assertTrue("timed out waiting for the server's round", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
        }
    }

    /**
     * Plays out the server's round: the shortest playing time the settings allow is a minute, so
     * the rest of the round is cut to a fraction of a second.
     */
    private void finishRound(Round round, Side side) throws Exception {
        Field remaining = Round.class.getDeclaredField("remainingTime");
        remaining.setAccessible(true);
        long deadline = System.currentTimeMillis() + 8000;
        while (side.match.getState() != Match.State.ROUND_RESULTS) {
            assertTrue("timed out waiting for round results", System.currentTimeMillis() < deadline);
            remaining.setDouble(round, Math.min(remaining.getDouble(round), 0.3));
            Thread.sleep(20);
        }
    }

    @After
    public void tearDown() throws Exception {
        for (Client client : clients) {
            client.disconnect();
        }
        ServerTests.closeServer(server);
    }

    @Test(timeout = 30000)
    public void matchPlaysThroughWithAClientDroppingMidRound() throws Exception {
        server = new Server();
        server.start();
        server.getAllServerSettings().setBasicSettings(server.getAllServerSettings().getBasicSettings().newNumberOfAIPlayers(1));
        server.getAllServerSettings().addLevel(levelManager.getLevel("Arena"));
        server.getAllServerSettings().addLevel(levelManager.getLevel("Islands"));
        Side host = new Side(new String[] { "Player 1", "Player 2" }, new ColorRGB[] { ColorRGB.RED, ColorRGB.BLUE });
        // Sorts before the host's players, so the host's players move up once it is gone.
        Side guest = new Side(new String[] { "Alien" }, new ColorRGB[] { ColorRGB.GREEN });
        await("players registered", () -> server.getAllServerSettings().getPlayers().size() == 4);

        server.startGame();
        Set<String> all = new HashSet<>(Arrays.asList("Alien", "Computer", "Player 1", "Player 2"));
        for (Side side : Arrays.asList(host, guest)) {
            await("first round", () -> side.inRound(0));
            assertEquals(all, side.ufoNames());
        }

        // A key of the host's second player reaches the server and comes back to both clients.
        host.round().setInputActionState(PlayerInputAction.PLAYER_2_RIGHT, true);
        for (Side side : Arrays.asList(host, guest)) {
            await("key echoed", () -> side.ufo("Player 2").getControlState(Ufo.Control.RIGHT));
        }
        host.round().setInputActionState(PlayerInputAction.PLAYER_2_RIGHT, false);
        await("key released", () -> !host.ufo("Player 2").getControlState(Ufo.Control.RIGHT));

        // The guest drops mid-round: gone from the host's match and round.
        Round round = serverRound(all);
        guest.client.disconnect();
        Set<String> rest = new HashSet<>(Arrays.asList("Computer", "Player 1", "Player 2"));
        await("guest dropped", () -> host.ufoNames().equals(rest) && !host.match.getPlayers().containsKey("Alien"));

        // Tag time counts once the safe time is over.
        await("safe time over", () -> !round.isSafeTag());
        finishRound(round, host);
        assertTrue(host.match.getRoundResults().getPlayerTagTimes().keySet().containsAll(rest));
        double tagTime = 0;
        for (double time : host.match.getRoundResults().getPlayerTagTimes().values()) {
            tagTime += time;
        }
        assertTrue(tagTime > 0);

        // Round results, match results, then on to the next round.
        host.results().continuePressed();
        assertEquals(Match.State.MATCH_RESULTS, host.match.getState());
        host.results().continuePressed();
        await("second round", () -> host.inRound(1));
        assertEquals(rest, host.ufoNames());

        finishRound(serverRound(rest), host);
        assertEquals(rest, host.match.getRoundResults().getPlayerTagTimes().keySet());
        host.results().continuePressed();
        host.results().continuePressed();
        assertEquals(Match.State.END_RESULTS, host.match.getState());
        assertFalse(host.matchEnded);
        host.results().continuePressed();
        await("match ended", () -> host.matchEnded);
        await("back in the lobby", () -> host.client.getManager().getLobbyState().isActiveState());
    }
}
