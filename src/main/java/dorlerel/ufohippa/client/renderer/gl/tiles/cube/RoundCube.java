/*
 * Draws the rounded cube tile mesh with the white texture under the multi-light Phong shader,
 * looking up all three resources once in the constructor.
 */
package dorlerel.ufohippa.client.renderer.gl.tiles.cube;

import javax.media.opengl.GL;

import dorlerel.ufohippa.client.gl.GameResources;
import dorlerel.ufohippa.client.gl.MeshGL;
import dorlerel.ufohippa.client.gl.RenderOptimizer;
import dorlerel.ufohippa.client.gl.Shader;
import dorlerel.ufohippa.client.gl.texturing.Texture;
import dorlerel.ufohippa.client.renderer.gl.Renderable;
import dorlerel.ufohippa.client.resource.ResourceManager;
import dorlerel.ufohippa.game.util.Vector3;

public class RoundCube implements Renderable {
	private final Shader phongShader;
	private final Texture texture;
	private final MeshGL mesh;

	public RoundCube(ResourceManager resourceManager) {
		phongShader = resourceManager.getResource(GameResources.SHADER_PHONG_MULTILIGHT);
		texture = resourceManager.getResource(GameResources.WHITE_TEXTURE);
		mesh = resourceManager.getResource(GameResources.TILE_ROUNDED_CUBE);
	}

	@Override
	public void render(GL gl) {
		// The texture is bound under the shader name texture before the mesh is drawn, and unbound
		// right after.
		texture.bind(gl, phongShader, "texture");
		mesh.render(gl);
		texture.unbind(gl);
	}

	@Override
	public void render(RenderOptimizer renderOptimizer, Vector3 offset) {
		// Same bind, draw, unbind order, sent through the optimizer instead of straight to GL.
		renderOptimizer.bindTexture(texture, phongShader, "texture");
		renderOptimizer.drawMesh(mesh, offset);
		renderOptimizer.unbindTexture(texture);
	}
}
