/*
 * Fixes Shape.LEFT_BOTTOM: the CURVE mesh at rotation 3, turned -270 degrees.
 */
package dorlerel.ufohippa.client.renderer.gl.tiles.pipes;

import dorlerel.ufohippa.client.resource.ResourceManager;

public class PipeLB extends Pipe {
	public PipeLB(ResourceManager resourceManager) {
		super(resourceManager, Shape.LEFT_BOTTOM);
	}
}
