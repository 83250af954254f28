/*
 * Fixes Shape.RIGHT_BOTTOM: the CURVE mesh at rotation 2, turned -180 degrees.
 */
package dorlerel.ufohippa.client.renderer.gl.tiles.pipes;

import dorlerel.ufohippa.client.resource.ResourceManager;

public class PipeRB extends Pipe {
	public PipeRB(ResourceManager resourceManager) {
		super(resourceManager, Shape.RIGHT_BOTTOM);
	}
}
