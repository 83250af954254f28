/*
 * Builds and draws pipe tiles from six base meshes. Each Shape pairs a BaseShape with a count of
 * quarter turns. The constructor takes the Phong shader and the white texture, then requests the
 * base mesh under a key made from the base shape name, with a creator that runs createPipe. The
 * create methods place vertex rings along a tube path or a sphere and join neighbouring rings into
 * quads. Both render paths bind the texture, turn the mesh about z inside the tile, draw it and
 * unbind.
 */
package dorlerel.ufohippa.client.renderer.gl.tiles.pipes;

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

public class Pipe implements Renderable {
	/**
	 * Vertices per tube circle, in 45-degree steps. The literal sizes below (16, 5 * 8, offset 40,
	 * 8*8, eight rings) assume 8 and must change with it.
	 */
	private static final int DETAIL = 8;
	/**
	 * Shared by every vertex; the meshes carry only positions and normals.
	 */
	private static final Vector2 TEXTURE_COORDINATES = new Vector2(0.0f, 0.0f);
	/**
	 * Render turns by -rotation * 90 degrees about z. TOP (END, 1) turns -90, which carries the
	 * END mesh's x=-0.5 end to y=0.5.
	 */
	enum Shape {
		LEFT(BaseShape.END, 0), TOP(BaseShape.END, 1), RIGHT(BaseShape.END, 2), BOTTOM(BaseShape.END, 3),
		TOP_LEFT(BaseShape.CURVE, 0), TOP_RIGHT(BaseShape.CURVE, 1), LEFT_BOTTOM(BaseShape.CURVE, 3), RIGHT_BOTTOM(BaseShape.CURVE, 2),
		TOP_LEFT_RIGHT(BaseShape.JUNCTION, 0), TOP_LEFT_BOTTOM(BaseShape.JUNCTION, 3), 
		TOP_RIGHT_BOTTOM(BaseShape.JUNCTION, 1), LEFT_RIGHT_BOTTOM(BaseShape.JUNCTION, 2), 
		LEFT_RIGHT(BaseShape.STRAIGHT, 0), TOP_BOTTOM(BaseShape.STRAIGHT, 1),
		TOP_LEFT_RIGHT_BOTTOM(BaseShape.FULL, 0),
		SPHERE(BaseShape.NONE, 0);

		private final BaseShape baseShape;
		private final int rotation;

		private Shape(BaseShape baseShape, int rotation) {
			this.baseShape = baseShape;
			this.rotation = rotation;
		}
	}
	/**
	 * Chooses which create method createPipe calls; NONE builds a sphere.
	 */
	private enum BaseShape {
		END, CURVE, JUNCTION, STRAIGHT, FULL, NONE
	}

	private final Shader phongShader;
	private final Texture texture;
	private final MeshGL mesh;
	/**
	 * The mesh depends only on the base shape, so this value alone tells LEFT from TOP.
	 */
	private final int rotation;

	public Pipe(ResourceManager resourceManager, final Shape shape) {
		phongShader = resourceManager.getResource(GameResources.SHADER_PHONG_MULTILIGHT);
		texture = resourceManager.getResource(GameResources.WHITE_TEXTURE);
		// The key holds only the base shape name, so LEFT, TOP, RIGHT and BOTTOM share one key.
		// This matches createPipe, which reads only baseShape.
		mesh = resourceManager.addResource(new ResourceKey("Tile pipe " + shape.baseShape.name()), new ResourceCreator<MeshGL>() {
			@Override
			public MeshGL create() {
				return new MeshGL(createPipe(shape), MeshGL.RenderType.VERTEX_BUFFER);
			}
		});
		rotation = shape.rotation;
	}
	
	private Mesh createPipe(Shape shape) {
		switch (shape.baseShape) {
		case END: return createEndPipe();
		case STRAIGHT: return createStraightPipe();
		case CURVE: return createCurvePipe();
		case JUNCTION: return createJunctionPipe();
		case FULL: return createFullPipe();
		case NONE: return createSpherePipe();
		}
		// Reached only by a BaseShape with no case above.
		throw new IllegalArgumentException();
	}
	
