package dorlerel.ufohippa.client.renderer;

/**
 * Holds shared rendering constants; FOV_Y is in degrees.
 */
public class RenderConstants {
    /**
     * The vertical field of view for the camera.
     */
    public static final int FOV_Y = 60;
}
