package dorlerel.ufohippa.game.ufo;

/**
 * How a UFO takes part in the tag, as the renderer shows it.
 */
public enum TagState {
    /** Not tagged. */
    FREE,
    /** Tagged, and gathering tag time. */
    TAG,
    /** Just tagged: still inside the safe time, so no tag time is gathered yet. */
    NEXT_TAG
}