	/**
	 * A radius-0.5 cylinder along x from -0.5 to 0, capped by a hemisphere that reaches x=0.5.
	 */
	private Mesh createEndPipe() {
		// cylinder
		{
			// Interleaved: even indices sit at x=-0.5 and odd ones at x=0; 16 is 2 * DETAIL.
			Vertex[] vertices = new Vertex[16];
			
			int vertexIndex = 0;
			for(int i = 0; i < DETAIL; i++) {
				// For i=2 the angle is pi/2, giving y=0.5, z about 0 and normal (0, 1, 0).
				double angle = i * Math.PI * 2.0 / DETAIL;
				float y = (float) Math.sin(angle) * 0.5f;
				float z = (float) Math.cos(angle) * 0.5f;
				float ny = (float) Math.sin(angle);
				float nz = (float) Math.cos(angle);
				Vertex vertex1 = new Vertex(new Vector3(-0.5f, y, z), TEXTURE_COORDINATES, new Vector3(0.0f, ny, nz));
				Vertex vertex2 = new Vertex(new Vector3(0.0f, y, z), TEXTURE_COORDINATES, new Vector3(0.0f, ny, nz));
				vertices[vertexIndex++] = vertex1;
				vertices[vertexIndex++] = vertex2;
			}

			Quad[] quads = new Quad[DETAIL];
			int quadIndex = 0;
			for(int i = 0; i < DETAIL; i++) {
				// The modulo closes the ring, so quad 7 uses indices 14, 15, 1 and 0.
				Vertex v1 = vertices[(i*2) % vertices.length];
				Vertex v2 = vertices[(i*2+1) % vertices.length];
				Vertex v3 = vertices[(i*2+3) % vertices.length];
				Vertex v4 = vertices[(i*2+2) % vertices.length];
				quads[quadIndex++] = new Quad(v1, v2, v3, v4);
			}
			
			// Half sphere (joint)
			Vertex[] jointVertices = new Vertex[DETAIL * 8];
			int jointVertexIndex = 0;
			// Eight rings over angle1 from 0 to pi/2 in 7 steps. As x rises from 0 to 0.5, the
			// radius cos(angle1)*0.5 falls from 0.5 to about 0, so ring 0 meets the cylinder's far
			// ring and ring 7 is the tip.
			for (int i = 0; i < 8; i++) {
				double angle1 = (i * Math.PI * 0.5) / 7;
				float x = (float) Math.sin(angle1) * 0.5f;
				float nx = (float) Math.sin(angle1);

				for (int j = 0; j < DETAIL; j++) {
					double angle2 = j * Math.PI * 2.0 / DETAIL;
					float y = (float) Math.cos(angle1) * (float) Math.sin(angle2) * 0.5f;
					float z = (float) Math.cos(angle1) * (float) Math.cos(angle2) * 0.5f;
					float ny = (float) Math.cos(angle1) * (float) Math.sin(angle2);
					float nz = (float) Math.cos(angle1) * (float) Math.cos(angle2);
					Vertex vertex = new Vertex(new Vector3(x, y, z), TEXTURE_COORDINATES, new Vector3(nx, ny, nz));
					jointVertices[jointVertexIndex++] = vertex;
				}
			}
			
			Quad[] jointQuads = new Quad[DETAIL * 7];
			int jointQuadIndex = 0;
			// Vertex index is ring * DETAIL + step; (j + 1) % DETAIL joins step 7 back to step 0.
			for (int i = 0; i < 7; i++) {
				for (int j = 0; j < DETAIL; j++) {
					Vertex v1 = jointVertices[i * DETAIL + j];
					Vertex v2 = jointVertices[(i + 1) * DETAIL + j];
					Vertex v3 = jointVertices[(i + 1) * DETAIL + (j + 1) % DETAIL];
					Vertex v4 = jointVertices[i * DETAIL + (j + 1) % DETAIL];
					jointQuads[jointQuadIndex++] = new Quad(v1, v2, v3, v4);
				}
			}
			
			Triangle[] allTriangles = MeshUtil.merge(MeshUtil.splitQuads(quads), MeshUtil.splitQuads(jointQuads));

			// Set resulting mesh
			return new Mesh(allTriangles);
		}
	}

