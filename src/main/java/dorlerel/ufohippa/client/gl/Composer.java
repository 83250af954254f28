/*
 * A render pass that renders its child passes in the order they were added; since a Composer is
 * itself a RenderPass, composers can nest.
 */
package dorlerel.ufohippa.client.gl;

import java.util.ArrayList;
import java.util.List;

import javax.media.opengl.GL;

public class Composer extends RenderPass {

    private final List<RenderPass> renderPasses = new ArrayList<RenderPass>();

    public Composer(RenderTarget target, RenderPass... renderers) {
        super(target);
        for (RenderPass renderPass : renderers) {
            addRenderPass(renderPass);
        }
    }

    public Composer(RenderPass... renderers) {
        this(null, renderers);
    }

    public void addRenderPass(RenderPass renderPass) {
        renderPasses.add(renderPass);
    }

    /**
     * Wraps the pass in a new single-child Composer built with the given target.
     */
    public void addRenderPass(RenderTarget target, RenderPass renderPass) {
        renderPasses.add(new Composer(target, renderPass));
    }

    @Override
    protected final void doRender(GL gl) throws GLException {
        // A GLException from any child ends the loop, so later children are skipped.
        for (RenderPass renderPass : renderPasses) {
            renderPass.render(gl);
        }
    }

}
