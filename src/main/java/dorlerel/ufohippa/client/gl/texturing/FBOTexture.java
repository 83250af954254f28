/*
 * Makes a square texture that can be drawn into, by attaching it as the colour target of a
 * framebuffer object that also has a depth renderbuffer. loadGl first has the superclass allocate
 * the texture storage. It then creates the framebuffer, checks its status and attaches the depth
 * buffer. Each later draw is wrapped in a startRendering and stopRendering pair, which switch the
 * framebuffer and viewport on and then back. For cube maps, startRendering attaches the face
 * chosen by the axis, so each face is drawn in its own start/stop pair.
 */
package dorlerel.ufohippa.client.gl.texturing;

import java.util.HashMap;
import java.util.Map;

import javax.media.opengl.GL;

import dorlerel.ufohippa.general.Logger;

/**
 * Texture that is rendered to through a frame buffer object.
 */
public class FBOTexture extends RenderedTexture {

	/**
	 * Framebuffer name from glGenFramebuffersEXT, set in loadGl; startRendering binds it.
	 */
	private int              FBOId;
	
	private final Type type;
	
	/**
	 * Translates each Axis into the GL cube face target that startRendering attaches.
	 */
	private final static Map<Axis, Integer> axisToCubeSide = new HashMap<Axis, Integer>();
	
	static {
		axisToCubeSide.put(Axis.POSITIVE_X, GL.GL_TEXTURE_CUBE_MAP_POSITIVE_X);
		axisToCubeSide.put(Axis.NEGATIVE_X, GL.GL_TEXTURE_CUBE_MAP_NEGATIVE_X);
		axisToCubeSide.put(Axis.POSITIVE_Y, GL.GL_TEXTURE_CUBE_MAP_POSITIVE_Y);
		axisToCubeSide.put(Axis.NEGATIVE_Y, GL.GL_TEXTURE_CUBE_MAP_NEGATIVE_Y);
		axisToCubeSide.put(Axis.POSITIVE_Z, GL.GL_TEXTURE_CUBE_MAP_POSITIVE_Z);
		axisToCubeSide.put(Axis.NEGATIVE_Z, GL.GL_TEXTURE_CUBE_MAP_NEGATIVE_Z);
	}
	
	public FBOTexture(Type type, int size) {
		super(type, size);
		this.type = type;
	}

	/**
	 * Nothing is prepared on the CPU side, because the content comes from drawing into the
	 * framebuffer.
	 */
	@Override
	public void load() {
	}
	
