/*
 * Base for square textures that are filled by drawing into them instead of by uploaded pixels.
 * loadGl allocates empty storage for one 2D image or for all six cube faces at side length size.
 * Subclasses then direct drawing to it between startRendering and stopRendering.
 */
package dorlerel.ufohippa.client.gl.texturing;

import javax.media.opengl.GL;

import dorlerel.ufohippa.game.util.Vector2;

public abstract class RenderedTexture extends Texture {

	public enum Axis {
		POSITIVE_X,
		NEGATIVE_X,
		POSITIVE_Y,
		NEGATIVE_Y,
		POSITIVE_Z,
		NEGATIVE_Z
	};
	
	/**
	 * Side length in pixels, used for both width and height.
	 */
	protected final int size;
	
	protected RenderedTexture(Type type, int size) {
		super(type);
		this.size = size;
	}
	
	@Override
	public void loadGl(GL gl) {
		super.loadGl(gl);
		
		switch (type) {
		case TYPE_2D:
			gl.glBindTexture(GL.GL_TEXTURE_2D, id);
			// Null data allocates RGB storage without content; the cube faces below use RGBA
			// instead.
			gl.glTexImage2D(GL.GL_TEXTURE_2D, 0, GL.GL_RGB8, size, size, 0, GL.GL_RGB, GL.GL_UNSIGNED_BYTE, null);
			gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MIN_FILTER, GL.GL_LINEAR);
			gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MAG_FILTER, GL.GL_LINEAR);
			gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_S, GL.GL_CLAMP_TO_EDGE); // Keep sampling from wrapping around the edges
			gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_T, GL.GL_CLAMP_TO_EDGE);
			// Resets the binding to 0 so that this setup does not change which texture later code
			// finds bound.
			gl.glBindTexture(GL.GL_TEXTURE_2D, 0);
			break;
			
		case TYPE_CUBEMAP:
			gl.glBindTexture(GL.GL_TEXTURE_CUBE_MAP, id);
			gl.glTexImage2D(GL.GL_TEXTURE_CUBE_MAP_POSITIVE_X, 0, GL.GL_RGBA8, size, size, 0, GL.GL_RGBA, GL.GL_UNSIGNED_BYTE, null);
			gl.glTexImage2D(GL.GL_TEXTURE_CUBE_MAP_NEGATIVE_X, 0, GL.GL_RGBA8, size, size, 0, GL.GL_RGBA, GL.GL_UNSIGNED_BYTE, null);
			gl.glTexImage2D(GL.GL_TEXTURE_CUBE_MAP_POSITIVE_Y, 0, GL.GL_RGBA8, size, size, 0, GL.GL_RGBA, GL.GL_UNSIGNED_BYTE, null);
			gl.glTexImage2D(GL.GL_TEXTURE_CUBE_MAP_NEGATIVE_Y, 0, GL.GL_RGBA8, size, size, 0, GL.GL_RGBA, GL.GL_UNSIGNED_BYTE, null);
			gl.glTexImage2D(GL.GL_TEXTURE_CUBE_MAP_POSITIVE_Z, 0, GL.GL_RGBA8, size, size, 0, GL.GL_RGBA, GL.GL_UNSIGNED_BYTE, null);
			gl.glTexImage2D(GL.GL_TEXTURE_CUBE_MAP_NEGATIVE_Z, 0, GL.GL_RGBA8, size, size, 0, GL.GL_RGBA, GL.GL_UNSIGNED_BYTE, null);
			gl.glTexParameteri(GL.GL_TEXTURE_CUBE_MAP, GL.GL_TEXTURE_MIN_FILTER, GL.GL_LINEAR);
			gl.glTexParameteri(GL.GL_TEXTURE_CUBE_MAP, GL.GL_TEXTURE_MAG_FILTER, GL.GL_LINEAR);
			gl.glBindTexture(GL.GL_TEXTURE_CUBE_MAP, 0);
			break;
		}
	}
	
	/**
	 * Directs drawing into this texture; axis picks the cube face and is ignored for 2D. It must
	 * be paired with stopRendering.
	 */
	public abstract void startRendering(GL gl, Axis axis);
	
	public abstract void stopRendering(GL gl);
	
	public Vector2 getSize() {
		return new Vector2(size, size);
	}
}
