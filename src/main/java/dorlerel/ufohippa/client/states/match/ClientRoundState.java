/*
 * Runs the client side of one round: it answers the server's start, update, end and drop commands
 * and forwards local key presses to the server. A start command builds one Ufo per player, a
 * ClientRound and a ClientGameRunner. Update commands then overwrite ufo state, add bullets and
 * hits, and play sounds. An end command stops the runner and hands over to the results state. The
 * runner and the handlers share the round and the ufos, so handlers change the running round while
 * holding gameLock. The start handler reads the match and the playing time, so setMatch and
 * setPlayingTime need to run before it.
 */
package dorlerel.ufohippa.client.states.match;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import dorlerel.ufohippa.client.InputListener;
import dorlerel.ufohippa.client.Match;
import dorlerel.ufohippa.client.levels.LevelManager;
import dorlerel.ufohippa.client.sound.SoundManager;
import dorlerel.ufohippa.game.InputStatus;
import dorlerel.ufohippa.game.PlayerInputAction;
import dorlerel.ufohippa.game.level.Level;
import dorlerel.ufohippa.game.ufo.Bullet;
import dorlerel.ufohippa.game.ufo.Ufo;
import dorlerel.ufohippa.game.util.Vector2;
import dorlerel.ufohippa.network.CommandHandler;
import dorlerel.ufohippa.network.CommandState;
import dorlerel.ufohippa.network.State;
import dorlerel.ufohippa.network.commands.match.ClientDroppedCommand;
import dorlerel.ufohippa.network.commands.match.EndRoundCommand;
import dorlerel.ufohippa.network.commands.match.EndRoundReplyCommand;
import dorlerel.ufohippa.network.commands.match.KeyUpdateCommand;
import dorlerel.ufohippa.network.commands.match.RoundUpdateCommand;
import dorlerel.ufohippa.network.commands.match.StartRoundCommand;
import dorlerel.ufohippa.network.commands.match.StartRoundReplyCommand;
import dorlerel.ufohippa.server.UpdateInfo;

public class ClientRoundState extends CommandState implements InputListener {
    private final SoundManager soundManager;
    private final ClientResultsState nextState;
    /**
     * Lock shared with each ClientGameRunner, and held by the handlers while they change the
     * running round or the match.
     */
    private final Object gameLock;

    /**
     * Maps each player name to that player's ufo for the current round; rebuilt by every start
     * command and used to resolve the names in later commands.
     */
    private Map<String, Ufo> playerUfos;
    private Match match;
    private ClientRound currentRound;
    /**
     * Playing time handed to each new ClientRound; set through setPlayingTime.
     */
    private int playingTime;
    private ClientGameRunner gameRunner;

    private final CommandHandler startRoundHandler = new StartRoundCommand.Handler() {
        @Override
        public State process(StartRoundCommand cmd) {
            // Acknowledges the start to the server before the round is set up.
            sendCommand(new StartRoundReplyCommand());

            int roundNumber = cmd.getRoundNumber();
            // The round number indexes the match's level array directly, so round 0 plays the
            // first level.
            Level level = match.getLevels()[roundNumber];

            Vector2[] startingPositions = cmd.getStartingPositions();

            List<Ufo> ufos = new ArrayList<>();
            playerUfos = new HashMap<>();

            // The server hands the positions out in its player order: the players' index order,
            // less the players who have dropped out.
            List<Player> players = new ArrayList<>(match.getPlayers().values());
            Collections.sort(players, new Comparator<Player>() {
                @Override
                public int compare(Player o1, Player o2) {
                    return Integer.compare(o1.getIndex(), o2.getIndex());
                }
            });
            for (Player player : players) {
                // ufos.size() is the count placed so far, so the i-th player in index order takes
                // the i-th position: with indexes 0, 2 and 3 left, they get positions 0, 1 and 2.
                Ufo ufo = new Ufo(player.getName(), startingPositions[ufos.size()], false);
                ufo.setSkin(player.getSkin());
                ufos.add(ufo);
                playerUfos.put(player.getName(), ufo);
            }

            currentRound = new ClientRound(soundManager, level, ufos, playingTime);
            // Marks as tagged the ufo that the server named in the start command.
            currentRound.setTagUfo(playerUfos.get(cmd.getStartTag()));

            // The runner is created and started only after the round has its ufos and tag, and it
            // is handed the same lock.
            gameRunner = new ClientGameRunner(currentRound, gameLock);
            gameRunner.start();

            // The runner is already running here, so the match is given the round under the lock.
            synchronized (gameLock) {
                match.startRound(currentRound, roundNumber);
            }

            SoundManager.MusicType musicType;

            // Levels that LevelManager reports as old get the OLD music; all others get NEW.
            if (LevelManager.isOldLevel(level.getDescriptor())) {
                musicType = SoundManager.MusicType.OLD;
            } else {
                musicType = SoundManager.MusicType.NEW;
            }

            soundManager.playGameMusic(musicType);

            return null;
        }
    };

