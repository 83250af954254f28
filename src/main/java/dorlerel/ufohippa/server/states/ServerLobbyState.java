/*
 * Lobby stage of one client connection. It forwards the client's player settings and chat messages
 * to the server communicator. It switches to the match state when the client replies to a
 * start-game request.
 */
package dorlerel.ufohippa.server.states;

import dorlerel.ufohippa.network.CommandHandler;
import dorlerel.ufohippa.network.CommandState;
import dorlerel.ufohippa.network.State;
import dorlerel.ufohippa.network.commands.lobby.ClientSendMessageCommand;
import dorlerel.ufohippa.network.commands.lobby.PlayerSettingsCommand;
import dorlerel.ufohippa.network.commands.lobby.StartGameReplyCommand;
import dorlerel.ufohippa.server.ServerCommunicator;

public class ServerLobbyState extends CommandState {
    private ServerCommunicator serverCommunicator;
    private State matchState;

    /**
     * Returns null after forwarding, unlike startGameReplyHandler, which returns a state to move
     * to.
     */
    private final CommandHandler playerSettingsHandler = new PlayerSettingsCommand.Handler() {
        @Override
        public State process(PlayerSettingsCommand payload) {
            serverCommunicator.playerSettingsChanged(payload.getPlayerCount(),
                    payload.getPlayerNames(), payload.getPlayerColors());
            return null;
        }
    };

    private final CommandHandler sendMessageHandler = new ClientSendMessageCommand.Handler() {
        @Override
        public State process(ClientSendMessageCommand payload) {
            serverCommunicator.messageReceived(payload.getMessage());
            return null;
        }
    };

    /**
     * Returning matchState hands this connection to the match state machine once the client
     * acknowledges the start.
     */
    private final CommandHandler startGameReplyHandler = new StartGameReplyCommand.Handler() {
        @Override
        public State process(StartGameReplyCommand payload) {
            return matchState;
        }
    };

    public ServerLobbyState(ServerCommunicator serverCommunicator, State matchState) {
        super("Lobby");
        this.serverCommunicator = serverCommunicator;
        this.matchState = matchState;
        registerHandlers(playerSettingsHandler, sendMessageHandler, startGameReplyHandler);
    }
}
