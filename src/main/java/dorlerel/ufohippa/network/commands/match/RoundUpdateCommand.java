/*
 * Packs one snapshot from an UpdateInfo into five count-prefixed sections in a fixed order: player
 * states, ufo collisions, bullet shots, bullet hits and sound effects. Each nested data class
 * writes and reads its own fields. The Handler reads the sections in the same order and feeds each
 * item into a new UpdateInfo, which the constructor then unpacks into the command's lists.
 */
package dorlerel.ufohippa.network.commands.match;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;

import dorlerel.ufohippa.game.ufo.Ufo;
import dorlerel.ufohippa.game.util.Vector2;
import dorlerel.ufohippa.network.Command;
import dorlerel.ufohippa.network.CommandHandler;
import dorlerel.ufohippa.network.commands.CommandIDs;
import dorlerel.ufohippa.network.commands.UtilIO;
import dorlerel.ufohippa.server.UpdateInfo;

/**
 * Server -> Game -> Player:
 * 
 * Used to inform the players in the game about the state of the game:
 * player positions and controls, ufo collisions, shot bullets, bullet hits
 * and sound effects.
 */

public class RoundUpdateCommand extends Command {
	
	private static final int ID = CommandIDs.ROUND_UPDATE;
	
	private final List<PlayerData> playerDatas;
	private final List<BulletShootData> shootDatas;
	private final List<UfoCollision> ufoCollisions;
	private final List<BulletHit> bulletHits;
	private final List<UpdateInfo.SoundEffect> soundEffects;
	
	/**
	 * The command holds whatever lists the getters of updateInfo return; this is also how the
	 * Handler's rebuilt UpdateInfo becomes a command.
	 */
	public RoundUpdateCommand(final UpdateInfo updateInfo) {
		this.playerDatas = updateInfo.getPlayerDatas();
		this.shootDatas = updateInfo.getShootDatas();
		this.ufoCollisions = updateInfo.getUfoCollisions();
		this.bulletHits = updateInfo.getBulletHits();
		this.soundEffects = updateInfo.getSoundEffects();
	}

	@Override
	public int getId() {
		return ID;
	}

	@Override
	public void serialize(DataOutputStream dos) throws IOException {
		
		// Each section starts with an int count so the reader knows how many items to decode; an
		// empty list writes only 0.
		dos.writeInt(playerDatas.size());
		
		for (final PlayerData playerData : playerDatas) {
			playerData.serialize(dos);
		}
		
		// Collisions are written before shots, even though shootDatas is declared first; the
		// Handler must read them in this written order.
		dos.writeInt(ufoCollisions.size());
		
		for (final UfoCollision ufoCollision : ufoCollisions) {
			ufoCollision.serialize(dos);
		}
		
		dos.writeInt(shootDatas.size());
		
		for (final BulletShootData shootData : shootDatas) {
			shootData.serialize(dos);
		}
		
		dos.writeInt(bulletHits.size());
		
		for (final BulletHit bulletHit : bulletHits) {
			bulletHit.serialize(dos);
		}
		
		dos.writeInt(soundEffects.size());
		
		for (final UpdateInfo.SoundEffect soundEffect : soundEffects) {
			// Each sound effect is sent as its enum ordinal, so sender and receiver need the same
			// constant order in UpdateInfo.SoundEffect.
			dos.writeInt(soundEffect.ordinal());
		}
		
	}
	
	/**
	 * Exposes the player data as an Iterable, while the last three getters return the List itself.
	 */
	public Iterable<PlayerData> getPlayerDatas() {
		return playerDatas;
	}
	
	public Iterable<BulletShootData> getShootDatas() {
		return shootDatas;
	}
	
	public List<UfoCollision> getUfoCollisions() {
		return ufoCollisions;
	}
	
	public List<BulletHit> getBulletHits() {
		return bulletHits;
	}
	
	public List<UpdateInfo.SoundEffect> getSoundEffects() {
		return soundEffects;
	}
	
	public static abstract class Handler extends CommandHandler<RoundUpdateCommand> {

		@Override
		public int getId() {
			return ID;
		}

