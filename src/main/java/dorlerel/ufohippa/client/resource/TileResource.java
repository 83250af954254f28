package dorlerel.ufohippa.client.resource;

import javax.media.opengl.GL;

import dorlerel.ufohippa.client.gl.RenderOptimizer;
import dorlerel.ufohippa.game.util.ColorRGB;
import dorlerel.ufohippa.game.util.Vector3;

/**
 * Interface for renderable tiles
 */
public interface TileResource {

    public static final float HDR_BRIGHTNESS = 0.15f;
    /**
     * This is a constant interface field shared by all tiles; as a field of an interface it is
     * implicitly static and final.
     */
    public static final ColorRGB color = ColorRGB.WHITE.blend(0.575f);

    /**
     * Render the tile using given OpenGL
     *
     * @param gl   OpenGL instance
     * @param tint Tint
     */
    void render(GL gl, ColorRGB tint);

    /**
     * Render the tile using OpenGL via the renderOptimizer
     *
     * @param renderOptimizer RenderOptimizer instance
     * @param position        Block position
     * @param tint            Tint
     */
    void render(RenderOptimizer renderOptimizer, Vector3 position, ColorRGB tint);

}
