package dorlerel.ufohippa.client.renderer;

import javax.swing.JComponent;

import dorlerel.ufohippa.client.Match;

/**
 * The <code>Renderer</code> renders a running match.
 * 
 */
public interface Renderer {
    /**
     * The method <code>clear</code> is called to clear the renderer.
     * 
     */
    public void clear();

    /**
     * The method <code>waitForActive</code> is called to wait until
     * the renderer is active.
     * 
     */
    public void waitForActive();

    /**
     * The method <code>initialize</code> is called to initialize the renderer
     * with a match.
     * 
     * @param match The match to render.
     */
    public void initialize(Match match);

    /**
     * The method <code>requestRender</code> is called to request a
     * single render to the screen.
     * 
     */
    public void requestRender();

    /**
     * The method <code>getComponent</code> is called to get the 
     * rendered <code>Component</code>.
     * 
     * @return The rendered <code>Component</code>.
     */
    public JComponent getComponent();
}
