/*
 * Gives an AI controller its own copy of a round, made with the RoundBase copy constructor, plus
 * queries into it; update advances only that copy.
 */
package dorlerel.ufohippa.game.ai;

import dorlerel.ufohippa.game.RoundBase;
import dorlerel.ufohippa.game.level.Level;
import dorlerel.ufohippa.game.ufo.Ufo;

public class RoundView {
	private final RoundBase round;

	public RoundView(RoundBase round) {
		this.round = new RoundBase(round);
	}

	public RoundView(RoundView roundView) {
		// Copies again from the other view's round, so the two views do not share one RoundBase.
		this(roundView.round);
	}

	public Iterable<Ufo> getAllUfos() {
		return round.getUfos();
	}

	public Ufo getTagUfo() {
		return round.getTagUfo();
	}

	/**
	 * A linear scan that returns null when no UFO has this player name.
	 */
	public Ufo findUfo(String playerName) {
		// Find the UFO of the given player.
		for (Ufo ufo : round.getUfos()) {
			if (ufo.getPlayerName().equals(playerName)) {
				return ufo;
			}
		}
		return null;
	}

	public void update() {
		round.updateConstantRate();
		round.updateUnsynchronizedConstantRate();
	}

	public Level getLevel() {
		return round.getLevel();
	}
}
