package dorlerel.ufohippa.client.renderer.gl;

import javax.media.opengl.GL;

import dorlerel.ufohippa.client.gl.GLException;
import dorlerel.ufohippa.client.gl.RenderPass;
import dorlerel.ufohippa.client.gl.RenderTarget;
import dorlerel.ufohippa.client.gl.Shader;
import dorlerel.ufohippa.client.gl.texturing.RenderedTexture;

/**
 * The class <code>FullScreenQuad</code> is a <code>RenderPass</code>
 * drawing quad at the full screen.
 */
public class FullScreenQuad extends RenderPass {
    private final RenderedTexture source;
    private final Shader shader;
    private final boolean clear;

    /**
     * The constructor <code>FullScreenQuad</code> creates a new
     * full screen quad pass with the specified configuration.
     *
     * @param target     The target for this pass.
     * @param source     The <code>RenderedTexture</code> to run this on.
     * @param shader     The <code>Shader</code> for rendering.
     * @param clear      If the screen buffer should be cleared.
     */
    public FullScreenQuad(RenderTarget target,
            RenderedTexture source,
            Shader shader,
            boolean clear) {
        super(target);
        this.source = source;
        this.shader = shader;
        this.clear = clear;
    }

    /**
     * The constructor <code>FullScreenQuad</code> creates a new
     * full screen quad pass with the specified configuration
     * and no explicit render target.
     *
     * @param source     The <code>RenderedTexture</code> to run this on.
     * @param shader     The <code>Shader</code> for rendering.
     * @param clear      If the screen buffer should be cleared.
     */
    public FullScreenQuad(RenderedTexture source,
            Shader shader,
            boolean clear) {
        // A null target leaves the choice of buffer to the composer that owns this pass.
        this(null, source, shader, clear);
    }

    /**
     * The method <code>doRender</code> does this pass to the
     * current render target.
     */
    @Override
    protected void doRender(GL gl) throws GLException {
        // Clearing passes overwrite the target; non-clearing passes add onto it with
        // premultiplied-alpha blending, as the bloom blend needs.
        if (clear) {
            gl.glClear(GL.GL_COLOR_BUFFER_BIT);
        } else {
            gl.glEnable(GL.GL_BLEND);
            gl.glBlendFunc(GL.GL_ONE, GL.GL_ONE_MINUS_SRC_ALPHA);
        }
        gl.glDisable(GL.GL_LIGHTING);
        gl.glDisable(GL.GL_DEPTH_TEST);
        // Both matrices are reset so the quad's -1..1 vertices map exactly onto the viewport.
        gl.glMatrixMode(GL.GL_PROJECTION);
        gl.glLoadIdentity();
        gl.glMatrixMode(GL.GL_MODELVIEW);
        gl.glLoadIdentity();
        if (shader != null) {
            shader.bind(gl);
            // With a shader the source goes to the "uTexture" sampler; without one it is bound for
            // fixed-function texturing.
            source.bind(gl, shader, "uTexture");
        } else {
            source.bind(gl);
        }
        // White keeps the fixed-function path from tinting the texture with a leftover color.
        gl.glColor3f(1.0f, 1.0f, 1.0f);
        gl.glBegin(GL.GL_QUADS);
        gl.glTexCoord2f(0.0f, 0.0f);
        gl.glVertex2f(-1.0f, -1.0f);
        gl.glTexCoord2f(1.0f, 0.0f);
        gl.glVertex2f(1.0f, -1.0f);
        gl.glTexCoord2f(1.0f, 1.0f);
        gl.glVertex2f(1.0f, 1.0f);
        gl.glTexCoord2f(0.0f, 1.0f);
        gl.glVertex2f(-1.0f, 1.0f);
        gl.glEnd();
        source.unbind(gl);
        if (shader != null) {
            shader.unbind(gl);
        }
    }
}