		@Override
		public RoundUpdateCommand deserialize(DataInputStream dis)
				throws IOException {
			
			// Items are added through UpdateInfo's own methods, and the constructor then reads the
			// five lists back out of it.
			final UpdateInfo updateInfo = new UpdateInfo();
			
			// A negative count leaves the section empty, because the loop body never runs.
			final int playerCount = dis.readInt();

			for (int i = 0; i < playerCount; i++) {
				updateInfo.addPlayerData(new PlayerData(dis));
			}
			
			final int ufoCollisionCount = dis.readInt();
			
			for (int i = 0; i < ufoCollisionCount; i++) {
				updateInfo.ufosCollided(new UfoCollision(dis));
			}
			
			final int shootCount = dis.readInt();

			for (int i = 0; i < shootCount; i++) {
				updateInfo.bulletShot(new BulletShootData(dis));
			}
			
			final int bulletHitCount = dis.readInt();
			
			for (int i = 0; i < bulletHitCount; i++) {
				updateInfo.bulletHit(new BulletHit(dis));
			}
			
			final int soundEffectCount = dis.readInt();

			for (int i = 0; i < soundEffectCount; i++) {
				// The int is used as an index into SoundEffect.values(): 0 gives the first
				// declared constant, and a value outside the array's range throws
				// ArrayIndexOutOfBoundsException.
				updateInfo.addSoundEffect(UpdateInfo.SoundEffect.values()[dis.readInt()]);
			}
			
			return new RoundUpdateCommand(updateInfo);
			
		}
		
	}
	
	/**
	 * One player's ufo state, written in the order name, position, velocity, then one flag for
	 * each Ufo.Control value.
	 */
	public static class PlayerData {
		
		/** Number of controls each ufo has. */
		private static final int CONTROL_COUNT = Ufo.Control.values().length;
		
		/** Name of the player. */
		private final String name;
		
		/** Position of the ufo. */
		private final Vector2 position;
		
		/** Velocity of the ufo. */
		private final Vector2 velocity;
		
		/** Controls of the UFO. */
		private final boolean[] controls;
		
		public PlayerData(final String name, final Vector2 position, final Vector2 velocity, final boolean[] controls) {
			this.name = name;
			this.position = position;
			this.velocity = velocity;
			this.controls = controls;
		}

		/**
		 * Reads exactly CONTROL_COUNT flags, because the number of flags is not sent; both ends
		 * need the same number of Ufo.Control values.
		 */
		public PlayerData(final DataInputStream dis) throws IOException {
			this.name = dis.readUTF();
			this.position = UtilIO.readVector2(dis);
			this.velocity = UtilIO.readVector2(dis);
			this.controls = new boolean[CONTROL_COUNT];
			for (int i = 0; i < CONTROL_COUNT; i++) {
				controls[i] = dis.readBoolean();
			}
		}
		
		public void serialize(DataOutputStream dos) throws IOException {
			dos.writeUTF(name);
			UtilIO.writeVector2(dos, position);
			UtilIO.writeVector2(dos, velocity);
			// The reader takes a fixed number of flags, so a longer or shorter array would shift
			// every later field; the check only runs when assertions are enabled.
			assert controls.length == CONTROL_COUNT;
			for (final boolean control : controls) {
				dos.writeBoolean(control);
			}
		}

		public String getName() {
			return name;
		}

		public Vector2 getPosition() {
			return position;
		}

		public Vector2 getVelocity() {
			return velocity;
		}

		public boolean[] getControls() {
			return controls;
		}
		
		@Override
		public String toString() {
			// The flags are built into "{true, false, ...}" here, because joining the array to a
			// string directly would print only its type and hash.
			final StringBuilder sb = new StringBuilder("{");
			for (int i = 0; i < controls.length; i++) {
				if (i != 0) {
					sb.append(", ");
				}
				sb.append(controls[i]);
			}
			sb.append('}');
			return "PlayerData{" +
					"name='" + name + '\'' +
					", position=" + position +
					", velocity=" + velocity +
					", controls=" + sb.toString() +
					'}';
		}
		
	}
	
	/**
	 * A bullet fired during the update: its id, the shooter's name, the bounce chance, and the
	 * start position and velocity.
	 */
	public static class BulletShootData {
		
		/** The ID of the bullet that is shot. */
		private final int bulletId;
		
		/** The name of the player that shot the bullet. */
		private final String playerName;
		
		/** The probability of the bullet bouncing between [0-1]. */
		private final float bounceProbability;
		
		/**
		 * Both vectors are written and read with UtilIO's Vector2 helpers.
		 */
		private final Vector2 position;
		private final Vector2 velocity;
		
		public BulletShootData(
				final int bulletId,
				final String playerName,
				final float bounceProbability,
				final Vector2 position,
				final Vector2 velocity) {
			this.bulletId = bulletId;
			this.playerName = playerName;
			this.bounceProbability = bounceProbability;
			this.position = position;
			this.velocity = velocity;
		}
		
