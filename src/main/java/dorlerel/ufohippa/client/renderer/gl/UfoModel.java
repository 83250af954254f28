/*
 * Builds and draws a saucer from three meshes generated in code: a flattened hull, a see-through
 * dome and an inward-facing bowl under the dome. The constructor builds the geometry once and
 * queues each mesh with the resource loader. render draws the hull and the bowl in the skin colour
 * under the phong shader. It then alpha-blends the dome in two culling passes, and for any tag
 * state other than FREE it adds a ring of rotating flares at the hull's widest line. The derived
 * constants tie the dome radius, hull height and dome base to width and height.
 */
package dorlerel.ufohippa.client.renderer.gl;

import java.util.ArrayList;
import java.util.List;

import javax.media.opengl.GL;

import dorlerel.ufohippa.client.gl.GeneralResources;
import dorlerel.ufohippa.client.gl.Mesh;
import dorlerel.ufohippa.client.gl.MeshGL;
import dorlerel.ufohippa.client.gl.Quad;
import dorlerel.ufohippa.client.gl.Shader;
import dorlerel.ufohippa.client.gl.UtilGL;
import dorlerel.ufohippa.client.gl.Vertex;
import dorlerel.ufohippa.client.gl.texturing.FlareTexture;
import dorlerel.ufohippa.client.renderer.AnimationTimer;
import dorlerel.ufohippa.client.resource.ResourceLoader;
import dorlerel.ufohippa.client.resource.ResourceManager;
import dorlerel.ufohippa.game.ufo.TagState;
import dorlerel.ufohippa.game.ufo.UfoSkin;
import dorlerel.ufohippa.game.util.ColorRGB;
import dorlerel.ufohippa.game.util.ColorRGBA;
import dorlerel.ufohippa.game.util.Vector2;
import dorlerel.ufohippa.game.util.Vector3;

public class UfoModel {
	private final MeshGL hullMesh;
	private final MeshGL interiorMesh;
	private final MeshGL domeMesh;
	private static final ColorRGBA domeColor = new ColorRGBA(.5f, .75f, 1f, .5f);
	private static final float width = 1.8f;
	private static final float height = .9f;
	private static final float domeSize = .15f;
	/**
	 * This equals the hull's radius at its last ring, where the hull's angle reaches 0.85π:
	 * sin(0.85π) * 0.9 ≈ 0.41. That leaves hullHeight ≈ 0.49.
	 */
	private static final float domeR = (float) Math.sin(Math.PI * (1 - domeSize)) * width / 2;
	private static final float hullHeight = height - domeR;
	/**
	 * Matches the y of the hull's top ring, about 0.22, so the dome's base sits on the hull's
	 * opening.
	 */
	private static final float domeY = (float) -Math.cos(Math.PI * (1 - domeSize)) * hullHeight / 2;
	private static final float flareCount = 8;
	private static final float flareRotationSpeed = .25f;
	private final Shader phongShader;
	private final FlareTexture flareTexture;

	public UfoModel(ResourceManager resourceManager) {
		phongShader = resourceManager.getResource(GeneralResources.SHADER_PHONG);
		int hullStacks = 10;
		// The dome and bowl share stack and slice counts, so their rings line up at the same rim.
		int domeStacks = 5;
		int slices = 20;
		ResourceLoader resourceLoader = resourceManager.getResourceLoader();
		this.hullMesh = resourceLoader.enqueue(new MeshGL(createHull(hullStacks, slices), MeshGL.RenderType.VERTEX_BUFFER));
		this.domeMesh = resourceLoader.enqueue(new MeshGL(createDome(domeStacks, slices), MeshGL.RenderType.VERTEX_BUFFER));
		this.interiorMesh = resourceLoader.enqueue(new MeshGL(createInterior(domeStacks, slices),
				MeshGL.RenderType.VERTEX_BUFFER));
		this.flareTexture = (FlareTexture) resourceManager.getResource(GeneralResources.TEXTURE_FLARE64);
	}

