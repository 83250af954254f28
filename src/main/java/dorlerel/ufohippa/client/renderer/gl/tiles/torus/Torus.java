/*
 * Builds one torus mesh, shared by every Torus through a fixed resource key, and draws it with a
 * shared shader and white texture. createTorus sweeps rings of vertices along a quarter arc and
 * stitches neighbouring rings into quads. It then splits the quads into triangles and passes them
 * through MeshUtil's two mirror helpers. Both render paths draw the mesh shifted half a unit on
 * each axis.
 */
package dorlerel.ufohippa.client.renderer.gl.tiles.torus;

import javax.media.opengl.GL;

import dorlerel.ufohippa.client.gl.GameResources;
import dorlerel.ufohippa.client.gl.Mesh;
import dorlerel.ufohippa.client.gl.MeshGL;
import dorlerel.ufohippa.client.gl.MeshUtil;
import dorlerel.ufohippa.client.gl.Quad;
import dorlerel.ufohippa.client.gl.RenderOptimizer;
import dorlerel.ufohippa.client.gl.Shader;
import dorlerel.ufohippa.client.gl.Triangle;
import dorlerel.ufohippa.client.gl.Vertex;
import dorlerel.ufohippa.client.gl.texturing.Texture;
import dorlerel.ufohippa.client.renderer.gl.Renderable;
import dorlerel.ufohippa.client.resource.ResourceCreator;
import dorlerel.ufohippa.client.resource.ResourceKey;
import dorlerel.ufohippa.client.resource.ResourceManager;
import dorlerel.ufohippa.game.util.Vector2;
import dorlerel.ufohippa.game.util.Vector3;

/**
 * A torus in the middle of the tile
 */
public class Torus implements Renderable {

    /**
     * Vertices per ring and rings per arc; 8 gives 64 vertices and 56 quads.
     */
    private static final int DETAIL = 8;

    /**
     * Every vertex samples the same texture coordinate.
     */
    private static final Vector2 TEXTURE_COORDINATES = new Vector2(0, 0);

    private final MeshGL mesh;
    private final Shader phongShader;
    private final Texture texture;

    public Torus(ResourceManager resourceManager) {
        this.phongShader = resourceManager.getResource(GameResources.SHADER_PHONG_MULTILIGHT);
        this.texture = resourceManager.getResource(GameResources.WHITE_TEXTURE);
        // The creator runs only while the key is unregistered; later instances receive the
        // existing mesh.
        this.mesh = resourceManager.addResource(new ResourceKey<MeshGL>("Tile torus"), new ResourceCreator<MeshGL>() {
            @Override
            public MeshGL create() {
                return new MeshGL(createTorus(), MeshGL.RenderType.VERTEX_BUFFER);
            }
        });
    }

    /**
     * Create the torus in the middle of the tile
     *
     * @return Torus mesh
     */
    private Mesh createTorus() {
        // 4 * 16 equals DETAIL * DETAIL, one slot per ring vertex.
        Vertex[] vertices = new Vertex[4 * 16];
        int vertexIndex = 0;

        // Create the vertices first
        for (int i = 0; i < DETAIL; i++) {
            // angleX goes from 0 to pi/2 in DETAIL steps, so the ring centres trace a quarter
            // circle of radius 0.5 around (-0.5, 0.5).
            double angleX = i * Math.PI * 0.5 / (DETAIL - 1);
            float offsetX = (float) (Math.sin(angleX) * 0.5 - 0.5); // -0.5..0.0
            float offsetY = (float) (0.5 - Math.cos(angleX) * 0.5); // 0.0..0.5
            for (int j = 0; j < DETAIL; j++) {
                double angleY = j * Math.PI * 2.0 / DETAIL;
                float x = offsetX + -(float) Math.sin(angleY) * 0.5f * (float) Math.sin(angleX);
                float y = offsetY + (float) Math.sin(angleY) * 0.5f * (float) Math.cos(angleX);
                float z = (float) Math.cos(angleY) * 0.5f;
                // The normal is the unscaled ring offset divided by its 0.5 radius, so it has unit
                // length.
                float normalX = -(float) Math.sin(angleY) * (float) Math.sin(angleX);
                float normalY = (float) Math.sin(angleY) * (float) Math.cos(angleX);
                float normalZ = (float) Math.cos(angleY);

                // Shifting by (0.5, -0.5) and halving puts the arc centre at the origin with arc
                // and tube radius 0.25; ring 0 centres at (0, -0.25, 0) and ring 7 at (0.25, 0,
                // 0).
                Vertex vertex = new Vertex(
                        new Vector3((x + 0.5f) * 0.5f, (y - 0.5f) * 0.5f, z * 0.5f),
                        TEXTURE_COORDINATES,
                        new Vector3(normalX, normalY, normalZ));
                vertices[vertexIndex++] = vertex;
            }
        }

        // Create quads which will later be converted to triangles
        Quad[] quads = new Quad[(DETAIL - 1) * DETAIL];
        int quadIndex = 0;
        // The arc is open, so only DETAIL - 1 bands join consecutive rings.
        for (int i = 0; i < DETAIL - 1; i++) {
            for (int j = 0; j < DETAIL; j++) {
                Vertex v1 = vertices[i * DETAIL + j];
                Vertex v2 = vertices[(i + 1) * DETAIL + j];
                // The modulo closes each ring: for j = 7 the quad wraps back to vertex 0.
                Vertex v3 = vertices[(i + 1) * DETAIL + (j + 1) % DETAIL];
                Vertex v4 = vertices[i * DETAIL + (j + 1) % DETAIL];
                quads[quadIndex++] = new Quad(v1, v2, v3, v4);
            }
        }

        Triangle[] allTriangles = MeshUtil.splitQuads(quads);
        allTriangles = MeshUtil.mirrorHorizontal(allTriangles);
        allTriangles = MeshUtil.mirrorVertical(allTriangles);
        return new Mesh(allTriangles);
    }

    @Override
    public void render(GL gl) {
        texture.bind(gl, phongShader, "texture");
        gl.glPushMatrix();
        // Moves the origin-centred mesh half a unit along each axis.
        gl.glTranslatef(0.5f, 0.5f, 0.5f);
        mesh.render(gl);
        gl.glPopMatrix();
        texture.unbind(gl);
    }

    @Override
    public void render(RenderOptimizer renderOptimizer, Vector3 offset) {
        renderOptimizer.bindTexture(texture, phongShader, "texture");
        // Same half-unit shift as the GL path, added to the tile offset.
        renderOptimizer.drawMesh(mesh, new Vector3(offset.x + 0.5f, offset.y + 0.5f, offset.z + 0.5f));
        renderOptimizer.unbindTexture(texture);
    }

}
