package dorlerel.ufohippa.client.resource;

import javax.media.opengl.GL;

/**
 * Interface for objects that are loading resources
 */
public interface ResourceGL {

    /**
     * A marker value for handles (such as GL ids) that have not been created yet.
     */
    public static final int UNINITIALIZED = -1;

    /**
     * First stage of load; non-GL operations
     */
    void load();

    /**
     * Second stage of load; GL operations (VBOs, textures, etc.)
     */
    void loadGl(GL gl);

}