	/**
	 * An uncapped cylinder from x=-0.5 to 0.5, with the same ring layout and wrap as the end pipe.
	 */
	private Mesh createStraightPipe() {
		Vertex[] vertices = new Vertex[16];
		
		int vertexIndex = 0;
		for(int i = 0; i < DETAIL; i++) {
			double angle = i * Math.PI * 2.0 / DETAIL;
			float y = (float) Math.sin(angle) * 0.5f;
			float z = (float) Math.cos(angle) * 0.5f;
			float ny = (float) Math.sin(angle);
			float nz = (float) Math.cos(angle);
			Vertex vertex1 = new Vertex(new Vector3(-0.5f, y, z), TEXTURE_COORDINATES, new Vector3(0.0f, ny, nz));
			Vertex vertex2 = new Vertex(new Vector3( 0.5f, y, z), TEXTURE_COORDINATES, new Vector3(0.0f, ny, nz));
			vertices[vertexIndex++] = vertex1;
			vertices[vertexIndex++] = vertex2;
		}

		Quad[] quads = new Quad[DETAIL];
		int quadIndex = 0;
		for(int i = 0; i < DETAIL; i++) {
			Vertex v1 = vertices[(i*2) % vertices.length];
			Vertex v2 = vertices[(i*2+1) % vertices.length];
			Vertex v3 = vertices[(i*2+3) % vertices.length];
			Vertex v4 = vertices[(i*2+2) % vertices.length];
			quads[quadIndex++] = new Quad(v1, v2, v3, v4);
		}

		return new Mesh(quads);
	}

	/**
	 * A radius-0.5 tube along a quarter circle centred at (-0.5, 0.5). The path runs from (-0.5,
	 * 0) at i=0 to (0, 0.5) at i=7, so ring 0 lies in the x=-0.5 plane and ring 7 in the y=0.5
	 * plane.
	 */
	private Mesh createCurvePipe() {
		Vertex[] vertices = new Vertex[DETAIL * 8];
		int vertexIndex = 0;
		for (int i = 0; i < 8; i++) {
			double angle1 = (i * Math.PI * 0.5) / 7;
			float x1 = (float) (Math.sin(angle1) * 0.5 - 0.5);
			float y1 = (float) (0.5 - Math.cos(angle1) * 0.5);

			for (int j = 0; j < DETAIL; j++) {
				double angle2 = j * Math.PI * 2.0 / DETAIL;
				// The ring spreads along z and along (-sin angle1, cos angle1), across the path:
				// that is +y at angle1=0 and -x at pi/2.
				float x = x1 + -(float) Math.sin(angle2) * 0.5f * (float) Math.sin(angle1);
				float y = y1 + (float) Math.sin(angle2) * 0.5f * (float) Math.cos(angle1);
				float z = (float) Math.cos(angle2) * 0.5f;
				float nx = -(float) Math.sin(angle2) * (float) Math.sin(angle1);
				float ny = (float) Math.sin(angle2) * (float) Math.cos(angle1);
				float nz = (float) Math.cos(angle2);
				Vertex vertex = new Vertex(new Vector3(x, y, z), TEXTURE_COORDINATES, new Vector3(nx, ny, nz));
				vertices[vertexIndex++] = vertex;
			}
		}

		Quad[] quads = new Quad[DETAIL * 7];
		int quadIndex = 0;
		for (int i = 0; i < 7; i++) {
			for (int j = 0; j < DETAIL; j++) {
				Vertex v1 = vertices[i * DETAIL + j];
				Vertex v2 = vertices[(i + 1) * DETAIL + j];
				Vertex v3 = vertices[(i + 1) * DETAIL + (j + 1) % DETAIL];
				Vertex v4 = vertices[i * DETAIL + (j + 1) % DETAIL];
				quads[quadIndex++] = new Quad(v1, v2, v3, v4);
			}
		}

		// Set resulting mesh
		return new Mesh(quads);
	}
	
