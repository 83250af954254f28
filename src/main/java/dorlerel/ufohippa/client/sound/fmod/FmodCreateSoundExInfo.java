package dorlerel.ufohippa.client.sound.fmod;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

/**
 * JNA mirror of FMOD's extended create-sound info. Field order and types must match the native
 * struct exactly, because JNA lays the struct out in the order that @FieldOrder names.
 */
@Structure.FieldOrder({"cbsize", "length", "fileoffset", "numchannels", "defaultfrequency",
        "format", "decodebuffersize", "initialsubsound", "numsubsounds", "inclusionlist",
        "inclusionlistnum", "pcmreadcallback", "pcmsetposcallback", "nonblockcallback", "dlsname",
        "encryptionkey", "maxpolyphony", "userdata", "suggestedsoundtype", "useropen", "userclose",
        "userread", "userseek", "speakermap", "initialsoundgroup", "initialseekposition",
        "initialseekpostype", "ignoresetfilesystem"})
public class FmodCreateSoundExInfo extends Structure {
    /**
     * The ByReference subclass passes a pointer to the struct, and the ByValue subclass passes a
     * copy.
     */
    public static class ByReference extends FmodCreateSoundExInfo implements Structure.ByReference {}
    public static class ByValue extends FmodCreateSoundExInfo implements Structure.ByValue {}

    /**
     * This is the size field FMOD reads: the size of the struct as JNA lays it out on this
     * runtime, which grows with the pointer size.
     */
    public int cbsize = size();
    public int length = 0;
    public int fileoffset = 0;
    public int numchannels = 0;
    public int defaultfrequency = 0;
    public int format = 0;
    public int decodebuffersize = 0;
    public int initialsubsound = 0;
    public int numsubsounds = 0;
    /**
     * Null pointers and zero values leave those options unset.
     */
    public Pointer inclusionlist = Pointer.NULL;
    public int inclusionlistnum = 0;
    public Pointer pcmreadcallback = Pointer.NULL;
    public Pointer pcmsetposcallback = Pointer.NULL;
    public Pointer nonblockcallback = Pointer.NULL;
    public Pointer dlsname = Pointer.NULL;
    public Pointer encryptionkey = Pointer.NULL;
    public int maxpolyphony = 0;
    public Pointer userdata = Pointer.NULL;
    public int suggestedsoundtype = 0;
    public Pointer useropen = Pointer.NULL;
    public Pointer userclose = Pointer.NULL;
    public Pointer userread = Pointer.NULL;
    public Pointer userseek = Pointer.NULL;
    public int speakermap = 0;
    public Pointer initialsoundgroup = Pointer.NULL;
    public int initialseekposition = 0;
    public int initialseekpostype = 0;
    public int ignoresetfilesystem = 0;
}
