/*
 * Turns a Mesh into OpenGL draw calls using one of four modes chosen at construction. load does
 * the context-free work: for the two array modes it merges equal corners into indexed position,
 * texture-coordinate and normal buffers. loadGl needs a GL context: for VERTEX_BUFFER it uploads
 * those buffers to buffer objects and drops the client copies, and for DISPLAY_LIST it records the
 * immediate-mode draw once. render then issues the draw for the mode, so for VERTEX_BUFFER load
 * must come before loadGl and both before render.
 */
package dorlerel.ufohippa.client.gl;

import com.sun.opengl.util.BufferUtil;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.media.opengl.GL;

import dorlerel.ufohippa.client.resource.ResourceGL;
import dorlerel.ufohippa.game.util.Vector2;
import dorlerel.ufohippa.game.util.Vector3;

import org.jetbrains.annotations.NotNull;

public class MeshGL implements ResourceGL {

    public enum RenderType {
        DIRECT,
        DISPLAY_LIST,
        VERTEX_ARRAY,
        VERTEX_BUFFER
    }

    private final Mesh mesh;
    private final RenderType renderType;
    /**
     * Set only by loadGl in DISPLAY_LIST mode.
     */
    private int displayListId;
    /**
     * Client-side data built by createBuffers; in VERTEX_BUFFER mode buildVBOs nulls these after
     * upload.
     */
    private ShortBuffer indices;
    private FloatBuffer vertices;
    private FloatBuffer texCoords;
    private FloatBuffer normals;
    /**
     * indexCount is three per triangle; vertexCount is the number of distinct corners, at most
     * indexCount.
     */
    private int indexCount;
    private int vertexCount;
    private int VBOIndices;
    private int VBOVertices;
    private int VBOTexCoords;
    private int VBONormals;

    public MeshGL(Mesh mesh, RenderType renderType) {
        this.renderType = renderType;
        this.mesh = mesh;
    }

    @Override
    public void load() {
        // DIRECT and DISPLAY_LIST need no prepared arrays, since both read the Mesh triangles
        // directly.
        switch (renderType) {
        case VERTEX_ARRAY:
            createBuffers(mesh);
            break;
        case VERTEX_BUFFER:
            createBuffers(mesh);
            break;
        }
    }

    @Override
    public void loadGl(GL gl) {
        // VERTEX_ARRAY needs no GL setup: its arrays stay in client memory and are passed on every
        // render.
        switch (renderType) {
        case VERTEX_BUFFER:
            buildVBOs(gl);
            break;
        case DISPLAY_LIST:
            // GL_COMPILE records renderDirect's calls without drawing them; render replays them
            // with glCallList.
            displayListId = gl.glGenLists(1);
            gl.glNewList(displayListId, GL.GL_COMPILE);
            renderDirect(gl, mesh);
            gl.glEndList();
            break;
        }
    }

    /**
     * Flattens the triangles into indexed arrays, giving one vertex slot to all corners with equal
     * position, texture coordinate and normal; a quad split into two triangles with one shared
     * normal gives 6 indices but only 4 vertices.
     */
    private void createBuffers(Mesh mesh) {
        final Triangle[] triangles = mesh.getTriangles();

        indexCount = triangles.length * 3;
        indices = BufferUtil.newShortBuffer(indexCount);

        int index = 0;
        // Insertion order equals assigned index, so iterating the keys later writes vertex i's
        // data at slot i.
        final Map<VertexInfo, Short> vertexMap = new LinkedHashMap<VertexInfo, Short>();
        for (Triangle triangle : triangles) {
            Vector3 faceNormal = triangle.getNormal();
            for (Vertex vertex : triangle.getVertices()) {
                Vector3 vertexNormal = vertex.getNormal();
                // A vertex's own normal wins; otherwise the triangle's face normal is used, and
                // one of the two must be present.
                Vector3 normal = vertexNormal != null ? vertexNormal : faceNormal;
                assert normal != null;
                VertexInfo key = new VertexInfo(vertex.getPosition(), vertex.getTextureCoordinates(), normal);
                if (!vertexMap.containsKey(key)) {
                    // Indices are stored as shorts and drawn as GL_UNSIGNED_SHORT, so 65536
                    // distinct vertices are addressable; index 32768 casts to -32768, which GL
                    // reads as 32768.
                    vertexMap.put(key, (short) index++);
                }
                indices.put(vertexMap.get(key));
            }
        }

        vertexCount = index;
        // flip rewinds each buffer and limits it to what was written, so GL reads from the start.
        indices.flip();

        vertices = BufferUtil.newFloatBuffer(vertexCount * 3);
        texCoords = BufferUtil.newFloatBuffer(vertexCount * 3);
        normals = BufferUtil.newFloatBuffer(vertexCount * 3);

        for (VertexInfo vertexInfo : vertexMap.keySet()) {
            Vector3 position = vertexInfo.getPosition();
            Vector2 textureCoordinates = vertexInfo.getTextureCoordinates();
            Vector3 normal = vertexInfo.getNormal();

            vertices.put(position.x);
            vertices.put(position.y);
            vertices.put(position.z);

            texCoords.put(textureCoordinates.x);
            texCoords.put(textureCoordinates.y);

            normals.put(normal.x);
            normals.put(normal.y);
            normals.put(normal.z);
        }
        vertices.flip();
        texCoords.flip();
        normals.flip();
    }