	private static Mesh createHull(int stacks, int slices) {

		List<Quad> quads = new ArrayList<Quad>();
		// Index 0 is the bottom pole; ring y, slice x lives at 1 + y * slices + x.
		Vertex[] vertices = new Vertex[stacks * slices + 1];
		// Center bottom vertex
		vertices[0] = new Vertex(new Vector3(0, -hullHeight / 2 - domeR / 2, 0), new Vector2(0, 0), new Vector3(0, -1,
				0));
		// Vertices
		for (int y = 0; y < stacks; ++y)
		{
			for (int x = 0; x < slices; ++x)
			{
				// The profile angle runs from 0 to 0.85π across the stacks, so ring 0 has radius 0
				// and the last ring stops at the dome rim instead of closing at a top pole.
				float r = (float) Math.sin((Math.PI * y / (stacks - 1)) * .85f) * width / 2;
				float vx = (float) Math.sin(2 * Math.PI * x / slices) * r;
				float vy = (float) -Math.cos((Math.PI * y / (stacks - 1)) * .85f) * hullHeight / 2;
				// Halving z makes the saucer elliptical, half as deep as it is wide.
				float vz = (float) Math.cos(2 * Math.PI * x / slices) * r / 2;
				float tx = 0;
				float ty = 0;
				float nx = vx;
				// Scaling the normal's y by width / hullHeight accounts for the squashed vertical
				// axis.
				float ny = vy * width / hullHeight;
				float nz = vz;
				vertices[1 + y * slices + x] = new Vertex(new Vector3(vx, vy - domeR / 2,
						vz), new Vector2(tx, ty), new Vector3(nx, ny, nz, true));
			}
		}
		for (int y = 0; y < stacks; ++y)
		{
			for (int x = 0; x < slices; ++x)
			{
				// For y = 0 these indices fall at or below 0 (for example -16 with 20 slices and x
				// = 3), so the clamp sends them to the bottom pole and closes the underside.
				int v1 = 1 + (y - 1) * slices + x;
				int v2 = 1 + (y - 1) * slices + (x + 1) % slices;
				int v3 = 1 + y * slices + (x + 1) % slices;
				int v4 = 1 + y * slices + x;
				v1 = v1 < 0 ? 0 : v1;
				v2 = v2 < 0 ? 0 : v2;
				quads.add(new Quad(vertices[v1], vertices[v2], vertices[v3], vertices[v4]));
			}
		}
		return new Mesh(quads.toArray(new Quad[quads.size()]));
	}

	private static Mesh createDome(int stacks, int slices) {
		List<Quad> quads = new ArrayList<Quad>();
		Vertex[] vertices = new Vertex[stacks * slices + 1];
		// Vertices
		for (int y = 0; y < stacks; ++y)
		{
			for (int x = 0; x < slices; ++x)
			{
				// The angle climbs from 0 toward π/2 over the stacks: ring 0 is the rim at radius
				// domeR, and the apex is added separately.
				float r = (float) Math.cos(Math.PI * y / stacks / 2) * domeR;
				float vx = (float) Math.sin(2 * Math.PI * x / slices) * r;
				float vy = (float) Math.sin(Math.PI * y / stacks / 2) * domeR;
				float vz = (float) Math.cos(2 * Math.PI * x / slices) * r / 2;
				float tx = 0;
				float ty = 0;
				float nx = vx;
				float ny = vy;
				float nz = vz;
				vertices[y * slices + x] = new Vertex(new Vector3(vx, domeY + vy
						- domeR / 2, vz), new Vector2(tx, ty), new Vector3(nx, ny,
						nz, true));
			}
		}
		// The apex takes the last slot, so quads in the top row can point at it.
		vertices[stacks * slices] = new Vertex(new Vector3(0, domeY + domeR - domeR / 2, 0),
				new Vector2(0, 0), new Vector3(0, 1, 0));
		for (int y = 0; y < stacks; ++y)
		{
			for (int x = 0; x < slices; ++x)
			{
				int v1 = y * slices + x;
				int v2 = y * slices + (x + 1) % slices;
				int v3 = (y + 1) * slices + (x + 1) % slices;
				int v4 = (y + 1) * slices + x;
				// In the top row the next-ring indices pass stacks * slices (100 + x with 5 stacks
				// and 20 slices), and clamping folds them onto the apex.
				v3 = v3 > stacks * slices ? stacks * slices : v3;
				v4 = v4 > stacks * slices ? stacks * slices : v4;
				quads.add(new Quad(vertices[v1], vertices[v2], vertices[v3], vertices[v4]));
			}
		}
		return new Mesh(quads.toArray(new Quad[quads.size()]));
	}