	@Override
	public void loadGl(GL gl) {
		// This must run first: it generates id and allocates size by size storage, which the
		// attachments below refer to.
		super.loadGl(gl);
		
		// Generate the FBO
		int temp[] = new int[1];
		gl.glGenFramebuffersEXT(1, temp, 0);
		FBOId = temp[0];
		// The depth renderbuffer, used further down, gets a name of its own kind.
		gl.glGenRenderbuffersEXT(1, temp, 0);
		int FBODepthBufferId = temp[0];
		
		gl.glBindFramebufferEXT(GL.GL_FRAMEBUFFER_EXT, FBOId);

		switch (type)
		{
			case TYPE_2D:
				gl.glFramebufferTexture2DEXT(GL.GL_FRAMEBUFFER_EXT, GL.GL_COLOR_ATTACHMENT0_EXT,
					GL.GL_TEXTURE_2D, id, 0);
				break;
			// All six faces go to the same colour attachment, so each call replaces the one before
			// it, and the negative Z face is attached when the status is checked.
			case TYPE_CUBEMAP:
				gl.glFramebufferTexture2DEXT(GL.GL_FRAMEBUFFER_EXT, GL.GL_COLOR_ATTACHMENT0_EXT,
					GL.GL_TEXTURE_CUBE_MAP_POSITIVE_X, id, 0);
				gl.glFramebufferTexture2DEXT(GL.GL_FRAMEBUFFER_EXT, GL.GL_COLOR_ATTACHMENT0_EXT,
					GL.GL_TEXTURE_CUBE_MAP_NEGATIVE_X, id, 0);
				gl.glFramebufferTexture2DEXT(GL.GL_FRAMEBUFFER_EXT, GL.GL_COLOR_ATTACHMENT0_EXT,
					GL.GL_TEXTURE_CUBE_MAP_POSITIVE_Y, id, 0);
				gl.glFramebufferTexture2DEXT(GL.GL_FRAMEBUFFER_EXT, GL.GL_COLOR_ATTACHMENT0_EXT,
					GL.GL_TEXTURE_CUBE_MAP_NEGATIVE_Y, id, 0);
				gl.glFramebufferTexture2DEXT(GL.GL_FRAMEBUFFER_EXT, GL.GL_COLOR_ATTACHMENT0_EXT,
					GL.GL_TEXTURE_CUBE_MAP_POSITIVE_Z, id, 0);
				gl.glFramebufferTexture2DEXT(GL.GL_FRAMEBUFFER_EXT, GL.GL_COLOR_ATTACHMENT0_EXT,
					GL.GL_TEXTURE_CUBE_MAP_NEGATIVE_Z, id, 0);
				break;
		}

		// Any status other than complete ends loadGl with a RuntimeException naming the
		// framebuffer or the raw status, and the depth setup below is then skipped.
		int status = gl.glCheckFramebufferStatusEXT(GL.GL_FRAMEBUFFER_EXT);
		switch (status) {
			case GL.GL_FRAMEBUFFER_COMPLETE_EXT:
				Logger.detail("FBO texture succesfully created");
				break;
			case GL.GL_FRAMEBUFFER_INCOMPLETE_ATTACHMENT_EXT:
				throw new RuntimeException("FrameBuffer: " + FBOId + ", has caused a GL_FRAMEBUFFER_INCOMPLETE_ATTACHMENT_EXT exception");
			case GL.GL_FRAMEBUFFER_INCOMPLETE_MISSING_ATTACHMENT_EXT:
				throw new RuntimeException("FrameBuffer: " + FBOId + ", has caused a GL_FRAMEBUFFER_INCOMPLETE_MISSING_ATTACHMENT_EXT exception");
			case GL.GL_FRAMEBUFFER_INCOMPLETE_DIMENSIONS_EXT:
				throw new RuntimeException("FrameBuffer: " + FBOId + ", has caused a GL_FRAMEBUFFER_INCOMPLETE_DIMENSIONS_EXT exception");
			case GL.GL_FRAMEBUFFER_INCOMPLETE_FORMATS_EXT:
				throw new RuntimeException("FrameBuffer: " + FBOId + ", has caused a GL_FRAMEBUFFER_INCOMPLETE_FORMATS_EXT exception");
			case GL.GL_FRAMEBUFFER_INCOMPLETE_DRAW_BUFFER_EXT:
				throw new RuntimeException("FrameBuffer: " + FBOId + ", has caused a GL_FRAMEBUFFER_INCOMPLETE_DRAW_BUFFER_EXT exception");
			case GL.GL_FRAMEBUFFER_INCOMPLETE_READ_BUFFER_EXT:
				throw new RuntimeException("FrameBuffer: " + FBOId + ", has caused a GL_FRAMEBUFFER_INCOMPLETE_READ_BUFFER_EXT exception");
			default:
				throw new RuntimeException("Unexpected reply from glCheckFramebufferStatusEXT: " + status);
		}
		
		// Initialize depth renderbuffer
		gl.glBindRenderbufferEXT(GL.GL_RENDERBUFFER_EXT, FBODepthBufferId);
		// The depth storage uses the same size as the colour texture; attachments of different
		// sizes would not match.
		gl.glRenderbufferStorageEXT(GL.GL_RENDERBUFFER_EXT, GL.GL_DEPTH_COMPONENT, size, size);
		gl.glFramebufferRenderbufferEXT(GL.GL_FRAMEBUFFER_EXT, GL.GL_DEPTH_ATTACHMENT_EXT, GL.GL_RENDERBUFFER_EXT, FBODepthBufferId);
		
		// Binding 0 sends later drawing back to the default framebuffer.
		gl.glBindFramebufferEXT(GL.GL_FRAMEBUFFER_EXT, 0);
	}
	
	@Override
	public void startRendering(GL gl, Axis axis) {
		// Setup to render to the sized specified by 'size'.
		gl.glPushAttrib(GL.GL_VIEWPORT_BIT);
		// The viewport is pushed before it is changed, so that the pop in stopRendering restores
		// the caller's viewport; each call here needs exactly one matching stopRendering.
		gl.glViewport(0, 0, size, size);
		
		// Setup to render to the correct FBO.
		gl.glBindFramebufferEXT(GL.GL_FRAMEBUFFER_EXT, FBOId);
		switch (type)
		{
			case TYPE_2D:
				gl.glFramebufferTexture2DEXT(GL.GL_FRAMEBUFFER_EXT, GL.GL_COLOR_ATTACHMENT0_EXT, GL.GL_TEXTURE_2D, id, 0);
				break;
			case TYPE_CUBEMAP:
				// Reattaching on every call picks the face for this axis; a null axis makes get
				// return null, and unboxing that throws NullPointerException.
				gl.glFramebufferTexture2DEXT(GL.GL_FRAMEBUFFER_EXT, GL.GL_COLOR_ATTACHMENT0_EXT, axisToCubeSide.get(axis), id, 0);
				break;
		}
	}

	@Override
	public void stopRendering(GL gl) {
		// Unbinds the framebuffer first, then pops the viewport pushed in startRendering.
		gl.glBindFramebufferEXT(GL.GL_FRAMEBUFFER_EXT, 0);
		gl.glPopAttrib();
	}
}
