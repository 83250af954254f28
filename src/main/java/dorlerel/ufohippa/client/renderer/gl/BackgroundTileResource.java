/*
 * Draws a tile as a textured flat quad through the shared multi-light phong shader, either by
 * direct GL calls or through a RenderOptimizer at an offset. The constructor fetches the shader
 * and quad mesh and registers the tile's image texture. Each render raises ufoFactor, binds the
 * texture, sets the tinted color, draws, unbinds and then resets ufoFactor.
 */
package dorlerel.ufohippa.client.renderer.gl;

import javax.media.opengl.GL;

import dorlerel.ufohippa.client.gl.GameResources;
import dorlerel.ufohippa.client.gl.MeshGL;
import dorlerel.ufohippa.client.gl.RenderOptimizer;
import dorlerel.ufohippa.client.gl.Shader;
import dorlerel.ufohippa.client.gl.UtilGL;
import dorlerel.ufohippa.client.gl.texturing.ImageTexture;
import dorlerel.ufohippa.client.gl.texturing.Texture;
import dorlerel.ufohippa.client.resource.ResourceCreator;
import dorlerel.ufohippa.client.resource.ResourceKey;
import dorlerel.ufohippa.client.resource.ResourceManager;
import dorlerel.ufohippa.client.resource.TileResource;
import dorlerel.ufohippa.game.level.Tile;
import dorlerel.ufohippa.game.util.ColorRGB;
import dorlerel.ufohippa.game.util.Vector3;

public class BackgroundTileResource implements TileResource {
    private final Texture texture;
    private final Shader phongShader;
    private final MeshGL tileQuad;

    public BackgroundTileResource(ResourceManager resourceManager, Tile tile) {
        phongShader = resourceManager.getResource(GameResources.SHADER_PHONG_MULTILIGHT);
        tileQuad = resourceManager.getResource(GameResources.TILE_QUAD);
        final String imageName = tile.getImage2dName();
        // Keyed by the tile's image name, with the same key text that CubeTileResource uses;
        // imageName is final so the anonymous creator can capture it.
        texture = resourceManager.addResource(
                new ResourceKey("Tile 2D image " + imageName),
                new ResourceCreator<Texture>() {
                    @Override
                    public Texture create() {
                        return new ImageTexture(imageName);
                    }
                });
    }

    @Override
    public void render(GL gl, ColorRGB color) {
        // ufoFactor is 3.0 only during this draw and is put back to 0.0 afterwards, so later draws
        // with the same shader see 0.0.
        phongShader.applyUniform(gl, "ufoFactor", 3.0f);
        texture.bind(gl, phongShader, "texture");
        // A null color leaves the base TileResource color unchanged; otherwise the two are
        // multiplied.
        ColorRGB renderColor = TileResource.color;
        if (color != null) {
            renderColor = renderColor.multiply(color);
        }
        UtilGL.applyColor(gl, renderColor);
        tileQuad.render(gl);
        texture.unbind(gl);
        phongShader.applyUniform(gl, "ufoFactor", 0.0f);
    }

    @Override
    public void render(RenderOptimizer renderOptimizer,
            Vector3 offset,
            ColorRGB color) {
        // Same order of steps as the GL overload, routed through the optimizer, with the quad
        // drawn at offset.
        renderOptimizer.applyUniform(phongShader, "ufoFactor", 3.0f);
        renderOptimizer.bindTexture(texture, phongShader, "texture");
        ColorRGB renderColor = TileResource.color;
        if (color != null) {
            renderColor = renderColor.multiply(color);
        }
        renderOptimizer.setColor(renderColor);
        renderOptimizer.drawMesh(tileQuad, offset);
        renderOptimizer.unbindTexture(texture);
        renderOptimizer.applyUniform(phongShader, "ufoFactor", 0.0f);
    }
}
