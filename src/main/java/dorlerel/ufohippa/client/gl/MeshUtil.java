/*
 * Builds meshes from Vertex, Quad and Triangle objects and offers static helpers on triangle
 * arrays, keeping nothing between calls. createQuad and createCube wrap face Quads in a Mesh
 * directly. createRoundedCube insets six face quads by the roundness, joins their vertices with
 * twelve edge quads and eight corner triangles, then turns it all into triangles through
 * splitQuads and merge. The mirror methods append a reflected copy of each triangle to the
 * originals.
 */
package dorlerel.ufohippa.client.gl;

import java.util.HashMap;
import java.util.Map;

import dorlerel.ufohippa.game.util.Vector2;
import dorlerel.ufohippa.game.util.Vector3;

public class MeshUtil {

	/*
	 * Returns a unit quad, where it is ensured that the three first vertices are the corners, starting with (0,0,0), (1,0,0), (0,1,0).
	 */
	public static Mesh createQuad() {
		// Texture coordinates equal each corner's x and y, so the quad maps the whole texture
		// once.
		Vertex[] vertices = {
			new Vertex(new Vector3(0.0f, 0.0f, 0.0f), new Vector2(0.0f, 0.0f)),
			new Vertex(new Vector3(1.0f, 0.0f, 0.0f), new Vector2(1.0f, 0.0f)),
			new Vertex(new Vector3(0.0f, 1.0f, 0.0f), new Vector2(0.0f, 1.0f)),
			new Vertex(new Vector3(1.0f, 1.0f, 0.0f), new Vector2(1.0f, 1.0f))
		};
		// Listing 0, 1, 3, 2 walks the perimeter (0,0), (1,0), (1,1), (0,1), counter-clockwise
		// seen from +z where the normal points; splitting then gives triangles (0,1,3) and
		// (0,3,2).
		Quad[] quads = {
			new Quad(vertices[0], vertices[1], vertices[3], vertices[2], new Vector3(0, 0, 1))
		};
		return new Mesh(quads);
	}

	/*
	 * Returns a unit cube, where the normal of each face matches the face's direction
	 */
	public static Mesh createCube() {
		// Vertex i sits at x = bit 0, y = bit 1, z = bit 2 of i, so vertex 5 (binary 101) is
		// (1,0,1); texture coordinates copy only x and y.
		Vertex[] vertices = {
			new Vertex(new Vector3(0, 0, 0), new Vector2(0, 0)),
			new Vertex(new Vector3(1, 0, 0), new Vector2(1, 0)),
			new Vertex(new Vector3(0, 1, 0), new Vector2(0, 1)),
			new Vertex(new Vector3(1, 1, 0), new Vector2(1, 1)),
			new Vertex(new Vector3(0, 0, 1), new Vector2(0, 0)),
			new Vertex(new Vector3(1, 0, 1), new Vector2(1, 0)),
			new Vertex(new Vector3(0, 1, 1), new Vector2(0, 1)),
			new Vertex(new Vector3(1, 1, 1), new Vector2(1, 1))
		};
		// Faces share these eight Vertex objects, so each face's normal goes on its Quad instead.
		// Each face lists its corners counter-clockwise seen from outside: the back face runs
		// (1,0), (0,0), (0,1), (1,1), which is counter-clockwise when viewed from -z.
		Quad[] quads = {
			new Quad(vertices[1], vertices[0], vertices[2], vertices[3], new Vector3(0, 0, -1)), // Back
			new Quad(vertices[0], vertices[4], vertices[6], vertices[2], new Vector3(-1, 0, 0)), // Left
			new Quad(vertices[4], vertices[5], vertices[7], vertices[6], new Vector3(0, 0, 1)), // Front
			new Quad(vertices[5], vertices[1], vertices[3], vertices[7], new Vector3(1, 0, 0)), // Right
			new Quad(vertices[6], vertices[7], vertices[3], vertices[2], new Vector3(0, 1, 0)), // Top
			new Quad(vertices[0], vertices[1], vertices[5], vertices[4], new Vector3(0, -1, 0)) // Bottom
		};
		return new Mesh(quads);
	}