	/**
	 * Builds the sin(angle2) >= 0 half of the curved tube, the y <= 0 half of a cylinder from
	 * x=-0.5 to 0, and a flat fan at z=0.5, then passes the result through mirrorHorizontal.
	 */
	private Mesh createJunctionPipe() {
		// Rows of DETAIL/2 + 1 = 5 vertices, eight rows per block: indices 0..39 hold the curve
		// and 40..79 the half cylinder.
		Vertex[] vertices = new Vertex[(5 * 8) + (5 * 8)];
		int vertexIndex = 0;
		
		// Curved half tube (joint)
		for (int i = 0; i < 8; i++) {
			double angle1 = (i * Math.PI * 0.5) / 7;
			float x1 = (float) (Math.sin(angle1) * 0.5 - 0.5);
			float y1 = (float) (0.5 - Math.cos(angle1) * 0.5);

			// The inclusive bound keeps both ends of the open half ring (angle2 from 0 to pi), so
			// no wrap is needed.
			for (int j = 0; j <= DETAIL / 2; j++) {
				double angle2 = j * Math.PI * 2.0 / DETAIL;
				float x = x1 + -(float) Math.sin(angle2) * 0.5f * (float) Math.sin(angle1);
				float y = y1 + (float) Math.sin(angle2) * 0.5f * (float) Math.cos(angle1);
				float z = (float) Math.cos(angle2) * 0.5f;
				float nx = -(float) Math.sin(angle2) * (float) Math.sin(angle1);
				float ny = (float) Math.sin(angle2) * (float) Math.cos(angle1);
				float nz = (float) Math.cos(angle2);
				Vertex vertex = new Vertex(new Vector3(x, y, z), TEXTURE_COORDINATES, new Vector3(nx, ny, nz));
				vertices[vertexIndex++] = vertex;
			}
		}
		
		// Half cylinder
		for (int i = 0; i < 8; i++) {
			// angle2 from pi to 2 pi gives y <= 0; x goes from -0.5 at i=0 to 0 at i=7.
			for (int j = DETAIL / 2; j <= DETAIL; j++) {
				double angle2 = j * Math.PI * 2.0 / DETAIL;
				float x = -0.5f + (0.5f * i / 7f);
				float y = (float) Math.sin(angle2) * 0.5f;
				float z = (float) Math.cos(angle2) * 0.5f;
				float nx = 0.0f;
				float ny = (float) Math.sin(angle2);
				float nz = (float) Math.cos(angle2);
				Vertex vertex = new Vertex(new Vector3(x, y, z), TEXTURE_COORDINATES, new Vector3(nx, ny, nz));
				vertices[vertexIndex++] = vertex;
			}
		}
		
		// 56 = 2 blocks x 7 bands x 4 quads; j + 1 never exceeds 4.
		Quad[] quads = new Quad[DETAIL * 7];
		{
			int quadIndex = 0;
			for (int i = 0; i < 7; i++) {
				for (int j = 0; j < DETAIL/2; j++) {
					Vertex v1 = vertices[i * ((DETAIL/2)+1) + j];
					Vertex v2 = vertices[(i + 1) * ((DETAIL/2)+1) + j];
					Vertex v3 = vertices[(i + 1) * ((DETAIL/2)+1) + (j + 1)];
					Vertex v4 = vertices[i * ((DETAIL/2)+1) + (j + 1)];
					quads[quadIndex++] = new Quad(v1, v2, v3, v4);
				}
			}
			for (int i = 0; i < 7; i++) {
				for (int j = 0; j < DETAIL/2; j++) {
					// 40 is the first half-cylinder index.
					Vertex v1 = vertices[40 + i * ((DETAIL/2)+1) + j];
					Vertex v2 = vertices[40 + (i + 1) * ((DETAIL/2)+1) + j];
					Vertex v3 = vertices[40 + (i + 1) * ((DETAIL/2)+1) + (j + 1)];
					Vertex v4 = vertices[40 + i * ((DETAIL/2)+1) + (j + 1)];
					quads[quadIndex++] = new Quad(v1, v2, v3, v4);
				}
			}

		}
		
		// Fill
		Triangle[] triangles = new Triangle[7];
		{
			Vertex v1 = new Vertex(new Vector3(0.0f, 0.0f, 0.5f), TEXTURE_COORDINATES, new Vector3(0.0f, 0.0f, 1.0f));
			int triangleIndex = 0;
			for (int i = 0; i < 7; i++) {
				Vertex v2 = vertices[(i + 1) * ((DETAIL/2)+1)];
				Vertex v3 = vertices[i * ((DETAIL/2)+1)];
				triangles[triangleIndex++] = new Triangle(v1, v2, v3);
			}
		}
		
		Triangle[] allTriangles = MeshUtil.merge(MeshUtil.splitQuads(quads), triangles);
		allTriangles = MeshUtil.mirrorHorizontal(allTriangles);

		// Set resulting mesh
		return new Mesh(allTriangles);
	}

