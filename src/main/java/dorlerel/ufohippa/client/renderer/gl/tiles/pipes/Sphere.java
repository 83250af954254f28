package dorlerel.ufohippa.client.renderer.gl.tiles.pipes;

import dorlerel.ufohippa.client.resource.ResourceManager;

/**
 * A sphere in the middle of the tile
 */
public class Sphere extends Pipe {

    /**
     * Passes only the shape to the shared Pipe base; the geometry follows from Shape.SPHERE.
     */
    public Sphere(ResourceManager resourceManager) {
        super(resourceManager, Shape.SPHERE);
    }

}
