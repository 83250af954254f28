/*
 * Runs the game server's TCP side. start() opens the listening port and, on the command queue
 * thread, starts a listener that wraps each accepted socket in a SocketHandler, whose own thread
 * reads commands through a ServerStateManager. Handlers wait in unregisteredClients until their
 * state manager calls clientRegistered, and only then receive broadcasts. Lobby setting changes go
 * out through the AllServerSettings listener set up in the constructor, and ServerData player
 * changes come back into AllServerSettings through ServerCommanderImpl. synchronize holds every
 * registered client's thread at two latches, with the first arrival running a shared task between
 * them. startGame and close use the command queue, so start() has to run first.
 */
package dorlerel.ufohippa.server;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.channels.ClosedByInterruptException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import dorlerel.ufohippa.game.ai.AIController;
import dorlerel.ufohippa.game.ai.pathfindingai.PathFindingAI;
import dorlerel.ufohippa.game.level.LevelDescriptor;
import dorlerel.ufohippa.game.util.ColorRGB;
import dorlerel.ufohippa.general.CommandQueue;
import dorlerel.ufohippa.general.Logger;
import dorlerel.ufohippa.general.StoppableThread;
import dorlerel.ufohippa.network.Command;
import dorlerel.ufohippa.network.CommandSender;
import dorlerel.ufohippa.network.NetworkProtocolException;
import dorlerel.ufohippa.network.commands.lobby.AllBasicSettingsCommand;
import dorlerel.ufohippa.network.commands.lobby.AllLevelSettingsCommand;
import dorlerel.ufohippa.network.commands.lobby.AllPlayerSettingsCommand;
import dorlerel.ufohippa.network.commands.lobby.PlayerSettingsCommandReply;
import dorlerel.ufohippa.network.commands.lobby.ServerSendMessageCommand;
import dorlerel.ufohippa.network.commands.lobby.StartGameCommand;
import dorlerel.ufohippa.network.commands.match.ClientDroppedCommand;
import dorlerel.ufohippa.server.model.AllServerSettings;
import dorlerel.ufohippa.server.model.PlayerInfo;
import dorlerel.ufohippa.server.states.ServerStateManager;

public class Server implements SharedContextCommander {
    /**
     * Port that start() binds; it also appears in start()'s failure message.
     */
    public final static int DEFAULT_PORT = 13579;

    /**
     * Guards synchronizing and the two latch fields together, in synchronize and dropClient; it is
     * static, so every Server instance shares it.
     */
    private final static Object LOCK = new Object();
    // Handler, accept and command queue threads all change and read these maps.
    private final Map<ClientId, SocketHandler> unregisteredClients = new ConcurrentHashMap<ClientId, SocketHandler>();
    private final Map<ClientId, SocketHandler> clients = new ConcurrentHashMap<ClientId, SocketHandler>();
    private StoppableThread connectionListener;
    private CommandQueue commandQueue;
    /**
     * Nulled before being closed, so acceptConnections can tell a deliberate close from a failure
     * when accept throws.
     */
    private volatile ServerSocket serverSocket;
    /**
     * Both latches are sized to the registered client count when a synchronize round begins;
     * dropClient counts them down for clients that leave mid-round.
     */
    private volatile CountDownLatch preSynchronizer;
    private volatile CountDownLatch postSynchronizer;
    private volatile boolean synchronizing = false;
    private final ServerData serverData;
    private final AllServerSettings allServerSettings;
    /**
     * Replaced by startGame for each match; handler threads read it through getSharedContext, and
     * it is null until the first match.
     */
    private SharedContext sharedContext;
    /**
     * Only the listener thread increments it; it keeps ClientIds distinct even when the address
     * and port repeat.
     */
    private int uniqueId = 0;