    /**
     * Merge key: equals and hashCode cover all three fields, so corners at one position but with a
     * different normal or texture coordinate stay separate vertices, as at hard edges or texture
     * seams.
     */
    private static class VertexInfo {

        @NotNull private final Vector3 position;
        @NotNull private final Vector2 textureCoordinates;
        @NotNull private final Vector3 normal;

        private VertexInfo(@NotNull Vector3 position, @NotNull Vector2 textureCoordinates, @NotNull Vector3 normal) {
            this.position = position;
            this.textureCoordinates = textureCoordinates;
            this.normal = normal;
        }

        @NotNull
        public Vector3 getPosition() {
            return position;
        }

        @NotNull
        public Vector2 getTextureCoordinates() {
            return textureCoordinates;
        }

        @NotNull
        public Vector3 getNormal() {
            return normal;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) { return true; }
            if (o == null || getClass() != o.getClass()) { return false; }

            VertexInfo that = (VertexInfo) o;

            if (!normal.equals(that.normal)) { return false; }
            if (!position.equals(that.position)) { return false; }
            if (!textureCoordinates.equals(that.textureCoordinates)) { return false; }

            return true;
        }

        @Override
        public int hashCode() {
            int result = position.hashCode();
            result = 31 * result + textureCoordinates.hashCode();
            result = 31 * result + normal.hashCode();
            return result;
        }
    }

    /**
     * Uploads the client arrays to four new buffer objects, unbinding each afterwards so later
     * client-array calls are not taken as buffer offsets; createBuffers must have run first.
     */
    private void buildVBOs(GL gl) {
        int[] temp = new int[4];
        gl.glGenBuffers(4, temp, 0);

        int id = 0;

        VBOVertices = temp[id++];
        gl.glBindBuffer(GL.GL_ARRAY_BUFFER, VBOVertices);
        // Sizes are in bytes: three 4-byte floats per vertex, such as 48 bytes for 4 vertices;
        // indices below take 2 bytes each.
        gl.glBufferData(GL.GL_ARRAY_BUFFER, vertexCount * 3 * 4, vertices, GL.GL_STATIC_DRAW);
        gl.glBindBuffer(GL.GL_ARRAY_BUFFER, 0);

        VBOTexCoords = temp[id++];
        gl.glBindBuffer(GL.GL_ARRAY_BUFFER, VBOTexCoords);
        gl.glBufferData(GL.GL_ARRAY_BUFFER, vertexCount * 2 * 4, texCoords, GL.GL_STATIC_DRAW);
        gl.glBindBuffer(GL.GL_ARRAY_BUFFER, 0);

        VBONormals = temp[id++];
        gl.glBindBuffer(GL.GL_ARRAY_BUFFER, VBONormals);
        gl.glBufferData(GL.GL_ARRAY_BUFFER, vertexCount * 3 * 4, normals, GL.GL_STATIC_DRAW);
        gl.glBindBuffer(GL.GL_ARRAY_BUFFER, 0);

        VBOIndices = temp[id];
        gl.glBindBuffer(GL.GL_ELEMENT_ARRAY_BUFFER, VBOIndices);
        gl.glBufferData(GL.GL_ELEMENT_ARRAY_BUFFER, indexCount * 2, indices, GL.GL_STATIC_DRAW);
        gl.glBindBuffer(GL.GL_ELEMENT_ARRAY_BUFFER, 0);

        // The buffer objects now hold the data, so the client copies are released; VERTEX_BUFFER
        // rendering uses only the buffer ids.
        vertices = null;
        texCoords = null;
        normals = null;
        indices = null;
    }

    private void destroyVBOs(GL gl) {
        int[] buffers = new int[] { VBOVertices, VBOTexCoords, VBONormals, VBOIndices };
        gl.glDeleteBuffers(4, buffers, 0);
    }

    /**
     * Draws with the mode chosen at construction; the array modes enable the three client states
     * only around the draw and disable them afterwards.
     */
    public void render(GL gl) {
        switch (renderType) {
        case DIRECT:
            renderDirect(gl, mesh);
            break;
        case VERTEX_ARRAY:
            gl.glEnableClientState(GL.GL_VERTEX_ARRAY);
            gl.glEnableClientState(GL.GL_TEXTURE_COORD_ARRAY);
            gl.glEnableClientState(GL.GL_NORMAL_ARRAY);
            gl.glVertexPointer(3, GL.GL_FLOAT, 0, vertices);
            gl.glTexCoordPointer(2, GL.GL_FLOAT, 0, texCoords);
            gl.glNormalPointer(GL.GL_FLOAT, 0, normals);
            gl.glDrawElements(GL.GL_TRIANGLES, indexCount, GL.GL_UNSIGNED_SHORT, indices);
            gl.glDisableClientState(GL.GL_NORMAL_ARRAY);
            gl.glDisableClientState(GL.GL_TEXTURE_COORD_ARRAY);
            gl.glDisableClientState(GL.GL_VERTEX_ARRAY);
            break;
        case VERTEX_BUFFER:
            gl.glEnableClientState(GL.GL_VERTEX_ARRAY);
            gl.glEnableClientState(GL.GL_TEXTURE_COORD_ARRAY);
            gl.glEnableClientState(GL.GL_NORMAL_ARRAY);
            gl.glBindBuffer(GL.GL_ARRAY_BUFFER, VBOVertices);
            // With a buffer bound, the last argument is a byte offset into it, here the start.
            gl.glVertexPointer(3, GL.GL_FLOAT, 0, 0L);
            gl.glBindBuffer(GL.GL_ARRAY_BUFFER, VBOTexCoords);
            gl.glTexCoordPointer(2, GL.GL_FLOAT, 0, 0L);
            gl.glBindBuffer(GL.GL_ARRAY_BUFFER, VBONormals);
            gl.glNormalPointer(GL.GL_FLOAT, 0, 0L);
            gl.glBindBuffer(GL.GL_ELEMENT_ARRAY_BUFFER, VBOIndices);
            gl.glDrawElements(GL.GL_TRIANGLES, indexCount, GL.GL_UNSIGNED_SHORT, 0L);
            gl.glBindBuffer(GL.GL_ARRAY_BUFFER, 0);
            gl.glBindBuffer(GL.GL_ELEMENT_ARRAY_BUFFER, 0);
            gl.glDisableClientState(GL.GL_NORMAL_ARRAY);
            gl.glDisableClientState(GL.GL_TEXTURE_COORD_ARRAY);
            gl.glDisableClientState(GL.GL_VERTEX_ARRAY);
            break;
        case DISPLAY_LIST:
            gl.glCallList(displayListId);
            break;
        }
    }

    /**
     * Immediate-mode drawing with one glBegin/glEnd pair per triangle; the face normal is sent
     * first and a vertex normal, where present, overrides it, while a vertex without one keeps the
     * last normal sent.
     */
    private void renderDirect(GL gl, Mesh mesh) {
        final Triangle[] triangles = mesh.getTriangles();

        for (Triangle triangle : triangles) {
            gl.glBegin(GL.GL_TRIANGLES);
            Vector3 normal = triangle.getNormal();
            if (normal != null) {
                gl.glNormal3fv(normal.toFloatArray(), 0);
            }
            for (Vertex vertex : triangle.getVertices()) {
                normal = vertex.getNormal();
                if (normal != null) {
                    gl.glNormal3fv(normal.toFloatArray(), 0);
                }
                gl.glTexCoord2f(vertex.getTextureCoordinates().x, vertex.getTextureCoordinates().y);
                gl.glVertex3fv(vertex.getPosition().toFloatArray(), 0);
            }
            gl.glEnd();
        }
    }

}
