/*
 * Typed JNA wrapper for a native FMOD sound pointer, kept distinct from other handles.
 */
package dorlerel.ufohippa.client.sound.fmod;

import com.sun.jna.PointerType;

public class FMODSound extends PointerType {
}
