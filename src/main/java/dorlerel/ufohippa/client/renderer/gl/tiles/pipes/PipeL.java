/*
 * Fixes Shape.LEFT: the END mesh at rotation 0, left unturned.
 */
package dorlerel.ufohippa.client.renderer.gl.tiles.pipes;

import dorlerel.ufohippa.client.resource.ResourceManager;

public class PipeL extends Pipe {
	public PipeL(ResourceManager resourceManager) {
		super(resourceManager, Shape.LEFT);
	}
}
