/*
 * Render pass for the waiting screen. Each frame it clears depth, resets both matrices so vertices
 * are given directly in clip space, and draws a full-screen quad through a timer-driven shader.
 * The shader combines a tiled circle texture with a tunnel image. It then writes "Waiting" centred
 * near the top. The constructor registers the shader and tunnel image with the resource manager
 * under their own keys; the circle texture is a shared general resource.
 */
package dorlerel.ufohippa.client.renderer.gl;

import com.sun.opengl.util.j2d.TextRenderer;

import java.awt.Font;
import java.awt.geom.Rectangle2D;

import javax.media.opengl.GL;
import javax.media.opengl.GLDrawable;

import dorlerel.ufohippa.client.Match;
import dorlerel.ufohippa.client.gl.GLException;
import dorlerel.ufohippa.client.gl.GeneralResources;
import dorlerel.ufohippa.client.gl.RenderPass;
import dorlerel.ufohippa.client.gl.RenderTarget;
import dorlerel.ufohippa.client.gl.Shader;
import dorlerel.ufohippa.client.gl.UtilGL;
import dorlerel.ufohippa.client.gl.texturing.ImageTexture;
import dorlerel.ufohippa.client.gl.texturing.Texture;
import dorlerel.ufohippa.client.renderer.AnimationTimer;
import dorlerel.ufohippa.client.resource.ResourceCreator;
import dorlerel.ufohippa.client.resource.ResourceKey;
import dorlerel.ufohippa.client.resource.ResourceManager;
import dorlerel.ufohippa.game.util.ColorRGB;

public class WaitingScreenRenderer extends RenderPass {

	private static final Font TITLE_FONT = new Font("SansSerif", Font.BOLD, 72);
	private final TextRenderer titleFontRenderer;
	private final GLDrawable glPanel;
	private final AnimationTimer animationTimer;
	private final Shader backgroundShader;
	private final Texture backgroundTexture;
	private final Texture tunnelTexture;

	public WaitingScreenRenderer(RenderTarget renderTarget,
			GLDrawable glPanel, ResourceManager resourceManager,
			AnimationTimer animationTimer) {
		super(renderTarget);
		// JOGL's TextRenderer flags: anti-aliased, with fractional metrics.
		this.titleFontRenderer = new TextRenderer(TITLE_FONT, true, true);
		this.glPanel = glPanel;
		this.animationTimer = animationTimer;

		backgroundShader = resourceManager.addResource(new ResourceKey(
				"Waiting screen shader"), new ResourceCreator<Shader>() {
			@Override
			public Shader create() {
				return new Shader("shaders/waiting");
			}
		});
		backgroundTexture = resourceManager
				.getResource(GeneralResources.TEXTURE_CIRCLE32);
		tunnelTexture = resourceManager.addResource(new ResourceKey(
				"Waiting effect texture"), new ResourceCreator<Texture>() {
			@Override
			public Texture create() {
				return new ImageTexture("Waiting.png");
			}
		});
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
		drawWaitingText(width, height);
		endFrame();
	}

	private void startFrame(GL gl) throws GLException {
		// Only depth is cleared; the full-screen quad redraws the colour.
		gl.glClear(GL.GL_DEPTH_BUFFER_BIT);
		UtilGL.checkErrors(gl);
	}

	private void setup2D(GL gl) {
		// Turn off lighting & 3D
		gl.glDisable(GL.GL_LIGHTING);
		gl.glDisable(GL.GL_DEPTH_TEST);

		// Change to orthographic projection
		gl.glMatrixMode(GL.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glMatrixMode(GL.GL_MODELVIEW);
		gl.glLoadIdentity();

	}

	private void drawBackground(GL gl, int width, int height) {
		backgroundShader.bind(gl);
		// The shader's uniforms are set while it is bound, before anything is drawn.
		backgroundShader.applyUniform(gl, "uTimer",
				animationTimer.getTime());
		backgroundShader.applyUniform(gl, "uColor1", new ColorRGB(
				0.3f, 0.3f, 0.3f));
		backgroundShader.applyUniform(gl, "uColor2", new ColorRGB(
				0.28f, 0.28f, 0.28f));
		backgroundTexture.bind(gl, backgroundShader, "uTexture");
		tunnelTexture.bind(gl, backgroundShader, "uTunnelTexture", 2);
		gl.glColor3f(1, 1, 1);
		gl.glBegin(GL.GL_QUADS);
		{
			gl.glTexCoord2f(0, 0);
			gl.glMultiTexCoord2f(GL.GL_TEXTURE1, 0, 0);
			gl.glVertex2f(-1, -1);
			// Integer division tiles the circle once per 32 pixels: an 800-pixel-wide panel gives
			// 25 repeats, and 810 also gives 25. The second coordinate set spans the screen
			// exactly once.
			gl.glTexCoord2f(width / 32, 0);
			gl.glMultiTexCoord2f(GL.GL_TEXTURE1, 1, 0);
			gl.glVertex2f(1, -1);
			gl.glTexCoord2f(width / 32, height / 32);
			gl.glMultiTexCoord2f(GL.GL_TEXTURE1, 1, 1);
			gl.glVertex2f(1, 1);
			gl.glTexCoord2f(0, height / 32);
			gl.glMultiTexCoord2f(GL.GL_TEXTURE1, 0, 1);
			gl.glVertex2f(-1, 1);
		}
		gl.glEnd();
		tunnelTexture.unbind(gl, 2);
		backgroundTexture.unbind(gl);
		backgroundShader.unbind(gl);
	}

	private void drawWaitingText(int width, int height) {
		// Measure the text to center it horizontally
		String text = "Waiting";
		TextRenderer renderer = titleFontRenderer;
		// The bounds are measured before beginRendering so the text can be centred.
		Rectangle2D waitingBounds = renderer.getBounds(text);
		renderer.beginRendering(width, height);
		renderer.setColor(1, 1, 1, 1);
		// TextRenderer measures from the bottom-left, so y places the text's top 50 pixels below
		// the window's top. For example, an 800-pixel width and 260-pixel-wide text gives x = 270.
		renderer.draw(text, (int) (width - waitingBounds.getWidth()) / 2,
				height - 50 - (int) waitingBounds.getHeight());
		renderer.endRendering();
	}

	private void endFrame() {
	}
}
