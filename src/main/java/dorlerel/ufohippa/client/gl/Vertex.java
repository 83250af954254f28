/*
 * Holds a vertex's position, texture coordinates and optional normal in final fields. The
 * two-argument constructor leaves the normal null, so callers of getNormal must handle null.
 */
package dorlerel.ufohippa.client.gl;

import dorlerel.ufohippa.game.util.Vector2;
import dorlerel.ufohippa.game.util.Vector3;

public class Vertex {
	private final Vector3 position;
	private final Vector2 textureCoordinates;
	private final Vector3 normal;
	
	public Vertex(Vector3 position, Vector2 textureCoordinates, Vector3 normal) {
		this.position = position;
		this.textureCoordinates = textureCoordinates;
		this.normal = normal;
	}
	
	public Vertex(Vector3 position, Vector2 textureCoordinates) {
		this(position, textureCoordinates, null);
	}

	public Vector3 getPosition() {
		return position;
	}

	public Vector2 getTextureCoordinates() {
		return textureCoordinates;
	}

	public Vector3 getNormal() {
		return normal;
	}
}
