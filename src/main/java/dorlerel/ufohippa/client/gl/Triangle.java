package dorlerel.ufohippa.client.gl;

import dorlerel.ufohippa.game.util.Vector3;

public class Triangle {

	private Vertex v1;
	private Vertex v2;
	private Vertex v3;

	private Vector3 normal;

	/**
	 * Leaves the face normal null, so each vertex must carry its own normal.
	 */
	public Triangle(Vertex v1, Vertex v2, Vertex v3) {
		this(v1, v2, v3, null);
	}

	/**
	 * The normal is stored as given and may be null.
	 */
	public Triangle(Vertex v1, Vertex v2, Vertex v3, Vector3 normal) {
		this.v1 = v1;
		this.v2 = v2;
		this.v3 = v3;
		this.normal = normal;
	}

	public Vertex getV1() {
		return v1;
	}

	public Vertex getV2() {
		return v2;
	}

	public Vertex getV3() {
		return v3;
	}

	/**
	 * The vertices in winding order v1, v2, v3.
	 */
	public Vertex[] getVertices() {
		// A new array on each call, so writing into it does not change the triangle's vertices.
		return new Vertex[] { v1, v2, v3 };
	}

	/**
	 * The face normal, or null when none was given.
	 */
	public Vector3 getNormal() {
		return normal;
	}

}
