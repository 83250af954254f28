/*
 * Typed JNA wrapper for a native FMOD channel pointer, plus a FREE channel-id constant.
 */
package dorlerel.ufohippa.client.sound.fmod;

import com.sun.jna.PointerType;

public class FMODChannel extends PointerType {
    public static final int FREE = -1;
}