    public Server() {
        // ServerData reports each roster change to ServerCommanderImpl, which copies it into
        // allServerSettings.
        serverData = new ServerData(new ServerCommanderImpl());
        allServerSettings = new AllServerSettings();
        allServerSettings.addListener(new AllServerSettings.Listener() {
            public void basicSettingsChanged(final int maxPlayers, final int playingTime, final int aiPlayers, final boolean bonusItems,
                    final boolean publicGame, final boolean allowJoiningDuringGame) {
                // Only playing time, AI count and bonus items reach the clients; the other basic
                // settings are not part of this command.
                broadcastCommand(createAllBasicSettingsCommand(playingTime, aiPlayers, bonusItems));
                final String[] names = new String[aiPlayers];
                final ColorRGB[] colors = new ColorRGB[aiPlayers];
                final AIController[] controllers = new AIController[aiPlayers];
                // Example: with one AI the name is "Computer"; with three they are "Computer 1",
                // "Computer 2" and "Computer 3", all white with a PathFindingAI each.
                for (int i = 0; i < aiPlayers; i++) {
                    String name = "Computer";
                    if (aiPlayers > 1) {
                        name += " " + (i + 1);
                    }
                    names[i] = name;
                    colors[i] = ColorRGB.WHITE;
                    controllers[i] = new PathFindingAI();
                }
                // Replaces every earlier AI player in ServerData; zero AI players leaves the AI
                // entry with no names.
                serverData.setAIPlayersSettings(names, colors, controllers);
            }

            public void levelsChanged(final List<LevelDescriptor> levels) {
                broadcastCommand(createAllLevelSettingsCommand(levels));
            }

            // Goes only to clients whose lobby state is active, and a command is built separately
            // for each of them; a failed send stops that handler and the loop carries on.
            public void playersChanged(final List<PlayerInfo> players) {
                for (final SocketHandler socketHandler : clients.values()) {
                    if (socketHandler.stateManager.getLobbyState().isActiveState()) {
                        try {
                            socketHandler.sendCommand(createAllPlayerSettingsCommand(players));
                        } catch (final NetworkProtocolException e) {
                            socketHandler.stop();
                            Logger.exception(e);
                        }
                    }
                }
            }
        });
    }

    private static AllBasicSettingsCommand createAllBasicSettingsCommand(final int playingTime, final int aiPlayers, final boolean bonusItems) {
        return new AllBasicSettingsCommand(playingTime, aiPlayers, bonusItems);
    }

    /**
     * Level names keep the collection's iteration order, and the count always equals the array
     * length.
     */
    private static AllLevelSettingsCommand createAllLevelSettingsCommand(final Collection<LevelDescriptor> levels) {
        final String[] levelNames = new String[levels.size()];
        int i = 0;
        for (final LevelDescriptor level : levels) {
            levelNames[i++] = level.getName();
        }
        return new AllLevelSettingsCommand(levelNames.length, levelNames);
    }

    /**
     * Names and colors share indexes, so entry i in both describes the same player.
     */
    private static AllPlayerSettingsCommand createAllPlayerSettingsCommand(final List<PlayerInfo> players) {
        final int playerCount = players.size();
        final String[] names = new String[playerCount];
        final ColorRGB[] colors = new ColorRGB[playerCount];
        int i = 0;
        for (final PlayerInfo player : players) {
            names[i] = player.getName();
            colors[i] = player.getColor();
            i++;
        }
        return new AllPlayerSettingsCommand(playerCount, names, colors);
    }

    public AllServerSettings getAllServerSettings() {
        return allServerSettings;
    }

    /**
     * Queued so it runs on the command thread. The listening socket is nulled and closed first,
     * which makes the listener stop accepting. The new context is started before StartGameCommand
     * goes out to registered clients.
     */
    public void startGame() {
        commandQueue.addTask(new Runnable() {
            public void run() {
                Logger.info("Starting game");
                try {
                    ServerSocket socket = serverSocket;
                    serverSocket = null;
                    if (socket != null) {
                        socket.close();
                    }
                } catch (final IOException e) {
                    Logger.exception(e);
                }
                // A new context for each match: start() reopens the lobby when the host's client
                // ends its match, while other clients may still be finishing theirs.
                sharedContext = new SharedContext(Server.this);
                sharedContext.startGame(allServerSettings);
                broadcastCommand(new StartGameCommand());
            }
        });
    }

