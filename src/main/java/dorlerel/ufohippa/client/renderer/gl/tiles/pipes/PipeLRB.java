/*
 * Fixes Shape.LEFT_RIGHT_BOTTOM: the JUNCTION mesh at rotation 2, turned -180 degrees.
 */
package dorlerel.ufohippa.client.renderer.gl.tiles.pipes;

import dorlerel.ufohippa.client.resource.ResourceManager;

public class PipeLRB extends Pipe {
	public PipeLRB(ResourceManager resourceManager) {
		super(resourceManager, Shape.LEFT_RIGHT_BOTTOM);
	}
}
