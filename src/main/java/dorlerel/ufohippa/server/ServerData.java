/*
 * Holds the player roster. players maps each name to its record, sorted by name, and clientPlayers
 * maps each controller (a client, or the single AI key) to the names it owns. A change to a
 * controller's names replaces all of its old entries and then reports the full sorted list to the
 * commander. ensureValidPlayerSettings is run before setPlayerSettings and edits the given arrays
 * in place so the new names and colors don't clash with those of other controllers.
 */
package dorlerel.ufohippa.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import dorlerel.ufohippa.game.ai.AIController;
import dorlerel.ufohippa.game.util.ColorRGB;

public class ServerData {
    /**
     * A TreeMap, so values() yields records in name order, and the commander receives them that
     * way.
     */
    private final Map<String, PlayerInfo> players;
    private final Map<ControllerId, String[]> clientPlayers;
    private final ServerCommander commander;
    /**
     * Single key under which all AI players are stored.
     */
    private final static ControllerId AI = new ControllerId() {};
    
    public ServerData(final ServerCommander commander) {
        this.players = new TreeMap<String, PlayerInfo>();
        this.clientPlayers = new HashMap<ControllerId, String[]>();
        this.commander = commander;
        // The AI key exists from the start with no names, so getAIPlayers gives an empty array
        // before any AI settings are made.
        this.clientPlayers.put(AI, new String[0]);
    }

    public void setPlayerSettings(final ControllerId controllerId,
            final String[] playerNames, final ColorRGB[] playerColors) {
        setPlayerSettings(controllerId, playerNames, playerColors, null);
    }
    
    public void setAIPlayersSettings(final String[] playerNames, final ColorRGB[] playerColors, final AIController[] controllers) {
        setPlayerSettings(AI, playerNames, playerColors, controllers);
    }

    /**
     * Earlier names for the controller are removed first, so a second call replaces its players
     * rather than adding to them.
     */
    private void setPlayerSettings(final ControllerId controllerId,
            final String[] playerNames, final ColorRGB[] playerColors, final AIController[] controllers) {
        if (clientPlayers.containsKey(controllerId)) {
            for (final String playerName : clientPlayers.get(controllerId)) {
                players.remove(playerName);
            }
            clientPlayers.remove(controllerId);
        }
        clientPlayers.put(controllerId, playerNames);
        for (int i = 0; i < playerNames.length; i++) {
            // Human clients pass no controllers, so their records report isAiPlayer as false;
            // otherwise the controllers array must be at least as long as playerNames.
            final AIController controller = controllers == null ? null : controllers[i];
            players.put(playerNames[i], new PlayerInfo(controllerId, playerNames[i], playerColors[i], controller));
        }
        commander.playerSettingsChanged(players.values().toArray(new PlayerInfo[players.size()]));
    }

    /**
     * An unknown controller gives an empty array rather than null; dropClient relies on this.
     */
    public String[] getClientPlayers(final ControllerId controllerId) {
        String[] players = clientPlayers.get(controllerId);
        if (players == null) {
            players = new String[0];
        }
        return players;
    }

    public boolean isRegisteredClient(final ControllerId controllerId) {
        return clientPlayers.containsKey(controllerId);
    }

    /**
     * The controller must be registered: for an unknown one, playerNames is null and the loop
     * throws NullPointerException, which is why dropClient checks isRegisteredClient first.
     */
    public void removeClient(final ControllerId controllerId) {
        final String[] playerNames = clientPlayers.get(controllerId);
        clientPlayers.remove(controllerId);
        for (final String playerName : playerNames) {
            players.remove(playerName);
        }
        commander.playerSettingsChanged(players.values().toArray(new PlayerInfo[players.size()]));
    }
    
    public String[] getAIPlayers() {
        return getClientPlayers(AI);
    }
    