    /**
     * Throws RuntimeException if the port cannot be bound. The command queue is created only when
     * none exists; close() clears it, so a later start() makes a new one. Each call creates a
     * fresh listener thread, which the queue thread starts after any tasks already waiting.
     */
    public void start() {
        try {
            serverSocket = new ServerSocket(DEFAULT_PORT);
        } catch (final IOException e) {
            Logger.exception(e);
            throw new RuntimeException("Unable to listen TCP port " + DEFAULT_PORT);
        }
        if (commandQueue == null) {
            commandQueue = new CommandQueue("Server command processor");
            commandQueue.start();
        }
        connectionListener = new StoppableThread("Server socket listener", new Runnable() {
            public void run() {
                acceptConnections();
            }
        });
        commandQueue.addTask(new Runnable() {
            public void run() {
                Logger.info("Started game server");
                connectionListener.start();
            }
        });
    }

    private void acceptConnections() {
        try {
            Logger.info("Accepting connections");
            // Each call accepts one connection. StoppableThread calls this repeatedly until stop()
            // is called once the socket is closed.
            final Socket socket = serverSocket.accept();
            // The counter makes each id unique even if a client reconnects from the same address
            // and port.
            final ClientId clientId = new ClientId(socket.getInetAddress(), socket.getPort(), uniqueId++);
            Logger.info("Client " + clientId + " accepted");
            try {
                // The constructor lists the handler and starts its reader thread itself, so no
                // reference is kept here; if the socket streams fail, it is neither listed nor
                // started.
                new SocketHandler(socket, clientId);
            } catch (final NetworkProtocolException e) {
                Logger.exception(e);
            }
        } catch (final SocketException e) {
            // A null socket means startGame or close shut it on purpose, so the listener stops;
            // any other socket error is logged and accepting resumes on the next call.
            if (serverSocket == null) {
                Logger.info("No longer accepting connections");
                connectionListener.stop();
            } else {
                Logger.exception(e);
            }
        } catch (final ClosedByInterruptException e) {
            Logger.exception(e);
        } catch (final IOException e) {
            Logger.exception(e);
        }
    }

    /**
     * Works only while the listening socket is open, since startGame and close null the field.
     */
    public int getLocalPort() {
        return serverSocket.getLocalPort();
    }

    /**
     * Queued on the command thread. It closes the listening socket, stops every handler, then
     * stops and clears the queue this task itself runs on. Handlers are stopped from copies of the
     * maps, because handler threads may change the maps while this runs.
     */
    public void close() {
        commandQueue.addTask(new Runnable() {
            public void run() {
                try {
                    final ServerSocket socket = serverSocket;
                    if (socket != null) {
                        serverSocket = null;
                        socket.close();
                    }
                } catch (final IOException e) {
                    Logger.exception(e);
                }
                for (final SocketHandler socketHandler : new ArrayList<SocketHandler>(clients.values())) {
                    socketHandler.stop();
                }
                for (final SocketHandler socketHandler : new ArrayList<SocketHandler>(unregisteredClients.values())) {
                    socketHandler.stop();
                }
                commandQueue.stop();
                commandQueue = null;
            }
        });
    }

    /**
     * True only when exactly one client has registered.
     */
    public boolean isLocalGame() {
        return clients.size() == 1;
    }

    /**
     * One per connection. The inherited CommandSender side sends commands, and run() reads them on
     * a separate thread until a protocol error ends it.
     */
    private class SocketHandler extends CommandSender implements Runnable {
        private final Socket socket;
        private final ClientId clientId;
        private boolean alive;
        private final DataInputStream dis;
        private final DataOutputStream dos;
        private final ServerStateManager stateManager;

        public SocketHandler(final Socket socket, final ClientId clientId) throws NetworkProtocolException {
            super("Server handler " + clientId.getId() + " command sender");
            this.socket = socket;
            this.clientId = clientId;
            this.alive = true;
            try {
                dis = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                dos = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            } catch (final IOException e) {
                throw new NetworkProtocolException(e);
            }
            // The communicator ties this handler's state manager to its ClientId.
            this.stateManager = new ServerStateManager(new ServerCommunicatorImpl(clientId));
            // Listed before its reader thread starts, since that thread may register it at once.
            unregisteredClients.put(clientId, this);
            final Thread thread = new Thread(this, "Server handler " + clientId.getId());
            thread.start();
        }

        public void run() {
            try {
                // If connected fails, exceptionCaught sets alive to false, so the read loop is
                // skipped and the socket is closed.
                stateManager.connected(this);
            } catch (final NetworkProtocolException e) {
                exceptionCaught(e);
            }
            // Each pass reads one command; only exceptionCaught ends the loop.
            while (alive) {
                try {
                    stateManager.readCommand(dis);
                } catch (final NetworkProtocolException e) {
                    exceptionCaught(e);
                }
            }
            try {
                // Usually already closed by exceptionCaught; closing a closed Socket again has no
                // effect.
                socket.close();
            } catch (final IOException e) {
                Logger.exception(e);
            }
        }

