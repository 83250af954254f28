package dorlerel.ufohippa.client.renderer.gl;

import javax.media.opengl.GL;

import dorlerel.ufohippa.client.gl.RenderOptimizer;
import dorlerel.ufohippa.game.util.Vector3;

/**
 * Basic interface for a renderable object.
 */
public interface Renderable
{
    /**
     * Render the object.
     * 
     * @param gl the GL context wrapper
     */
    public void render(GL gl);
    
    /**
     * Render the object using the specified RenderOptimizer and position.
     * 
     * @param optimizer the RenderOptimizer
     * @param position the render position
     */
    public void render(RenderOptimizer optimizer, Vector3 position);
}