    private final CommandHandler roundUpdateHandler = new RoundUpdateCommand.Handler() {
        @Override
        public State process(RoundUpdateCommand cmd) {
            // The whole update is applied under the lock, so the runner sees it as one step; the
            // inner synchronized blocks re-enter the same lock.
            synchronized (gameLock) {
                for (RoundUpdateCommand.PlayerData playerData : cmd.getPlayerDatas()) {
                    Ufo ufo = playerUfos.get(playerData.getName());

                    // Server state overwrites the local position and velocity instead of being
                    // merged with it.
                    ufo.setPosition(playerData.getPosition());
                    ufo.setVelocity(playerData.getVelocity());

                    boolean[] controls = playerData.getControls();
                    // The i-th flag sets the i-th Ufo.Control, so the server's flag order has to
                    // follow that enum's declaration order.
                    for (int i = 0; i < controls.length; i++) {
                        ufo.setControlState(Ufo.Control.values()[i], controls[i]);
                    }
                }

                for (RoundUpdateCommand.UfoCollision ufoCollision : cmd.getUfoCollisions()) {
                    Ufo ufo1 = playerUfos.get(ufoCollision.getPlayer1Name());
                    Ufo ufo2 = playerUfos.get(ufoCollision.getPlayer2Name());
                    String newTagName = ufoCollision.getNewTagName();

                    synchronized (gameLock) {
                        // A null new tag name leaves the tag where it is.
                        if (newTagName != null) {
                            currentRound.setTagUfo(playerUfos.get(newTagName));
                        }
                    }

                    float strength = ufoCollision.getStrength();

                    // Only collisions with strength above 0.002 play a sound; weaker ones still
                    // pass through the tag handling above.
                    if (strength > 0.002f) {
                        soundManager.playEffectUfoCollision();
                    }
                }

                for (RoundUpdateCommand.BulletShootData bulletShootData : cmd.getShootDatas()) {
                    Ufo ufo = playerUfos.get(bulletShootData.getPlayerName());

                    // The bullet takes the colour of the ufo that shot it and is stored under the
                    // server's bullet id, so later hits can find it.
                    Bullet bullet = new Bullet(bulletShootData.getBounceProbability(),
                            bulletShootData.getPosition(), bulletShootData.getVelocity(),
                            ufo.getBulletColor());

                    synchronized (gameLock) {
                        currentRound.addBullet(bulletShootData.getBulletId(), bullet);
                    }

                    soundManager.playEffectShoot();
                }

                for (RoundUpdateCommand.BulletHit bulletHit : cmd.getBulletHits()) {
                    int id = bulletHit.getBulletId();
                    String playerName = bulletHit.getPlayerName();

                    // A hit with a player name struck that ufo and plays a sound; without a name
                    // the bullet struck a wall and no sound plays.
                    if (playerName != null) {
                        Ufo ufo = playerUfos.get(playerName);
                        synchronized (gameLock) {
                            currentRound.bulletHitUfo(id, ufo);
                        }
                        soundManager.playEffectBulletHit();
                    } else {
                        currentRound.bulletHitWall(id);
                    }
                }

                for (UpdateInfo.SoundEffect soundEffect : cmd.getSoundEffects()) {
                    // Only teleport and wall collision sounds are played; any other effect is
                    // ignored.
                    switch (soundEffect) {
                        case TELEPORT:
                            soundManager.playEffectTeleport();
                            break;
                        case WALL_COLLISION:
                            soundManager.playEffectWallCollision();
                            break;
                        default:
                            break;
                    }
                }

                // Called once, after every part of the update has been applied.
                currentRound.serverSynchronized();
            }

            return null;
        }
    };

    private final CommandHandler endRoundHandler = new EndRoundCommand.Handler() {
        @Override
        public State process(EndRoundCommand cmd) {
            // Releases every control on every ufo, so none keeps moving on stale input after the
            // round ends.
            for (Ufo ufo : playerUfos.values()) {
                for (Ufo.Control control : Ufo.Control.values()) {
                    ufo.setControlState(control, false);
                }
            }

            soundManager.stopMusic(true);

            // The runner is stopped before the server is told that the end was received.
            gameRunner.stop();

            sendCommand(new EndRoundReplyCommand());

            // Unlike the other handlers, which return null, this one returns the results state.
            return nextState;
        }
    };

    private final CommandHandler dropHandler = new ClientDroppedCommand.Handler() {
        @Override
        public State process(ClientDroppedCommand cmd) {
            // dropPlayers receives the whole name list on every pass, so it runs once per dropped
            // name. The game runner updates the round under gameLock.
            synchronized (gameLock) {
                // Names are removed from the match as well as from the round, so they are left out
                // of the player sort in a later start command.
                for (String playerName : cmd.getPlayerNames()) {
                    match.getPlayers().remove(playerName);
                    currentRound.dropPlayers(cmd.getPlayerNames());
                }
            }

            return null;
        }
    };

    public ClientRoundState(SoundManager soundManager, ClientResultsState nextState,
            Object gameLock) {
        super("Round");

        this.soundManager = soundManager;
        this.nextState = nextState;
        this.gameLock = gameLock;

        registerHandlers(startRoundHandler, roundUpdateHandler, endRoundHandler, dropHandler);
    }

    public void setMatch(Match match) {
        this.match = match;
        // The results state is given the same match.
        nextState.setMatch(match);
    }

    @Override
    public void setInputActionState(PlayerInputAction action, boolean pressed) {
        // Keys are sent only while this state is active and a round has been started; each change
        // goes out as a one-element KeyUpdateCommand.
        if (isActiveState() && currentRound != null) {
            sendCommand(new KeyUpdateCommand(new InputStatus[]{new InputStatus(action, pressed)}));
        }
    }

    @Override
    public void continuePressed() {
        // Do nothing.
    }

    /**
     * Takes effect from the next start command, which passes it to the new ClientRound.
     */
    public void setPlayingTime(int playingTime) {
        this.playingTime = playingTime;
    }
}
