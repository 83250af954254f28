/*
 * Common base for the GL textures. It keeps the texture kind and the GL name generated in loadGl.
 * bind enables the texture on a given unit and can also point a shader sampler uniform at that
 * unit; unbind disables it again.
 */
package dorlerel.ufohippa.client.gl.texturing;

import javax.media.opengl.GL;

import dorlerel.ufohippa.client.gl.Shader;
import dorlerel.ufohippa.client.resource.ResourceGL;

public abstract class Texture implements ResourceGL {
	
	public enum Type {
		TYPE_2D,
		TYPE_CUBEMAP
	};
	
	protected final Type type;
	
	/**
	 * Stays UNINITIALIZED until loadGl runs; bind asserts on this.
	 */
	protected int id = UNINITIALIZED;
	
	public Texture(Type type) {
		this.type = type;
	}
	
	@Override
	public void loadGl(GL gl) {
		int[] temp = new int[1];
		gl.glGenTextures(1, temp, 0);
		id = temp[0];
	}

	public void bind(GL gl) {
		bind(gl, 0);
	}

	public void bind(GL gl, int textureUnit) {
		assert id != UNINITIALIZED;

		// Unit 0 is used as it is; for any other unit the active unit is switched and then reset
		// to 0 afterwards, so callers always find unit 0 active.
		if (textureUnit != 0) {
			gl.glActiveTexture(GL.GL_TEXTURE0 + textureUnit);
		}
		
		switch (type) {
		case TYPE_2D:
			gl.glBindTexture(GL.GL_TEXTURE_2D, id);
			gl.glEnable(GL.GL_TEXTURE_2D);
			break;
			
		case TYPE_CUBEMAP:
			gl.glBindTexture(GL.GL_TEXTURE_CUBE_MAP, id);
			gl.glEnable(GL.GL_TEXTURE_CUBE_MAP);
			break;
		}
		
		if (textureUnit != 0) {
			gl.glActiveTexture(GL.GL_TEXTURE0);
		}
	}
	
	public void bind(GL gl, Shader shader, String uniformName) {
		bind(gl, shader, uniformName, 0);
	}
	
	public void bind(GL gl, Shader shader, String uniformName, int textureUnit) {
		bind(gl, textureUnit);
		// The sampler uniform gets the unit index, not the texture id.
		shader.applyUniform(gl, uniformName, textureUnit);
	}

	public void unbind(GL gl) {
		unbind(gl, 0);
	}
	
	public void unbind(GL gl, int textureUnit) {
		// Unlike bind, this always selects the unit, even for 0.
		gl.glActiveTexture(GL.GL_TEXTURE0 + textureUnit);
		
		switch (type) {
		case TYPE_2D:
			gl.glDisable(GL.GL_TEXTURE_2D);
			break;
			
		case TYPE_CUBEMAP:
			gl.glDisable(GL.GL_TEXTURE_CUBE_MAP);
			break;
		}

		gl.glActiveTexture(GL.GL_TEXTURE0);
	}
}
