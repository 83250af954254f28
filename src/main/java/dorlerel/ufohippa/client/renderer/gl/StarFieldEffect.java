/*
 * Draws a moving star field behind the level: 1000 textured squares, blended additively, that fly
 * toward the viewer. initialize spreads every star through the whole depth range and resets the
 * clock. Each render call first moves the stars by the animation time elapsed since the previous
 * render, and stars reaching z <= 0 respawn at the far end. It then projects each star by dividing
 * x and y by z around the level's centre. The level size is stored on every render because
 * respawns read it.
 */
package dorlerel.ufohippa.client.renderer.gl;

import java.awt.Color;

import javax.media.opengl.GL;

import dorlerel.ufohippa.client.gl.UtilGL;
import dorlerel.ufohippa.client.gl.texturing.Texture;
import dorlerel.ufohippa.client.renderer.AnimationTimer;
import dorlerel.ufohippa.game.util.ColorRGB;
import dorlerel.ufohippa.game.util.Vector3;

public class StarFieldEffect implements BackgroundEffect {
	private static final int STAR_COUNT = 1000;
	private static final float MAX_DISTANCE = 10;
	private static final float SPEED = .1f;
	/**
	 * Star objects are created once and reused; respawning rewrites their fields in place.
	 */
	private final Star[] stars = new Star[STAR_COUNT];
	private final Texture flareTexture;
	private final AnimationTimer animationTimer;
	private double lastTime;
	private int levelWidth;
	private int levelHeight;

	public StarFieldEffect(Texture flareTexture, AnimationTimer animationTimer) {
		this.flareTexture = flareTexture;
		this.animationTimer = animationTimer;
		for (int i = 0; i < stars.length; ++i)
			stars[i] = new Star();
	}

	@Override
	public void initialize(int levelWidth, int levelHeight) {
		this.levelWidth = levelWidth;
		this.levelHeight = levelHeight;
		for (Star star : stars)
			star.initialize(levelWidth, levelHeight, true);
		// -1 means there is no previous frame, so the first render after initialize draws the
		// stars without moving them.
		lastTime = -1;
	}

	@Override
	public void render(GL gl, int levelWidth, int levelHeight) {
		this.levelWidth = levelWidth;
		this.levelHeight = levelHeight;
		double newTime = animationTimer.getTime();
		if (lastTime != -1)
			update((float) (newTime - lastTime));
		lastTime = newTime;
		// Switch to shallow space
		gl.glDepthMask(false);
		gl.glDisable(GL.GL_LIGHTING);

		// Draw the stars
		UtilGL.enableBlend(gl, UtilGL.BlendMode.ADDITIVE);
		flareTexture.bind(gl);
		for (Star star : stars) {
			// The blend factor falls with depth as 2 * (1 - z / 10), capped at 1: z = 8 gives 0.4,
			// z = 10 gives 0, and anything nearer than z = 5 gets the full factor.
			ColorRGB color = star.color.blend(Math.min(1,
					2 * (1 - star.position.z / MAX_DISTANCE)));
			UtilGL.applyColor(gl, color);
			// Perspective divide: a star at z = 2 is drawn at half its x/y offset and half its
			// size around the level centre.
			float scale = 1 / star.position.z;
			float x = star.position.x * scale + this.levelWidth * 0.5f;
			float y = star.position.y * scale + this.levelHeight * 0.5f;
			float size = scale * star.size;
			UtilGL.drawSquare(gl, x, y, -1, size);
		}
		flareTexture.unbind(gl);
		UtilGL.disableBlend(gl);
		gl.glDepthMask(true);
	}

	private void update(float deltaTime) {
		for (Star star : stars) {
			// Depth drops by SPEED per timer unit, so a delta of 0.5 moves a star 0.05 closer.
			star.position.z -= deltaTime * SPEED;
			if (star.position.z <= 0)
				star.initialize(levelWidth, levelHeight, false);
		}
	}

	/**
	 * Per-star state, mutated in place by both update and initialize.
	 */
	private static class Star {
		private final Vector3 position = new Vector3(0, 0, 0);
		private float size;
		private ColorRGB color;

		public void initialize(int levelWidth, int levelHeight, boolean first) {
			// The spread is the level size times MAX_DISTANCE, so a star at the far plane z = 10
			// projects to within ±half the level.
			position.x = (float) (Math.random() - .5f) * levelWidth
					* MAX_DISTANCE;
			position.y = (float) (Math.random() - .5f) * levelHeight
					* MAX_DISTANCE;
			position.z = (float) (Math.random() * MAX_DISTANCE);
			if (!first)
				position.z = position.z * .2f + MAX_DISTANCE;
			size = (float) Math.random() * 0.5f + 0.5f;
			// A random hue with saturation 0.1 and brightness 0.7 gives nearly white stars with a
			// faint tint.
			color = new ColorRGB(Color.getHSBColor((float) Math.random(), .1f,
					.7f));
		}
	}
}
