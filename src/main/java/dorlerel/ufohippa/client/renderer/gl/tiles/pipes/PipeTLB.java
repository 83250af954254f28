package dorlerel.ufohippa.client.renderer.gl.tiles.pipes;

import dorlerel.ufohippa.client.resource.ResourceManager;

/**
 * A pipe on the top, left and bottom side of the tile
 */
public class PipeTLB extends Pipe {

    /**
     * Passes only the shape to the shared Pipe base; the geometry follows from
     * Shape.TOP_LEFT_BOTTOM.
     */
    public PipeTLB(ResourceManager resourceManager) {
        super(resourceManager, Shape.TOP_LEFT_BOTTOM);
    }

}
