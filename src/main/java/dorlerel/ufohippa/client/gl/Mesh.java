/*
 * Holds a mesh as triangles; quads given to the constructor are split into triangles by
 * MeshUtil.splitQuads.
 */
package dorlerel.ufohippa.client.gl;

public class Mesh {

    private final Triangle[] triangles;

    public Mesh(Triangle... triangles) {
        this.triangles = triangles;
    }

    public Mesh(Quad... quads) {
        this.triangles = MeshUtil.splitQuads(quads);
    }

    public Triangle[] getTriangles() {
        return triangles;
    }

}
