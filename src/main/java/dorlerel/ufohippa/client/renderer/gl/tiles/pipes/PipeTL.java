package dorlerel.ufohippa.client.renderer.gl.tiles.pipes;

import dorlerel.ufohippa.client.resource.ResourceManager;

/**
 * A pipe on the top and left side of the tile
 */
public class PipeTL extends Pipe {

    /**
     * Passes only the shape to the shared Pipe base; the geometry follows from Shape.TOP_LEFT.
     */
    public PipeTL(ResourceManager resourceManager) {
        super(resourceManager, Shape.TOP_LEFT);
    }

}
