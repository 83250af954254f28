package dorlerel.ufohippa.client.renderer.gl.tiles.pipes;

import dorlerel.ufohippa.client.resource.ResourceManager;

/**
 * A pipe on the top, right and bottom side of the tile
 */
public class PipeTRB extends Pipe {

    /**
     * Passes only the shape to the shared Pipe base; the geometry follows from
     * Shape.TOP_RIGHT_BOTTOM.
     */
    public PipeTRB(ResourceManager resourceManager) {
        super(resourceManager, Shape.TOP_RIGHT_BOTTOM);
    }

}