	/*
	 * Returns a unit rounded cube, where the normal of each face matches the face's direction.
	 */
	public static Mesh createRoundedCube(float roundness) {
		// Roundness is measured against the unit side, so 0.5 shrinks every flat face to a point.
		return createRoundedCube(1.0f, 1.0f, 1.0f, roundness);
	}

	public static Mesh createRoundedCube(float width, float height, float depth, float roundness) {
		// MIN and MAX are texture coordinates on a 0..1 scale whatever the size, while MINW..MAXD
		// are positions inset by roundness from each end of width, height and depth. For width 2
		// and roundness 0.25, x runs from 0.25 to 1.75 but u runs from 0.25 to 0.75. Faces keep
		// their orientation only while roundness is at most half the smallest dimension; beyond
		// that MINW passes MAXW.
		float MIN = roundness;
		float MAX = 1.0f - MIN;
		float MINW = MIN;
		float MINH = MIN;
		float MIND = MIN;
		float MAXW = width - MIN;
		float MAXH = height - MIN;
		float MAXD = depth - MIN;

		Vector3 frontNormal = new Vector3(0,0,1);
		Vector3 backNormal = new Vector3(0,0,-1);
		Vector3 topNormal = new Vector3(0,1,0);
		Vector3 bottomNormal = new Vector3(0,-1,0);
		Vector3 leftNormal = new Vector3(-1,0,0);
		Vector3 rightNormal = new Vector3(1,0,0);

		// Each face lies on its box plane (z = 0, z = depth, x = 0 and so on), inset along the
		// other two axes, with corners counter-clockwise from outside as in createCube and every
		// vertex carrying the face normal.
		Quad faceBack = new Quad(
			new Vertex(new Vector3(MAXW,MINH,0), new Vector2(MAX,MIN), backNormal),
			new Vertex(new Vector3(MINW,MINH,0), new Vector2(MIN,MIN), backNormal),
			new Vertex(new Vector3(MINW,MAXH,0), new Vector2(MIN,MAX), backNormal),
			new Vertex(new Vector3(MAXW,MAXH,0), new Vector2(MAX,MAX), backNormal),
			backNormal
		);
		Quad faceFront = new Quad(
			new Vertex(new Vector3(MINW,MINH,depth), new Vector2(MIN,MIN), frontNormal),
			new Vertex(new Vector3(MAXW,MINH,depth), new Vector2(MAX,MIN), frontNormal),
			new Vertex(new Vector3(MAXW,MAXH,depth), new Vector2(MAX,MAX), frontNormal),
			new Vertex(new Vector3(MINW,MAXH,depth), new Vector2(MIN,MAX), frontNormal),
			frontNormal
		);
		Quad faceLeft = new Quad(
			new Vertex(new Vector3(0,MINH,MIND), new Vector2(0,MIN), leftNormal),
			new Vertex(new Vector3(0,MINH,MAXD), new Vector2(0,MIN), leftNormal),
			new Vertex(new Vector3(0,MAXH,MAXD), new Vector2(0,MAX), leftNormal),
			new Vertex(new Vector3(0,MAXH,MIND), new Vector2(0,MAX), leftNormal),
			leftNormal
		);
		Quad faceRight = new Quad(
			new Vertex(new Vector3(width,MINH,MAXD), new Vector2(1,MIN), rightNormal),
			new Vertex(new Vector3(width,MINH,MIND), new Vector2(1,MIN), rightNormal),
			new Vertex(new Vector3(width,MAXH,MIND), new Vector2(1,MAX), rightNormal),
			new Vertex(new Vector3(width,MAXH,MAXD), new Vector2(1,MAX), rightNormal),
			rightNormal
		);
		Quad faceBottom = new Quad(
			new Vertex(new Vector3(MAXW,0,MAXD), new Vector2(MAX,0), bottomNormal),
			new Vertex(new Vector3(MINW,0,MAXD), new Vector2(MIN,0), bottomNormal),
			new Vertex(new Vector3(MINW,0,MIND), new Vector2(MIN,0), bottomNormal),
			new Vertex(new Vector3(MAXW,0,MIND), new Vector2(MAX,0), bottomNormal),
			bottomNormal
		);
		Quad faceTop = new Quad(
			new Vertex(new Vector3(MINW,height,MAXD), new Vector2(MIN,1), topNormal),
			new Vertex(new Vector3(MAXW,height,MAXD), new Vector2(MAX,1), topNormal),
			new Vertex(new Vector3(MAXW,height,MIND), new Vector2(MAX,1), topNormal),
			new Vertex(new Vector3(MINW,height,MIND), new Vector2(MIN,1), topNormal),
			topNormal
		);

		Quad[] faces = { faceBack, faceFront, faceLeft, faceRight, faceBottom, faceTop };

		// Edge quads reuse the face Vertex objects, so each bevel has two vertices with one face's
		// normal and two with the neighbour's, and the Quad normal stays null. edgeFrontTop spans
		// front (MINW,MAXH,depth) and (MAXW,MAXH,depth) to top (MAXW,height,MAXD) and
		// (MINW,height,MAXD).
		Quad edgeFrontTop = new Quad(faceFront.getV4(), faceFront.getV3(), faceTop.getV2(), faceTop.getV1());
		Quad edgeFrontBottom = new Quad(faceFront.getV2(), faceFront.getV1(), faceBottom.getV2(), faceBottom.getV1());
		Quad edgeFrontLeft = new Quad(faceFront.getV1(), faceFront.getV4(), faceLeft.getV3(), faceLeft.getV2());
		Quad edgeFrontRight = new Quad(faceFront.getV3(), faceFront.getV2(), faceRight.getV1(), faceRight.getV4());

		Quad edgeBackTop = new Quad(faceBack.getV4(), faceBack.getV3(), faceTop.getV4(), faceTop.getV3());
		Quad edgeBackBottom = new Quad(faceBack.getV2(), faceBack.getV1(), faceBottom.getV4(), faceBottom.getV3());
		Quad edgeBackLeft = new Quad(faceBack.getV3(), faceBack.getV2(), faceLeft.getV1(), faceLeft.getV4());
		Quad edgeBackRight = new Quad(faceBack.getV1(), faceBack.getV4(), faceRight.getV3(), faceRight.getV2());

		// These four edges run along z, joining the left and right faces to the top and bottom
		// ones.
		Quad edgeHorizontalLeftTop = new Quad(faceLeft.getV4(), faceLeft.getV3(), faceTop.getV1(), faceTop.getV4());
		Quad edgeHorizontalRightTop = new Quad(faceTop.getV3(), faceTop.getV2(), faceRight.getV4(), faceRight.getV3());
		Quad edgeHorizontalRightBottom = new Quad(faceRight.getV2(), faceRight.getV1(), faceBottom.getV1(), faceBottom.getV4());
		Quad edgeHorizontalLeftBottom = new Quad(faceBottom.getV3(), faceBottom.getV2(), faceLeft.getV2(), faceLeft.getV1());

		Quad[] edges = {
			edgeFrontTop, edgeFrontBottom, edgeFrontLeft, edgeFrontRight,
			edgeBackTop, edgeBackBottom, edgeBackLeft, edgeBackRight,
			edgeHorizontalLeftTop, edgeHorizontalRightTop, edgeHorizontalRightBottom, edgeHorizontalLeftBottom
		};

		// Each corner triangle closes the gap between the nearest vertices of three faces; this
		// one joins (MINW,MINH,depth), (0,MINH,MAXD) and (MINW,0,MAXD). With roundness 0 these
		// points coincide, as do opposite sides of each edge quad, so bevels and corners have zero
		// area.
		Triangle cornerFrontLeftBottom = new Triangle(faceFront.getV1(), faceLeft.getV2(), faceBottom.getV2());
		Triangle cornerFrontRightBottom = new Triangle(faceFront.getV2(), faceBottom.getV1(), faceRight.getV1());
		Triangle cornerFrontRightTop = new Triangle(faceFront.getV3(), faceRight.getV4(), faceTop.getV2());
		Triangle cornerFrontLeftTop = new Triangle(faceFront.getV4(), faceTop.getV1(), faceLeft.getV3());

		Triangle cornerBackRightBottom = new Triangle(faceBack.getV1(), faceRight.getV2(), faceBottom.getV4());
		Triangle cornerBackLeftBottom = new Triangle(faceBack.getV2(), faceBottom.getV3(), faceLeft.getV1());
		Triangle cornerBackLeftTop = new Triangle(faceBack.getV3(), faceLeft.getV4(), faceTop.getV4());
		Triangle cornerBackRightTop = new Triangle(faceBack.getV4(), faceTop.getV3(), faceRight.getV3());

		Triangle[] corners = {
			cornerFrontLeftBottom, cornerFrontRightBottom, cornerFrontRightTop, cornerFrontLeftTop,
			cornerBackRightBottom, cornerBackLeftBottom, cornerBackLeftTop, cornerBackRightTop
		};

		// Faces, then edges, then corners: 6 × 2 + 12 × 2 + 8 = 44 triangles.
		Triangle[] triangles = MeshUtil.merge(MeshUtil.splitQuads(faces), MeshUtil.splitQuads(edges), corners);
		return new Mesh(triangles);
	}