	/**
	 * The junction's curved half tube and fan without the half cylinder (40 vertices, 28 quads, 7
	 * triangles), passed through mirrorHorizontal and then mirrorVertical.
	 */
	private Mesh createFullPipe() {
		Vertex[] vertices = new Vertex[(5 * 8)];
		int vertexIndex = 0;
		
		// Curved half tube (joint)
		for (int i = 0; i < 8; i++) {
			double angle1 = (i * Math.PI * 0.5) / 7;
			float x1 = (float) (Math.sin(angle1) * 0.5 - 0.5);
			float y1 = (float) (0.5 - Math.cos(angle1) * 0.5);

			for (int j = 0; j <= DETAIL / 2; j++) {
				double angle2 = j * Math.PI * 2.0 / DETAIL;
				float x = x1 + -(float) Math.sin(angle2) * 0.5f * (float) Math.sin(angle1);
				float y = y1 + (float) Math.sin(angle2) * 0.5f * (float) Math.cos(angle1);
				float z = (float) Math.cos(angle2) * 0.5f;
				float nx = -(float) Math.sin(angle2) * (float) Math.sin(angle1);
				float ny = (float) Math.sin(angle2) * (float) Math.cos(angle1);
				float nz = (float) Math.cos(angle2);
				Vertex vertex = new Vertex(new Vector3(x, y, z), TEXTURE_COORDINATES, new Vector3(nx, ny, nz));
				vertices[vertexIndex++] = vertex;
			}
		}
		
		Quad[] quads = new Quad[((DETAIL/2) * 7)];
		{
			int quadIndex = 0;
			for (int i = 0; i < 7; i++) {
				for (int j = 0; j < DETAIL/2; j++) {
					Vertex v1 = vertices[i * ((DETAIL/2)+1) + j];
					Vertex v2 = vertices[(i + 1) * ((DETAIL/2)+1) + j];
					Vertex v3 = vertices[(i + 1) * ((DETAIL/2)+1) + (j + 1)];
					Vertex v4 = vertices[i * ((DETAIL/2)+1) + (j + 1)];
					quads[quadIndex++] = new Quad(v1, v2, v3, v4);
				}
			}
		}
		
		// Fill
		Triangle[] triangles = new Triangle[7];
		{
			Vertex v1 = new Vertex(new Vector3(0.0f, 0.0f, 0.5f), TEXTURE_COORDINATES, new Vector3(0.0f, 0.0f, 1.0f));
			int triangleIndex = 0;
			for (int i = 0; i < 7; i++) {
				Vertex v2 = vertices[(i + 1) * ((DETAIL/2)+1)];
				Vertex v3 = vertices[i * ((DETAIL/2)+1)];
				triangles[triangleIndex++] = new Triangle(v1, v2, v3);
			}
		}
		
		Triangle[] allTriangles = MeshUtil.merge(MeshUtil.splitQuads(quads), triangles);
		allTriangles = MeshUtil.mirrorHorizontal(allTriangles);
		allTriangles = MeshUtil.mirrorVertical(allTriangles);

		// Set resulting mesh
		return new Mesh(allTriangles);
	}