		/**
		 * Reads bounceProbability before playerName, which follows serialize's order rather than
		 * the order of the fields or of the constructor's arguments.
		 */
		public BulletShootData(final DataInputStream dis) throws IOException {
			this.bulletId = dis.readInt();
			this.bounceProbability = dis.readFloat();
			this.playerName = dis.readUTF();
			this.position = UtilIO.readVector2(dis);
			this.velocity = UtilIO.readVector2(dis);
		}
		
		public String getPlayerName() {
			return playerName;
		}
		
		public float getBounceProbability() {
			return bounceProbability;
		}
		
		public int getBulletId() {
			return bulletId;
		}

		public Vector2 getPosition() {
			return position;
		}

		public Vector2 getVelocity() {
			return velocity;
		}
		
		@Override
		public String toString() {
			return (
				"BulletShootData{" +
					"bulletId=" + bulletId +
					", playerName='" + playerName + '\'' +
					", bounceProbability=" + bounceProbability +
					", position=" + position +
					", velocity=" + velocity +
				'}'
			);
		}

		/**
		 * Wire order is id, bounce probability, shooter name, position, velocity; the stream
		 * constructor above must keep the same order.
		 */
		public void serialize(DataOutputStream dos) throws IOException {
			dos.writeInt(bulletId);
			dos.writeFloat(bounceProbability);
			dos.writeUTF(playerName);
			UtilIO.writeVector2(dos, position);
			UtilIO.writeVector2(dos, velocity);
		}
		
	}
	
	/**
	 * A collision between two players' ufos, with the player who became tagged, if anyone did, and
	 * the collision strength.
	 */
	public static class UfoCollision {
		
		/** Names of the players collided. */
		private final String player1Name;	
		private final String player2Name;
		
		/**
		 * The name of the player who got tagged. Null if no one got tagged.
		 * Sent as an empty string when null.
		 */
		private final String newTagName;
		
		/** The strength of the collision. */
		private final float strength;
		
		public UfoCollision(
				final String player1Name,
				final String player2Name,
				final String newTagName,
				final float strength) {
			this.player1Name = player1Name;
			this.player2Name = player2Name;
			this.newTagName = newTagName;
			this.strength = strength;
		}
		
		public UfoCollision(final DataInputStream dis) throws IOException {
			this.player1Name = dis.readUTF();
			this.player2Name = dis.readUTF();
			String newTagName = dis.readUTF();
			// An empty string read here becomes null again, which undoes the substitution made in
			// serialize.
			if (newTagName.length() == 0) {
				newTagName = null;
			}
			this.newTagName = newTagName;
			this.strength = dis.readFloat();
		}

		public String getPlayer1Name() {
			return this.player1Name;
		}
		
		public String getPlayer2Name() {
			return this.player2Name;
		}
		
		public String getNewTagName() {
			return this.newTagName;
		}
		
		public float getStrength() {
			return this.strength;
		}
		
		@Override
		public String toString() {
			// strength is not included in this text.
			return (
				"UfoCollision{" +
					"player1Name='" + player1Name + '\'' +
					", player2Name='" + player2Name + '\'' +
					", newTagName='" + newTagName + '\'' +
				'}'
			);
		}

		public void serialize(DataOutputStream dos) throws IOException {
			dos.writeUTF(player1Name);
			dos.writeUTF(player2Name);
			// writeUTF cannot write null, so a missing tag name goes out as an empty string.
			dos.writeUTF(newTagName != null ? newTagName : "");
			dos.writeFloat(strength);
		}
	}
	
	/**
	 * A bullet impact. A null player name goes through UtilIO's nullable-string helpers rather
	 * than through the empty-string rule used by UfoCollision.
	 */
	public static class BulletHit {
		
		/** The ID of the bullet that hit. */
		private final int bulletId;
		
		/** The name of the player hit by the bullet. Null if the bullet hit no player. */
		private final String playerName;
		
		public BulletHit(final int bulletId, final String playerName) {
			this.bulletId = bulletId;
			this.playerName = playerName;
		}
		
		/**
		 * Reads the id, then the name through readNullableString, which has to pair with
		 * writeNullableString in serialize.
		 */
		public BulletHit(final DataInputStream dis) throws IOException {
			this.bulletId = dis.readInt();
			this.playerName = UtilIO.readNullableString(dis);
		}

		public int getBulletId() {
			return bulletId;
		}

		public String getPlayerName() {
			return playerName;
		}
		
		@Override
		public String toString() {
			return "BulletHit{" +
					"bulletId=" + bulletId +
					", playerName='" + playerName + '\'' +
					'}';
		}

		public void serialize(DataOutputStream dos) throws IOException {
			dos.writeInt(bulletId);
			UtilIO.writeNullableString(dos, playerName);
		}
	}

}
