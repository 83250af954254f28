/*
 * Typed JNA wrapper for the native FMOD system pointer that the FMOD_System_ functions take.
 */
package dorlerel.ufohippa.client.sound.fmod;

import com.sun.jna.PointerType;

public class FMODSystem extends PointerType {
}
