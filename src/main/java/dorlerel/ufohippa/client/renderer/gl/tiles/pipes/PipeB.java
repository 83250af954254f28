/*
 * Fixes Shape.BOTTOM: the END mesh at rotation 3, turned -270 degrees.
 */
package dorlerel.ufohippa.client.renderer.gl.tiles.pipes;

import dorlerel.ufohippa.client.resource.ResourceManager;

public class PipeB extends Pipe {
	public PipeB(ResourceManager resourceManager) {
		super(resourceManager, Shape.BOTTOM);
	}
}