	/**
	 * A radius-0.5 sphere: eight rings over angle1 from 0 to pi, with x from -0.5 to 0.5 and ring
	 * radius sin(angle1)*0.5, so rings 0 and 7 shrink to the poles. Normals are the positions
	 * times 2.
	 */
	private Mesh createSpherePipe() {
		// Sphere
		Vertex[] vertexes = new Vertex[8*8];
		{
			int vertexIndex = 0;
			for (int i = 0; i < 8; i++) {
				double angle1 = (i * Math.PI * 1.0) / 7;
				float x = -(float) Math.cos(angle1) * 0.5f;
				float nx = -(float) Math.cos(angle1);

				for (int j = 0; j < DETAIL; j++) {
					double angle2 = j * Math.PI * 2.0 / DETAIL;
					float y = (float) Math.sin(angle1) * (float) Math.sin(angle2) * 0.5f;
					float z = (float) Math.sin(angle1) * (float) Math.cos(angle2) * 0.5f;
					float ny = (float) Math.sin(angle1) * (float) Math.sin(angle2);
					float nz = (float) Math.sin(angle1) * (float) Math.cos(angle2);
					Vertex vertex = new Vertex(new Vector3(x, y, z), TEXTURE_COORDINATES, new Vector3(nx, ny, nz));
					vertexes[vertexIndex++] = vertex;
				}
			}
		}

		Quad[] quads = new Quad[8*7];
		{
			int quadIndex = 0;
			for (int i = 0; i < 7; i++) {
				for (int j = 0; j < DETAIL; j++) {
					Vertex v1 = vertexes[i * DETAIL + j];
					Vertex v2 = vertexes[(i + 1) * DETAIL + j];
					Vertex v3 = vertexes[(i + 1) * DETAIL + (j + 1) % DETAIL];
					Vertex v4 = vertexes[i * DETAIL + (j + 1) % DETAIL];
					quads[quadIndex++] = new Quad(v1, v2, v3, v4);
				}
			}
		}

		// Set resulting mesh
		return new Mesh(quads);
	}

	@Override
	public void render(GL gl) {
		texture.bind(gl, phongShader, "texture");

		// Push and pop keep this tile's transform out of later draws.
		gl.glPushMatrix();
		// Moves the origin-centred mesh to span 0..1. It applies to vertices after the rotation,
		// so the turn happens about the tile centre.
		gl.glTranslatef(0.5f, 0.5f, 0.5f);
		// Rotation 2 gives -180 degrees, which puts an END mesh's x=-0.5 end at x=0.5, as RIGHT
		// needs.
		gl.glRotatef(-rotation * 90, 0, 0, 1);
		mesh.render(gl);
		gl.glPopMatrix();

		texture.unbind(gl);
	}

	@Override
	public void render(RenderOptimizer renderOptimizer, Vector3 offset) {
		renderOptimizer.bindTexture(texture, phongShader, "texture");

		// The same transform as the direct path, wrapped in a Drawable that reads mesh and
		// rotation from this instance and is passed along with the offset.
		renderOptimizer.drawCustom(new RenderOptimizer.Drawable() {
			@Override
			public void render(GL gl) {
				gl.glPushMatrix();
				gl.glTranslatef(0.5f, 0.5f, 0.5f);
				gl.glRotatef(-rotation * 90, 0, 0, 1);
				mesh.render(gl);
				gl.glPopMatrix();
			}
		}, offset);

		renderOptimizer.unbindTexture(texture);
	}
}
