package dorlerel.ufohippa.client.renderer.gl.tiles.pipes;

import dorlerel.ufohippa.client.resource.ResourceManager;

/**
 * A pipe on the top, left, right and bottom side of the tile
 */
public class PipeTLRB extends Pipe {

    /**
     * Passes only the shape to the shared Pipe base; this four-way shape is selected by
     * Shape.TOP_LEFT_RIGHT_BOTTOM.
     */
    public PipeTLRB(ResourceManager resourceManager) {
        super(resourceManager, Shape.TOP_LEFT_RIGHT_BOTTOM);
    }

}
