/*
 * Fixes Shape.RIGHT: the END mesh at rotation 2, turned -180 degrees.
 */
package dorlerel.ufohippa.client.renderer.gl.tiles.pipes;

import dorlerel.ufohippa.client.resource.ResourceManager;

public class PipeR extends Pipe {
	public PipeR(ResourceManager resourceManager) {
		super(resourceManager, Shape.RIGHT);
	}
}