	/**
	 * Concatenates in argument order. An empty call gives an empty array; a null element is
	 * copied as it stands.
	 */
	public static Triangle[] merge(Triangle[]... arrays) {
		// A null array argument throws NullPointerException here; lengths 2 and 3 give a 5-slot
		// result, with the second array starting at index 2.
		int totalLength = 0;
		for(Triangle[] array : arrays)
			totalLength += array.length;

		Triangle[] newTriangles = new Triangle[totalLength];
		int pos = 0;
		for(Triangle[] array : arrays) {
			System.arraycopy(array, 0, newTriangles, pos, array.length);
			pos += array.length;
		}

		return newTriangles;
	}

	/**
	 * Negates x; the result holds the given n triangles followed by their mirrors, so index i and
	 * i + n are a pair.
	 */
	public static Triangle[] mirrorHorizontal(Triangle... triangles) {
		return mirror(triangles, true);
	}

	public static Triangle[] mirrorVertical(Triangle... triangles) {
		return mirror(triangles, false);
	}

	private static Triangle[] mirror(Triangle[] triangles, boolean horizontal) {
		// Maps each source vertex to its mirrored copy, so triangles sharing a vertex (by Vertex
		// equality) also share that copy, and it is made once.
		Map<Vertex, Vertex> processed = new HashMap<Vertex, Vertex>();
		Triangle[] newTriangles = new Triangle[triangles.length];
		int i = 0;
		for(Triangle triangle : triangles) {
			for(Vertex vertex : triangle.getVertices()) {
				if(!processed.containsKey(vertex)) {
					Vector3 pos = vertex.getPosition();
					Vector3 norm = vertex.getNormal();
					Vector3 newPos;
					Vector3 newNorm;
					if(horizontal) {
						// The normal's x flips with the position so it still faces away from the
						// reflected surface: (0.5,0.2,0) with normal (1,0,0) becomes (-0.5,0.2,0)
						// with normal (-1,0,0); texture coordinates are kept.
						newPos = new Vector3(-pos.x, pos.y, pos.z);
						newNorm = new Vector3(-norm.x, norm.y, norm.z);
					} else {
						newPos = new Vector3(pos.x, -pos.y, pos.z);
						newNorm = new Vector3(norm.x, -norm.y, norm.z);
					}
					processed.put(vertex, new Vertex(newPos, vertex.getTextureCoordinates(), newNorm));
				}
			}
			// Reversed vertex order keeps the winding of the mirrored triangle
			newTriangles[i] = new Triangle(processed.get(triangle.getV3()), processed.get(triangle.getV2()), processed.get(triangle.getV1()));
			++i;
		}

		return MeshUtil.merge(triangles, newTriangles);
	}

	public static Triangle[] splitQuads(Quad... quads) {
		// Quad i fills slots 2i and 2i + 1, so three quads give six triangles, with quad 1 in
		// slots 2 and 3.
		Triangle[] triangles = new Triangle[quads.length * 2];
		for(int i = 0; i < quads.length; ++i) {
			Triangle[] split = quads[i].toTriangles();
			triangles[i * 2] = split[0];
			triangles[i * 2 + 1] = split[1];
		}
		return triangles;
	}

}