        /**
         * Stops the sending side and then closes the socket, so a read blocked on it fails on the
         * reader thread.
         */
        @Override
        public void stop() {
            super.stop();
            try {
                socket.close();
            } catch (final IOException e) {
                Logger.exception(e);
            }
        }

        public String getTarget() {
            return clientId.toString();
        }

        public DataOutputStream getDataOutputStream() {
            return dos;
        }

        /**
         * Ends the read loop, closes the socket and drops the client from the maps, the latches
         * and ServerData.
         */
        public void exceptionCaught(final NetworkProtocolException e) {
            alive = false;
            try {
                socket.close();
            } catch (final IOException e1) {
                Logger.exception(e1);
            }
            dropClient(clientId);
        }
    }

    /**
     * Synchronized on the Server, like broadcastCommand, so a broadcast never iterates clients
     * while this removes an entry.
     */
    private synchronized void dropClient(final ClientId clientId) {
        // Clients that never sent player settings have no entry in serverData. They are only taken
        // out of the maps, and out of the latches if they were counted there.
        final boolean registered = serverData.isRegisteredClient(clientId);
        // Read before removeClient erases them; an unknown client gives an empty array.
        final String[] playerNames = serverData.getClientPlayers(clientId);
        unregisteredClients.remove(clientId); // Dropped before 'clientRegistered' was called.
        // Dropped after 'clientRegistered' was called: it was counted in the latches.
        final boolean counted = clients.remove(clientId) != null;
        // A counted client that leaves will never reach the latches, so one count on each lets the
        // rest pass. Example: three clients start a round with latches of 3; one drops, and the
        // other two arrivals release both latches.
        synchronized (LOCK) {
            if (synchronizing && counted) {
                preSynchronizer.countDown();
                postSynchronizer.countDown();
            }
        }
        if (!registered) {
            return;
        }
        // Removing the client reports the shortened roster through the commander into
        // allServerSettings.
        serverData.removeClient(clientId);
        for (final SocketHandler socketHandler : clients.values()) {
            // Only clients whose match state is active learn which player names left.
            if (socketHandler.stateManager.getMatchState().isActiveState()) {
                try {
                    socketHandler.sendCommand(new ClientDroppedCommand(playerNames));
                } catch (final NetworkProtocolException e) {
                    socketHandler.stop();
                    Logger.exception(e);
                }
            }
        }
    }

    /**
     * Synchronized like dropClient, which removes a dropped client from the map iterated here, for
     * example while the game runner broadcasts round updates.
     */
    public synchronized void broadcastCommand(final Command command) {
        if (!clients.isEmpty()) {
            Logger.detail("Broadcasting command " + command + " to " + clients.size() + " clients");
            // A failed send stops that handler and moves on, so the other clients still get the
            // command.
            for (final SocketHandler socketHandler : clients.values()) {
                try {
                    socketHandler.sendCommand(command);
                } catch (final NetworkProtocolException e) {
                    socketHandler.stop();
                    Logger.exception(e);
                }
            }
        }
    }

    /**
     * Copies ServerData's player records into the model type in the order given, which is sorted
     * by player name, and passes them to allServerSettings.
     */
    private class ServerCommanderImpl implements ServerCommander {
        public void playerSettingsChanged(final ServerData.PlayerInfo[] playerInfos) {
            final int playerCount = playerInfos.length;
            final PlayerInfo[] newPlayers = new PlayerInfo[playerCount];
            for (int i = 0; i < playerCount; i++) {
                final ServerData.PlayerInfo playerInfo = playerInfos[i];
                newPlayers[i] = new PlayerInfo(playerInfo.getName(), playerInfo.getColor(), playerInfo.getAiController(), playerInfo.isAiPlayer());
            }
            allServerSettings.setPlayers(newPlayers);
        }
    }

    /**
     * One per handler; every call from its state manager acts for that handler's ClientId.
     */
    private class ServerCommunicatorImpl implements ServerCommunicator {
        private final ClientId clientId;

