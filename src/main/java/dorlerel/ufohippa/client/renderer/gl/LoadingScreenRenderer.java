/*
 * Draws the loading screen: a full-screen quad shaded by an animated loading shader and a tiled
 * circle texture, with the word "Loading" in white centred near the top. Both the shader and the
 * texture are enqueued in the constructor through a loader built on the given GL. doRender clears
 * the screen, resets both matrices to identity and then draws background and text in that order.
 */
package dorlerel.ufohippa.client.renderer.gl;

import com.sun.opengl.util.j2d.TextRenderer;

import java.awt.Font;
import java.awt.geom.Rectangle2D;

import javax.media.opengl.GL;
import javax.media.opengl.GLDrawable;

import dorlerel.ufohippa.client.Match;
import dorlerel.ufohippa.client.gl.GLException;
import dorlerel.ufohippa.client.gl.RenderPass;
import dorlerel.ufohippa.client.gl.RenderTarget;
import dorlerel.ufohippa.client.gl.Shader;
import dorlerel.ufohippa.client.gl.UtilGL;
import dorlerel.ufohippa.client.gl.texturing.CircleTexture;
import dorlerel.ufohippa.client.gl.texturing.Texture;
import dorlerel.ufohippa.client.renderer.AnimationTimer;
import dorlerel.ufohippa.client.resource.ImmediateResourceLoader;
import dorlerel.ufohippa.game.util.ColorRGB;

public class LoadingScreenRenderer extends RenderPass {
    private static final Font TITLE_FONT = new Font("SansSerif", Font.BOLD, 72);

    private final TextRenderer titleFontRenderer = new TextRenderer(TITLE_FONT, true, true);
    private final GLDrawable glPanel;
    private final AnimationTimer animationTimer;
    private final Shader backgroundShader;
    private final Texture backgroundTexture;

    public LoadingScreenRenderer(RenderTarget target, GLDrawable glPanel, GL gl, AnimationTimer animationTimer) {
        super(target);
        this.glPanel = glPanel;
        this.animationTimer = animationTimer;

        ImmediateResourceLoader immediateResourceLoader = new ImmediateResourceLoader(gl);
        backgroundShader = immediateResourceLoader.enqueue(new Shader("shaders/loading"));
        backgroundTexture = immediateResourceLoader.enqueue(new CircleTexture(32));
    }

    public void initialize(Match match) {
    }

    @Override
    protected void doRender(GL gl) throws GLException {
        startFrame(gl);
        int width = glPanel.getWidth();
        int height = glPanel.getHeight();
        setup2D(gl);
        drawBackground(gl, width, height);
        drawLoadingText(width, height);
        endFrame();
    }

    private void startFrame(GL gl) throws GLException {
        gl.glClear(GL.GL_COLOR_BUFFER_BIT);
        UtilGL.checkErrors(gl);
    }

    private void setup2D(GL gl) {
        gl.glDisable(GL.GL_LIGHTING);
        gl.glDisable(GL.GL_DEPTH_TEST);
        gl.glMatrixMode(GL.GL_PROJECTION);
        gl.glLoadIdentity();
        // With identity projection and modelview, vertices from -1 to 1 cover the whole viewport.
        gl.glMatrixMode(GL.GL_MODELVIEW);
        gl.glLoadIdentity();
    }

    private void drawBackground(GL gl, int width, int height) {
        backgroundShader.bind(gl);
        backgroundShader.applyUniform(gl, "uTimer", animationTimer.getTime());
        backgroundShader.applyUniform(gl, "uColor1", new ColorRGB(.3f, .3f, .3f));
        backgroundShader.applyUniform(gl, "uColor2", new ColorRGB(.2f, .2f, .2f));
        backgroundTexture.bind(gl, backgroundShader, "uTexture");
        gl.glColor3f(1, 1, 1);
        gl.glBegin(GL.GL_QUADS);
        {
            gl.glTexCoord2f(0, 0);
            gl.glVertex2f(-1, -1);
            // Texture coordinates repeat the circle once per 32 pixels, using integer division.
            // For example, 800x600 gives 25 by 18, because 600 / 32 = 18.75 is truncated.
            gl.glTexCoord2f(width / 32, 0);
            gl.glVertex2f(1, -1);
            gl.glTexCoord2f(width / 32, height / 32);
            gl.glVertex2f(1, 1);
            gl.glTexCoord2f(0, height / 32);
            gl.glVertex2f(-1, 1);
        }
        gl.glEnd();
        backgroundTexture.unbind(gl);
        backgroundShader.unbind(gl);
    }

    private void drawLoadingText(int width, int height) {
        String text = "Loading";
        TextRenderer renderer = titleFontRenderer;
        Rectangle2D loadingBounds = renderer.getBounds(text);
        renderer.beginRendering(width, height);
        renderer.setColor(1, 1, 1, 1);
        // TextRenderer's window coordinates start at the bottom left. The text is centred
        // horizontally and its bottom edge sits its own height plus 50 pixels below the top edge.
        renderer.draw(text, (int)(width - loadingBounds.getWidth()) / 2,
                height - 50 - (int)loadingBounds.getHeight());
        renderer.endRendering();
    }

    private void endFrame() {
    }
}
