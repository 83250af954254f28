/*
 * Fixes Shape.TOP: the END mesh at rotation 1, turned -90 degrees.
 */
package dorlerel.ufohippa.client.renderer.gl.tiles.pipes;

import dorlerel.ufohippa.client.resource.ResourceManager;

public class PipeT extends Pipe {
	public PipeT(ResourceManager resourceManager) {
		super(resourceManager, Shape.TOP);
	}
}
