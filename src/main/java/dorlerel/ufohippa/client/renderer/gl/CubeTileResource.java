/*
 * Draws a tile as a textured cube through the shared multi-light phong shader, either with direct
 * GL calls or through a RenderOptimizer at an offset. The constructor fetches the shader and cube
 * mesh and registers the tile's image texture. Each render binds the texture, sets the tinted
 * color, draws the cube and unbinds. Unlike BackgroundTileResource, it leaves the ufoFactor
 * uniform untouched.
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

/**
 * The <code>CubeTileResource</code> is a tile resource rendered
 * as a textured cube.
 */
public class CubeTileResource implements TileResource {
    private final Texture texture;
    private final Shader phongShader;
    private final MeshGL tileCube;

    public CubeTileResource(ResourceManager resourceManager, Tile tile) {
        phongShader = resourceManager.getResource(GameResources.SHADER_PHONG_MULTILIGHT);
        tileCube = resourceManager.getResource(GameResources.TILE_CUBE);
        final String imageName = tile.getImage2dName();
        // Uses the same key text as BackgroundTileResource's texture, built from the tile's image
        // name; imageName is final so the anonymous creator can capture it.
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
        texture.bind(gl, phongShader, "texture");
        // With a null color the base TileResource color is used alone; otherwise it is multiplied
        // by the given color.
        ColorRGB renderColor = TileResource.color;
        if (color != null) {
            renderColor = renderColor.multiply(color);
        }
        UtilGL.applyColor(gl, renderColor);
        tileCube.render(gl);
        texture.unbind(gl);
    }

    @Override
    public void render(RenderOptimizer renderOptimizer,
            Vector3 offset,
            ColorRGB color) {
        // Same steps as the GL overload, routed through the optimizer, with the cube drawn at
        // offset.
        renderOptimizer.bindTexture(texture, phongShader, "texture");
        ColorRGB renderColor = TileResource.color;
        if (color != null) {
            renderColor = renderColor.multiply(color);
        }
        renderOptimizer.setColor(renderColor);
        renderOptimizer.drawMesh(tileCube, offset);
        renderOptimizer.unbindTexture(texture);
    }
}
