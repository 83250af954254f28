package dorlerel.ufohippa.client.renderer.gl.tiles.pipes;

import dorlerel.ufohippa.client.resource.ResourceManager;

/**
 * A pipe on the top and right side of the tile
 */
public class PipeTR extends Pipe {

    /**
     * Passes only the shape to the shared Pipe base; the geometry follows from Shape.TOP_RIGHT.
     */
    public PipeTR(ResourceManager resourceManager) {
        super(resourceManager, Shape.TOP_RIGHT);
    }

}
