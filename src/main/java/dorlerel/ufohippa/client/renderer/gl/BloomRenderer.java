/*
 * Builds a bloom chain. The scene goes into one offscreen texture and its bright parts into a
 * second, which is blurred horizontally and then vertically by ping-ponging between the two. The
 * scene is then drawn to the screen with the blurred brights blended over it. The passes are added
 * in that order, each reading the texture the one before it wrote.
 */
package dorlerel.ufohippa.client.renderer.gl;

import java.io.IOException;

import dorlerel.ufohippa.client.gl.Composer;
import dorlerel.ufohippa.client.gl.RenderPass;
import dorlerel.ufohippa.client.gl.RenderTarget;
import dorlerel.ufohippa.client.gl.Shader;
import dorlerel.ufohippa.client.gl.texturing.FBOTexture;
import dorlerel.ufohippa.client.gl.texturing.RenderedTexture;
import dorlerel.ufohippa.client.gl.texturing.Texture;
import dorlerel.ufohippa.client.resource.ResourceCreator;
import dorlerel.ufohippa.client.resource.ResourceKey;
import dorlerel.ufohippa.client.resource.ResourceManager;
import dorlerel.ufohippa.general.Logger;

/**
 * The class <code>BloomRenderer</code> is a composer for doing a Bloom effect.
 */
public class BloomRenderer extends Composer {
    public BloomRenderer(final ResourceManager resourceManager,
            RenderPass mainPass) {
        super();
        // BlurPass can throw IOException while reading its shader template; the exception is only
        // logged, so the passes added before it stay in the composer.
        try {
            Shader blendShader = resourceManager.addResource(
                    new ResourceKey("Blend shader"),
                    new ResourceCreator<Shader>() {
                        @Override
                        public Shader create() {
                            return new Shader("shaders/blend");
                        }
                    });
            Shader extractBrightsShader = resourceManager.addResource(
                    new ResourceKey("Brights shader"),
                    new ResourceCreator<Shader>() {
                        @Override
                        public Shader create() {
                            return new Shader("shaders/brights");
                        }
                    });
            RenderedTexture offscreen1 = resourceManager.getResourceLoader().enqueue(
                    new FBOTexture(Texture.Type.TYPE_2D, 256));
            RenderedTexture offscreen2 = resourceManager.getResourceLoader().enqueue(
                    new FBOTexture(Texture.Type.TYPE_2D, 256));
            RenderTarget offscreen1Target = new RenderTarget(offscreen1);
            RenderTarget offscreen2Target = new RenderTarget(offscreen2);
            addRenderPass(offscreen1Target, mainPass);
            addRenderPass(offscreen2Target,
                    new FullScreenQuad(offscreen1, extractBrightsShader, false));
            // Radius 3 gives 6 Gaussian taps. The horizontal blur reads offscreen2 into
            // offscreen1, and the vertical blur reads offscreen1 back into offscreen2, where the
            // blend pass picks it up.
            BlurPass horizontalBlur = new BlurPass(
                    resourceManager, offscreen2,
                    BlurPass.Direction.HORIZONTAL,
                    BlurPass.Distribution.GAUSSIAN, 3);
            BlurPass verticalBlur = new BlurPass(
                    resourceManager, offscreen1,
                    BlurPass.Direction.VERTICAL,
                    BlurPass.Distribution.GAUSSIAN, 3);
            // Runs once; more iterations would add further blur pairs over the same two textures.
            for (int i = 0; i < 1; ++i) {
                addRenderPass(offscreen1Target, horizontalBlur);
                addRenderPass(offscreen2Target, verticalBlur);
            }
            // mainPass is drawn again, now to the screen; the blend quad has clear false, so
            // FullScreenQuad blends it on with GL_ONE and GL_ONE_MINUS_SRC_ALPHA instead of
            // clearing.
            addRenderPass(RenderTarget.SCREEN_TARGET, mainPass);
            addRenderPass(
                    RenderTarget.SCREEN_TARGET,
                    new FullScreenQuad(offscreen2, blendShader, false));
        } catch (IOException e) {
            Logger.exception(e);
        }
    }
}
