package dorlerel.ufohippa.client.renderer.gl;

import javax.media.opengl.GL;

/**
 * A full-screen effect drawn behind the scene; initialize is called with the screen size before
 * render, which receives the current size on each call.
 */
public interface BackgroundEffect {
    /**
     * The method <code>initialize</code> initializes this
     * effect with the specified screen size.
     * 
     * @param width   The screen's width.
     * @param height  The screen's height.
     */
    public void initialize(int width, int height);

    /**
     * The method <code>render</code> renders this effect.
     *
     * @param gl      The GL object.
     * @param width   The screen's width.
     * @param height  The screen's height.
     */
    public void render(GL gl, int width, int height);
}
