/*
 * Holds four vertices in perimeter order and an optional face normal, which is null from the
 * four-argument constructor. toTriangles splits along the v1–v3 diagonal into (v1,v2,v3) and
 * (v1,v3,v4), both carrying that normal, so the listed order sets the winding of both halves.
 */
package dorlerel.ufohippa.client.gl;

import dorlerel.ufohippa.game.util.Vector3;

public class Quad {

	private Vertex v1;
	private Vertex v2;
	private Vertex v3;
	private Vertex v4;

	private Vector3 normal;

	public Quad(Vertex v1, Vertex v2, Vertex v3, Vertex v4) {
		this(v1, v2, v3, v4, null);
	}

	public Quad(Vertex v1, Vertex v2, Vertex v3, Vertex v4, Vector3 normal) {
		this.v1 = v1;
		this.v2 = v2;
		this.v3 = v3;
		this.v4 = v4;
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

	public Vertex getV4() {
		return v4;
	}

	public Vertex[] getVertices() {
		return new Vertex[] { v1, v2, v3, v4 };
	}

	public Vector3 getNormal() {
		return normal;
	}

	public Triangle[] toTriangles() {
		return new Triangle[] { new Triangle(v1, v2, v3, normal), new Triangle(v1, v3, v4, normal) };
	}

}
