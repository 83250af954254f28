/*
 * render binds the target when one is given, runs the subclass's doRender, then unbinds it; with a
 * null target, the no-argument default, only doRender runs.
 */
package dorlerel.ufohippa.client.gl;

import javax.media.opengl.GL;

public abstract class RenderPass {

	private final RenderTarget target;

	protected RenderPass(RenderTarget target) {
		this.target = target;
	}

	protected RenderPass() {
		this(null);
	}

	public final void render(GL gl) throws GLException {
		if(this.target != null)
			target.bind(gl);
		doRender(gl);
		if(this.target != null)
			target.unBind(gl);
	}

	protected abstract void doRender(GL gl) throws GLException;

}
