/*
 * Registers general-purpose rendering resources, a Phong shader and two generated textures, with a
 * ResourceManager under public keys.
 */
package dorlerel.ufohippa.client.gl;

import dorlerel.ufohippa.client.gl.texturing.CircleTexture;
import dorlerel.ufohippa.client.gl.texturing.FlareTexture;
import dorlerel.ufohippa.client.gl.texturing.Texture;
import dorlerel.ufohippa.client.resource.ResourceKey;
import dorlerel.ufohippa.client.resource.ResourceManager;

public class GeneralResources {

    public static final ResourceKey<Shader> SHADER_PHONG = new ResourceKey<Shader>("Phong shader");
    public static final ResourceKey<Texture> TEXTURE_FLARE64 = new ResourceKey<Texture>("Flare texture (64)");
    public static final ResourceKey<Texture> TEXTURE_CIRCLE32 = new ResourceKey<Texture>("Circle texture (32)");

    public static void load(ResourceManager resourceManager) {
        resourceManager.addResource(SHADER_PHONG, new Shader("shaders/phong"));
        // The arguments 64 and 32 match the numbers in the key labels.
        resourceManager.addResource(TEXTURE_FLARE64, new FlareTexture(64));
        resourceManager.addResource(TEXTURE_CIRCLE32, new CircleTexture(32));
    }

}