        public ServerCommunicatorImpl(final ClientId clientId) {
            this.clientId = clientId;
        }

        /**
         * Queued onto the command thread instead of running on the reader thread.
         * ensureValidPlayerSettings edits both arrays in place, so the stored settings are the
         * adjusted ones. The reply goes back only when a name or color was changed, so the client
         * learns what it was given.
         */
        @Override
        public void playerSettingsChanged(final int playerCount, final String[] playerNames, final ColorRGB[] playerColors) {
            commandQueue.addTask(new Runnable() {
                public void run() {
                    Logger.info("Client " + clientId + " registered with " + playerCount + " players");
                    final boolean changedPlayerSettings = serverData.ensureValidPlayerSettings(clientId, playerNames, playerColors);
                    serverData.setPlayerSettings(clientId, playerNames, playerColors);
                    if (changedPlayerSettings) {
                        final SocketHandler socketHandler = clients.get(clientId);
                        try {
                            socketHandler.sendCommand(new PlayerSettingsCommandReply(playerCount, playerNames, playerColors));
                        } catch (final NetworkProtocolException e) {
                            socketHandler.stop();
                            Logger.exception(e);
                        }
                    }
                }
            });
        }

        @Override
        public void synchronize(final Object key) {
            synchronize(key, null);
        }

        /**
         * Every registered client's thread calls this. The first arrival creates both latches,
         * sized to the clients present. Each caller counts down pre and waits until all have
         * arrived; then only the first runs sharedCommand while the others wait at post. Example
         * with clients A and B: A creates latches of 2; both pass pre; B counts post to 1 and
         * waits; A runs the command, then counts post to 0 and both go on.
         */
        @Override
        public void synchronize(final Object key, final Runnable sharedCommand) {
            Logger.info("Synchronizing...");
            boolean first = false;
            final CountDownLatch pre;
            final CountDownLatch post;
            synchronized (LOCK) {
                if (!synchronizing) {
                    synchronizing = true;
                    first = true;
                    preSynchronizer = new CountDownLatch(clients.size());
                    postSynchronizer = new CountDownLatch(clients.size());
                }
                // Kept for this call: a caller released from post may already start the next
                // synchronize and replace the fields before this one waits on post.
                pre = preSynchronizer;
                post = postSynchronizer;
            }
            try {
                pre.countDown();
                pre.await();
                if (first) {
                    Logger.info("Synchronized " + clients.size() + " clients");
                    if (sharedCommand != null) {
                        sharedCommand.run();
                    }
                    // Cleared before post is counted down, so the next synchronize call makes
                    // fresh latches.
                    synchronizing = false;
                }
                post.countDown();
                post.await();
            } catch (final InterruptedException e) {
                Logger.exception(e);
            }
        }

        @Override
        public SharedContext getSharedContext() {
            return sharedContext;
        }

        /**
         * Moves the handler into clients, which puts it in broadcasts and in later latch counts.
         * It then sends the current basic, player and level settings so the new client has the
         * whole lobby state.
         */
        @Override
        public void clientRegistered() {
            final SocketHandler socketHandler = unregisteredClients.remove(clientId);
            assert (socketHandler != null);
            clients.put(clientId, socketHandler);
            try {
                socketHandler.sendCommand(createAllBasicSettingsCommand(allServerSettings.getBasicSettings().getPlayingTime(),
                        allServerSettings.getBasicSettings().getAiPlayers(), allServerSettings.getBasicSettings().isBonusItems()));
                socketHandler.sendCommand(createAllPlayerSettingsCommand(allServerSettings.getPlayers()));
                socketHandler.sendCommand(createAllLevelSettingsCommand(allServerSettings.getLevels()));
            } catch (final NetworkProtocolException e) {
                socketHandler.stop();
                Logger.exception(e);
            }
        }

        @Override
        public void messageReceived(final String message) {
            // The message carries the client's first player name as its sender, and it goes to all
            // registered clients.
            final String clientName = serverData.getClientPlayers(clientId)[0];
            broadcastCommand(new ServerSendMessageCommand(clientName, message));
        }

        @Override
        public String[] getClientPlayers() {
            // Returns an empty array for a client that has not yet sent player settings.
            return serverData.getClientPlayers(clientId);
        }
    }
}