    /**
     * Returns true if any name or color was changed. Names and colors of every other controller,
     * the AI ones included, are reserved; the controller is matched by identity.
     */
    public boolean ensureValidPlayerSettings(final ControllerId clientId, final String[] playerNames, final ColorRGB[] playerColors) {
        boolean changed = false;
        final Set<String> reservedNames = new HashSet<String>();
        final Set<ColorRGB> reservedColors = new HashSet<ColorRGB>();
        for (final Map.Entry<ControllerId, String[]> entry : clientPlayers.entrySet()) {
            if (entry.getKey() != clientId) {
                final String[] clientPlayerNames = entry.getValue();
                reservedNames.addAll(Arrays.asList(clientPlayerNames));
                for (final String playerName : clientPlayerNames) {
                    final PlayerInfo playerInfo = players.get(playerName);
                    // Relies on every name listed in clientPlayers having a record in players.
                    reservedColors.add(playerInfo.getColor());
                }
            }
        }
        // A taken name gets " 2", " 3" and so on. Example: with "Bob" and "Bob 2" reserved, "Bob"
        // becomes "Bob 3". Each chosen name is reserved too, so two "Bob" entries in one request
        // become "Bob" and "Bob 2".
        for (int i = 0; i < playerNames.length; i++) {
            final String playerName = playerNames[i];
            String testName = playerName;
            int duplicateIteration = 1;
            while (reservedNames.contains(testName)) {
                duplicateIteration++;
                testName = playerName + " " + duplicateIteration;
                changed = true;
            }
            playerNames[i] = testName;
            reservedNames.add(testName);
        }
        ColorRGB[] defaultColors = new ColorRGB[] {
                ColorRGB.BLUE, ColorRGB.CYAN, ColorRGB.GREEN, ColorRGB.YELLOW, ColorRGB.PINK, ColorRGB.RED};
        List<ColorRGB> moreColors = new ArrayList<ColorRGB>();
        // Candidates are the six defaults plus half-and-half blends of each ordered pair, leaving
        // out blends whose red, green and blue are all equal.
        for (int i = 0; i < defaultColors.length; i++) {
            for (int j = 0; j < defaultColors.length; j++) {
                if (i != j) {
                    ColorRGB newColor = defaultColors[i].blend(defaultColors[j], 0.5f);
                    if (newColor.getRed() != newColor.getGreen() || newColor.getRed() != newColor.getBlue()) {
                        moreColors.add(newColor);
                    }
                }
            }
        }
        // Shuffled defaults are tried before the shuffled blends.
        final List<ColorRGB> allColors = new ArrayList<ColorRGB>(Arrays.asList(defaultColors));
        Collections.shuffle(allColors);
        Collections.shuffle(moreColors);
        allColors.addAll(moreColors);
        // A color is kept once no reserved color is closer than 0.3 by distanceTo; otherwise the
        // next candidate is tried. If every candidate is too near, the last one in the list is
        // kept. Each chosen color is reserved for the players that follow.
        for (int i = 0; i < playerColors.length; i++) {
            ColorRGB testColor = playerColors[i];
            for (final ColorRGB possibleColor : allColors) {
                boolean tooNear = false;
                for (final ColorRGB reservedColor : reservedColors) {
                    if (reservedColor.distanceTo(testColor) < 0.3f) {
                        tooNear = true;
                        break;
                    }
                }
                if (!tooNear) {
                    break;
                }
                changed = true;
                testColor = possibleColor;
            }
            playerColors[i] = testColor;
            reservedColors.add(testColor);
        }
        return changed;
    }

    /**
     * One player's record; only ServerData can create it, and a non-null AI controller marks an AI
     * player.
     */
    public static class PlayerInfo {
        private ControllerId controllerId;
        private final String name;
        private final ColorRGB color;
        private final AIController aiController;

        private PlayerInfo(final ControllerId controllerId, final String name, final ColorRGB color) {
            this(controllerId, name, color, null);
        }

        private PlayerInfo(final ControllerId controllerId, final String name, final ColorRGB color, final AIController aiController) {
            this.name = name;
            this.color = color;
            this.controllerId = controllerId;
            this.aiController = aiController;
        }

        public String getName() {
            return name;
        }

        public ColorRGB getColor() {
            return color;
        }

        public AIController getAiController() {
            return aiController;
        }

        public boolean isAiPlayer() {
            return aiController != null;
        }
    }
}
