/*
 * Fixes Shape.LEFT_RIGHT: the STRAIGHT mesh at rotation 0, left unturned.
 */
package dorlerel.ufohippa.client.renderer.gl.tiles.pipes;

import dorlerel.ufohippa.client.resource.ResourceManager;

public class PipeLR extends Pipe {
	public PipeLR(ResourceManager resourceManager) {
		super(resourceManager, Shape.LEFT_RIGHT);
	}
}
