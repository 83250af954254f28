/*
 * Declares for JNA the native FMOD functions and mode flags that the wrapper uses. Each function
 * returns FMOD's int result code, and system, sound and channel handles are passed as the typed
 * pointer classes FMODSystem, FMODSound and FMODChannel.
 */
package dorlerel.ufohippa.client.sound.fmod;

import com.sun.jna.Library;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

interface FMOD extends Library {
    /**
     * Bit flags, combined with bitwise OR and passed as the flags argument of the create calls.
     */
    int MODE_DEFAULT = 0x00000000;
    int MODE_LOOP_NORMAL = 0x00000002;
    int MODE_CREATESTREAM = 0x00000080;
    int MODE_CREATESAMPLE = 0x00000100;
    int MODE_OPENMEMORY = 0x00000800;

    /**
     * Writes the new system handle into the out-parameter.
     */
    int FMOD_System_Create(PointerByReference system);
    int FMOD_System_Init(FMODSystem system, int maxChannels, int flags, Pointer extraDriverData);
    int FMOD_System_Release(FMODSystem system);
    int FMOD_System_CreateStream(FMODSystem system, String name, int flags, Pointer extraDriverData, PointerByReference sound);
    int FMOD_System_CreateSound(FMODSystem system, String name, int flags, Pointer extraDriverData, PointerByReference sound);
    /**
     * Same native function as the line above, taking a byte buffer and an extended-info struct
     * instead of a name; JNA marshals according to the Java argument types.
     */
    int FMOD_System_CreateSound(FMODSystem system, byte[] buf, int flags, FmodCreateSoundExInfo.ByReference exInfo, PointerByReference sound);
    int FMOD_System_PlaySound(FMODSystem system, int channelId, FMODSound sound, boolean paused, PointerByReference channel);
    int FMOD_Sound_Release(FMODSound sound);
    int FMOD_Channel_SetVolume(FMODChannel channel, float volume);
    int FMOD_Channel_Stop(FMODChannel channel);
    int FMOD_System_Update(FMODSystem system);
}
