/*
 * Registers the game's shared shader, tile meshes and a white texture with a ResourceManager under
 * public keys, so other code fetches each one by its key.
 */
package dorlerel.ufohippa.client.gl;

import com.sun.opengl.util.BufferUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import dorlerel.ufohippa.client.gl.texturing.ImageTexture;
import dorlerel.ufohippa.client.gl.texturing.Texture;
import dorlerel.ufohippa.client.resource.ResourceKey;
import dorlerel.ufohippa.client.resource.ResourceManager;

public class GameResources {

    public static final ResourceKey<Shader> SHADER_PHONG_MULTILIGHT = new ResourceKey<Shader>("Phong shader multilight");
    public static final ResourceKey<MeshGL> TILE_CUBE = new ResourceKey<MeshGL>("Tile cube");
    public static final ResourceKey<MeshGL> TILE_ROUNDED_CUBE = new ResourceKey<MeshGL>("Tile rounded cube");
    public static final ResourceKey<MeshGL> TILE_QUAD = new ResourceKey<MeshGL>("Tile quad");
    public static final ResourceKey<Texture> WHITE_TEXTURE = new ResourceKey<Texture>("White texture");

    public static void load(ResourceManager resourceManager) {
        resourceManager.addResource(SHADER_PHONG_MULTILIGHT, new Shader("shaders/phong_multilight"));
        // All three tile meshes use VERTEX_BUFFER mode, so their geometry goes into GPU buffer
        // objects once loaded.
        resourceManager.addResource(TILE_CUBE, new MeshGL(MeshUtil.createCube(), MeshGL.RenderType.VERTEX_BUFFER));
        resourceManager.addResource(TILE_ROUNDED_CUBE, new MeshGL(MeshUtil.createRoundedCube(0.1f), MeshGL.RenderType.VERTEX_BUFFER));
        resourceManager.addResource(TILE_QUAD, new MeshGL(MeshUtil.createQuad(), MeshGL.RenderType.VERTEX_BUFFER));
        // A one-by-one grayscale image whose single pixel is 255, full intensity.
        resourceManager.addResource(WHITE_TEXTURE, new ImageTexture(new ImageTexture.ImageGenerator() {
            @Override
            public int getWidth() {
                return 1;
            }

            @Override
            public int getHeight() {
                return 1;
            }

            @Override
            public ImageTexture.Format getFormat() {
                return ImageTexture.Format.GRAYSCALE;
            }

            @Override
            public Buffer getPixels() {
                // Each call allocates a fresh one-byte buffer; flip sets position 0 and limit 1 so
                // the reader sees exactly the byte written.
                ByteBuffer pixels = BufferUtil.newByteBuffer(1);
                pixels.put((byte) 255);
                pixels.flip();
                return pixels;
            }
        }));
    }

}
