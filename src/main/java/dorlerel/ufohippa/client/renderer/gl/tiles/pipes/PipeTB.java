/*
 * Fixes Shape.TOP_BOTTOM: the STRAIGHT mesh at rotation 1, turned -90 degrees.
 */
package dorlerel.ufohippa.client.renderer.gl.tiles.pipes;

import dorlerel.ufohippa.client.resource.ResourceManager;

public class PipeTB extends Pipe {
	public PipeTB(ResourceManager resourceManager) {
		super(resourceManager, Shape.TOP_BOTTOM);
	}
}
