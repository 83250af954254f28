/*
 * Wraps an optional RenderedTexture: bind starts and unBind stops rendering into it. With a null
 * texture, as in SCREEN_TARGET, both calls do nothing.
 */
package dorlerel.ufohippa.client.gl;

import javax.media.opengl.GL;

import dorlerel.ufohippa.client.gl.texturing.RenderedTexture;

public class RenderTarget {

	private final RenderedTexture texture;

	public static final RenderTarget SCREEN_TARGET = new RenderTarget(null);

	public RenderTarget(RenderedTexture texture) {
		this.texture = texture;
	}

	public void bind(GL gl) {
		if(texture != null)
			texture.startRendering(gl, null);
	}

	public void unBind(GL gl) {
		if(texture != null)
			texture.stopRendering(gl);
	}

}