	private static Mesh createInterior(int stacks, int slices) {
		List<Quad> quads = new ArrayList<Quad>();
		Vertex[] vertices = new Vertex[stacks * slices + 1];
		// Vertices
		for (int y = 0; y < stacks; ++y)
		{
			for (int x = 0; x < slices; ++x)
			{
				float r = (float) Math.cos(Math.PI * y / stacks / 2) * domeR;
				float vx = (float) Math.sin(2 * Math.PI * x / slices) * r;
				// This mirrors the dome downward to form a bowl under it; the negated normals
				// point inward.
				float vy = (float) -Math.sin(Math.PI * y / stacks / 2) * domeR;
				float vz = (float) Math.cos(2 * Math.PI * x / slices) * r / 2;
				float tx = 0;
				float ty = 0;
				float nx = -vx;
				float ny = -vy;
				float nz = -vz;
				vertices[y * slices + x] = new Vertex(new Vector3(vx, domeY + vy
						- domeR / 2, vz), new Vector2(tx, ty), new Vector3(nx, ny,
						nz, true));
			}
		}
		vertices[stacks * slices] = new Vertex(new Vector3(0, domeY - domeR - domeR / 2, 0),
				new Vector2(0, 0), new Vector3(0, 1, 0));
		for (int y = 0; y < stacks; ++y)
		{
			for (int x = 0; x < slices; ++x)
			{
				int v1 = y * slices + x;
				int v2 = y * slices + (x + 1) % slices;
				int v3 = (y + 1) * slices + (x + 1) % slices;
				int v4 = (y + 1) * slices + x;
				v3 = v3 > stacks * slices ? stacks * slices : v3;
				v4 = v4 > stacks * slices ? stacks * slices : v4;
				quads.add(new Quad(vertices[v1], vertices[v2], vertices[v3], vertices[v4]));
			}
		}
		return new Mesh(quads.toArray(new Quad[quads.size()]));
	}

	public void render(GL gl, UfoSkin skin, TagState tagState,
			AnimationTimer animationTimer) {
		// The skin colour is passed through blend(.5f) before it is applied to the hull and bowl.
		ColorRGB color = skin.getColor().blend(.5f);
		// Phong shading for the pretty UFO.
		UtilGL.applyColor(gl, color);
		phongShader.bind(gl);
		hullMesh.render(gl);
		interiorMesh.render(gl);
		// domeColor has alpha 0.5, so the dome is drawn translucent over the hull and bowl.
		UtilGL.applyColorWithAlpha(gl, domeColor);
		UtilGL.enableBlend(gl, UtilGL.BlendMode.ALPHA_BLEND);
		// Draw the dome's back faces first, then its front faces
		gl.glCullFace(GL.GL_FRONT);
		domeMesh.render(gl);
		gl.glCullFace(GL.GL_BACK);
		domeMesh.render(gl);
		UtilGL.disableBlend(gl);
		phongShader.unbind(gl);
		// Flares appear only when the UFO is tagged. TAG makes them blink; any other non-FREE
		// state uses a fixed size of width / 20 = 0.09.
		if (tagState != TagState.FREE) {
			gl.glColor3f(1, 1, 1);
			UtilGL.enableBlend(gl, UtilGL.BlendMode.ADDITIVE);
			float timer = (float) animationTimer.getTime();
			float size;
			// The blink state runs from 0.1 to 1.1, so the flare size swings between about 0.018
			// and 0.198.
			if (tagState == TagState.TAG)
				// Blinking effect
				size = getTagBlinkState(animationTimer) * width / 10;
			else
				size = width / 20;
			for (int i = 0; i < flareCount; ++i) {
				// Every flare shares this offset, so the whole ring turns one revolution per 4
				// timer units.
				float offset = (float) (2 * Math.PI * timer * flareRotationSpeed);
				// The ring follows the hull's ellipse: radius 0.9 in x and 0.45 in z.
				float x = (float) (Math.sin(2 * Math.PI * i / flareCount
						+ offset)
						* width
						/ 2);
				// The hull is shifted down by domeR / 2, so this height is its widest line.
				float y = - domeR / 2;
				float z = (float) (Math.cos(2 * Math.PI * i / flareCount + offset)
						* width / 4);
				UtilGL.drawTexturedSquare(gl, flareTexture, x, y, z + .1f, size);
			}
			UtilGL.disableBlend(gl);
		}
	}

	public float getTagBlinkState(AnimationTimer animationTimer) {
		// Squaring keeps the value non-negative, and the +0.1 stops the flares from vanishing
		// completely. sin² repeats every π / 5.2 ≈ 0.6 timer units.
		float state = (float) Math.sin(animationTimer.getTime() * 5.2);
		return state * state + .1f;
	}
}
