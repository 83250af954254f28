/*
 * Draws meshes or custom drawables at once while skipping GL state changes that repeat the
 * previous draw. Callers set color, texture and shader uniforms on currentState, then drawMesh or
 * drawCustom records the offset and geometry and renders. The state used is then copied into
 * previousState, and the next draw compares against that copy to decide which color, program,
 * texture and float uniform to send again. currentShaders keeps one ShaderData per Shader, so
 * uniform values set for a shader persist across draws until changed.
 */
package dorlerel.ufohippa.client.gl;

import java.util.HashMap;
import java.util.Map;

import javax.media.opengl.GL;

import dorlerel.ufohippa.client.gl.texturing.Texture;
import dorlerel.ufohippa.game.util.ColorRGB;
import dorlerel.ufohippa.game.util.Vector3;

public class RenderOptimizer {

	private static class RenderState {
		private ColorRGB color;
		private Texture texture;
		private ShaderData shader;
		private Drawable customDrawable;
		public Vector3 offset;
		public MeshGL mesh;

		public RenderState() {
		}

		/**
		 * The ShaderData is copied because currentState holds the shared per-shader object, which
		 * later applyUniform calls change in place; without the copy previousState would already
		 * show the new value, and bind would skip sending it.
		 */
		public RenderState(RenderState original) {
			this.color = original.color;
			this.texture = original.texture;
			this.shader = original.shader == null ? null : new ShaderData(original.shader);
			this.customDrawable = original.customDrawable;
			this.offset = new Vector3(original.offset);
			this.mesh = original.mesh;
		}

		/**
		 * Color is compared by reference, so an equal but distinct ColorRGB is applied again. The
		 * translation is undone after drawing, so offset must be non-null, and mesh must be
		 * non-null whenever no custom drawable is set.
		 */
		public void render(GL gl, RenderState currentState) {
			if(color != null && color != currentState.color)
				UtilGL.applyColor(gl, color);
			if(shader != null)
				shader.bind(gl, currentState.shader);
			gl.glTranslatef(offset.x, offset.y, offset.z);
			if(customDrawable != null)
				customDrawable.render(gl);
			else
				mesh.render(gl);
			gl.glTranslatef(-offset.x, -offset.y, -offset.z);
		}
	}

	private static class ShaderData {
		private final Shader shader;
		private Texture texture;
		// Until a caller names them, the uniforms are the tile shader's "texture" and "ufoFactor".
		private String textureUniform = "texture";
		private float floatValue;
		private String floatUniform = "ufoFactor";

		public ShaderData(Shader shader) {
			this.shader = shader;
		}

		public ShaderData(ShaderData original) {
			this.shader = original.shader;
			this.texture = original.texture;
			this.textureUniform = original.textureUniform;
			this.floatValue = original.floatValue;
			this.floatUniform = original.floatUniform;
		}

		public void applyUniform(String uniform, Texture texture) {
			this.texture = texture;
			this.textureUniform = uniform;
		}

		public void applyUniform(String uniform, float value) {
			this.floatValue = value;
			this.floatUniform = uniform;
		}

		public void bind(GL gl, ShaderData currentShader) {
			// A null current shader means nothing is known yet, so everything is bound. Uniforms
			// belong to their program, so a newly bound program gets them all again.
			boolean newShader = currentShader == null || shader != currentShader.shader;
			if(newShader)
				shader.bind(gl);
			// A newly bound program always binds the texture, so bindTexture must have been called
			// for this shader before its first draw.
			if(newShader || texture != currentShader.texture || !textureUniform.equals(currentShader.textureUniform))
				texture.bind(gl, shader, textureUniform);
			// A change from 0.5 to 0.7, or a different uniform name, sends the float again; an
			// identical value and name is skipped.
			if(newShader || floatValue != currentShader.floatValue || !floatUniform.equals(currentShader.floatUniform))
				shader.applyUniform(gl, floatUniform, floatValue);
		}
	}

	public interface Drawable {

		void render(GL gl);

	}

	private final GL gl;

	private RenderState previousState;
	private RenderState currentState;

	/**
	 * currentState points at these shared objects, so a uniform set on a shader stays in effect
	 * for later draws with it.
	 */
	private final Map<Shader, ShaderData> currentShaders;

	public RenderOptimizer(GL gl) {
		this.previousState = new RenderState();
		this.currentState = new RenderState();
		this.currentShaders = new HashMap<Shader, ShaderData>();
		this.gl = gl;
	}

	private ShaderData getShaderData(Shader shader) {
		if(!currentShaders.containsKey(shader))
			currentShaders.put(shader, new ShaderData(shader));
		return currentShaders.get(shader);
	}

	public void bindTexture(Texture texture, Shader shader, String textureUniform) {
		currentState.texture = texture;
		ShaderData shaderData = getShaderData(shader);
		currentState.shader = shaderData;
		shaderData.applyUniform(textureUniform, texture);
	}

	public void setColor(ColorRGB color) {
		currentState.color = color;
	}

	public void unbindTexture(Texture texture) {
		currentState.texture = null;
	}

	public void applyUniform(Shader shader, String uniform, float value) {
		getShaderData(shader).applyUniform(uniform, value);
	}

	public void drawMesh(MeshGL mesh, Vector3 offset) {
		this.currentState.offset = offset;
		this.currentState.mesh = mesh;
		this.currentState.customDrawable = null;
		this.enqueueRender();
	}

	public void drawCustom(Drawable customDrawable, Vector3 offset) {
		this.currentState.offset = offset;
		this.currentState.mesh = null;
		this.currentState.customDrawable = customDrawable;
		this.enqueueRender();
	}

	// Renders immediately, only changing GL state that differs from the previous draw
	private void enqueueRender() {
		currentState.render(gl, previousState);
		// Snapshot of what was just sent, used as the baseline for the next draw's comparisons.
		this.previousState = new RenderState(currentState);
	}

	public void flush() {
	}

}
