/*
 * Static helpers for immediate-mode GL drawing: draining errors, setting color and blend state,
 * drawing a textured quad, and converting between world and window coordinates through GLU
 * projection. PositionState snapshots the model-view matrix, the projection matrix and a viewport,
 * so one snapshot can serve many gluProject or gluUnProject calls. The overloads that take a GL
 * build a fresh snapshot on every call.
 */
package dorlerel.ufohippa.client.gl;

import com.sun.opengl.util.BufferUtil;

import java.awt.Dimension;
import java.nio.DoubleBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.media.opengl.GL;
import javax.media.opengl.glu.GLU;

import dorlerel.ufohippa.client.gl.texturing.Texture;
import dorlerel.ufohippa.game.util.ColorRGB;
import dorlerel.ufohippa.game.util.ColorRGBA;
import dorlerel.ufohippa.game.util.Vector3;

public final class UtilGL {
	private static final GLU glu = new GLU();
	
	/**
	 * Drains every pending error, since glGetError returns one flag per call until it reports 0,
	 * and throws the collected messages.
	 */
	public static void checkErrors(GL gl) throws GLException {
		int error;
		List<String> errors = new ArrayList<String>();
		while ((error = gl.glGetError()) != 0) {
			errors.add(new GLU().gluErrorString(error));
		}
		if (!errors.isEmpty()) {
			throw new GLException(errors.toArray(new String[errors.size()]));
		}
	}
	
	public static void applyColor(GL gl, ColorRGB color) {
		gl.glColor3f(color.getRed(), color.getGreen(), color.getBlue());
	}
	
	public static void applyColorWithAlpha(GL gl, ColorRGBA color) {
		gl.glColor4f(color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha());
	}
	
	public static void enableBlend(GL gl, BlendMode blendMode) {
		gl.glEnable(GL.GL_BLEND);
		switch (blendMode) {
		case ALPHA_BLEND:
			// Standard transparency: result = src*alpha + dst*(1-alpha). ADDITIVE keeps dst*1, so
			// overlapping draws brighten. For example, two white passes at alpha 0.5 over black
			// give 0.75 here but 1.0 with ADDITIVE.
			gl.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);
			break;
		case ADDITIVE:
			gl.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE);
			break;
		default:
			break;
		}
	}
	
	public static void disableBlend(GL gl) {
		gl.glDisable(GL.GL_BLEND);
	}
	
	/**
	 * size is half the edge length, so the quad spans x-size to x+size and y-size to y+size at
	 * depth z; size 1 at the origin covers -1 to 1. Corners run counter-clockwise with texture
	 * coordinates 0 to 1 and a +z normal.
	 */
	public static void drawSquare(GL gl, float x, float y, float z, float size) {
		gl.glBegin(GL.GL_QUADS);
    	gl.glNormal3f(0, 0, 1);
    	gl.glTexCoord2f(0, 0);
		gl.glVertex3f(x - size, y - size, z);
    	gl.glTexCoord2f(1, 0);
		gl.glVertex3f(x + size, y - size, z);
    	gl.glTexCoord2f(1, 1);
		gl.glVertex3f(x + size, y + size, z);
    	gl.glTexCoord2f(0, 1);
		gl.glVertex3f(x - size, y + size, z);
		gl.glEnd();
	}
	
	public static void drawTexturedSquare(GL gl, Texture texture, float x, float y, float z, float size) {
		texture.bind(gl);
		drawSquare(gl, x, y, z, size);
		// Unbinding afterwards keeps the texture from carrying over into later untextured draws.
		texture.unbind(gl);
	}
	
	public static class PositionState {
		private final DoubleBuffer modelView = BufferUtil.newDoubleBuffer(16);
		private final DoubleBuffer projection = BufferUtil.newDoubleBuffer(16);
		private final IntBuffer viewport = BufferUtil.newIntBuffer(4);
		
		public PositionState(GL gl) {
			gl.glGetDoublev(GL.GL_MODELVIEW_MATRIX, modelView);
			gl.glGetDoublev(GL.GL_PROJECTION_MATRIX, projection);
			gl.glGetIntegerv(GL.GL_VIEWPORT, viewport);
		}
		
		public PositionState(GL gl, Dimension screenSize) {
			gl.glGetDoublev(GL.GL_MODELVIEW_MATRIX, modelView);
			gl.glGetDoublev(GL.GL_PROJECTION_MATRIX, projection);
			// Builds the viewport from screenSize instead of querying GL_VIEWPORT, which fixes its
			// origin at 0,0. flip() rewinds the buffer so GLU reads the four values from the
			// start.
			viewport.put(0);	viewport.put(0);	viewport.put(screenSize.width);	viewport.put(screenSize.height);
			viewport.flip();
		}
	}
	
	public static PositionState getPositionState(GL gl) {
		return new PositionState(gl);
	}
	
	public static Vector3 getScreenPosition(GL gl, Vector3 worldPosition, Dimension screenSize) {
		PositionState positionState = new PositionState(gl, screenSize);
		return getScreenPosition(positionState, worldPosition);
	}
	
	public static Vector3 getScreenPosition(PositionState positionState, Vector3 worldPosition) {
		DoubleBuffer position = BufferUtil.newDoubleBuffer(3);
		// The result is in window coordinates, with y measured from the bottom edge. With the
		// default depth range, z runs from 0 at the near plane to 1 at the far plane.
		glu.gluProject(worldPosition.x, worldPosition.y, worldPosition.z, positionState.modelView, positionState.projection, positionState.viewport, position);
		return new Vector3(position);
	}
	
	public static Vector3 getWorldPosition(GL gl, Vector3 screenPosition) {
		PositionState positionState = new PositionState(gl);
		return getWorldPosition(positionState, screenPosition);
	}
	
	public static Vector3 getWorldPosition(PositionState positionState, Vector3 screenPosition) {
		DoubleBuffer position = BufferUtil.newDoubleBuffer(3);
		// screenPosition.z picks the depth to unproject at: with the default depth range, 0 maps
		// to the near plane and 1 to the far plane. y counts from the bottom edge.
		glu.gluUnProject(screenPosition.x, screenPosition.y, screenPosition.z, positionState.modelView, positionState.projection, positionState.viewport, position);
		return new Vector3(position);
	}
	
	public enum BlendMode {
		ALPHA_BLEND,
		ADDITIVE
	}
}
