package dorlerel.ufohippa.client.renderer.gl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import dorlerel.ufohippa.client.gl.RenderTarget;
import dorlerel.ufohippa.client.gl.Shader;
import dorlerel.ufohippa.client.gl.texturing.RenderedTexture;
import dorlerel.ufohippa.client.resource.ResourceManager;
import dorlerel.ufohippa.game.util.Vector2;
import dorlerel.ufohippa.general.Logger;
import dorlerel.ufohippa.util.ResourceUtil;

/**
 * The class <code>BlurPass</code> is a <code>RenderPass</code>
 * for doing a linear Blur effect.
 */
public class BlurPass extends FullScreenQuad {
    /**
     * HORIZONTAL samples only along x, VERTICAL only along y.
     */
    public enum Direction {
        HORIZONTAL, VERTICAL
    };

    public enum Distribution {
        BOX, GAUSSIAN
    };

    /**
     * The constructor <code>BlurPass</code> creates a new
     * blur pass with the specified configuration and no
     * explicit render target.
     *
     * @param resourceManager  The <code>ResourceManager</code>.
     * @param source           The <code>RenderedTexture</code>
     *                         to run this on.
     * @param direction        The <code>Direction</code> for this blur.
     * @param distribution     The <code>Distribution</code> for this blur.
     * @param radius           The blur radius.
     */
    public BlurPass(ResourceManager resourceManager,
            RenderedTexture source,
            Direction direction,
            Distribution distribution,
            int radius)
            throws IOException {
        this(null, resourceManager, source, direction, distribution, radius);
    }

    /**
     * The constructor <code>BlurPass</code> creates a new
     * blur pass with the specified configuration.
     *
     * @param target           The target for this pass.
     * @param resourceManager  The <code>ResourceManager</code>.
     * @param source           The <code>RenderedTexture</code>
     *                         to run this on.
     * @param direction        The <code>Direction</code> for this blur.
     * @param distribution     The <code>Distribution</code> for this blur.
     * @param radius           The blur radius.
     */
    public BlurPass(RenderTarget target,
            ResourceManager resourceManager,
            RenderedTexture source,
            Direction direction,
            Distribution distribution,
            int radius)
            throws IOException {
        super(target, source,
                createShader(resourceManager, source.getSize(),
                        direction, distribution, radius),
                true);
    }

    /**
     * Expands each template line starting with "#" into 2*radius lines, one per tap, with its
     * first two characters dropped and $weight, $xOffset and $yOffset filled in; other lines are
     * copied unchanged.
     */
    private static Shader createShader(ResourceManager resourceManager,
            Vector2 size,
            Direction direction,
            Distribution distribution,
            int radius) throws IOException {
        InputStream is = ResourceUtil.getResource("shaders/blur.template");
        List<String> lines = new ArrayList<String>();
        String line;
        try (BufferedReader br = new BufferedReader(new InputStreamReader(is))) {
            while ((line = br.readLine()) != null) {
                if (line.startsWith("#")) {
                    Vector2 step = new Vector2(size);
                    step.inverse();
                    float sum = 0.0f;
                    // Taps are placed symmetrically: index radius+i holds the positive offset and
                    // radius-1-i its mirror.
                    float[] weights = new float[radius * 2];
                    float[] offsets = new float[radius * 2];
                    for (int i = 0; i < radius; ++i) {
                        float weight1 = 0.0f, weight2 = 0.0f;
                        // Each tap covers two adjacent texels, 2i and 2i+1, exploiting linear
                        // filtering so one fetch blends both.
                        float offset1 = (float) i * 2, offset2 = (float) i * 2 + 1;
                        switch (distribution) {
                        case BOX:
                            weight1 = getBoxValue(offset1, radius * 2);
                            weight2 = getBoxValue(offset2, radius * 2);
                            break;
                        case GAUSSIAN:
                            // The variance is radius squared, so radius 3 uses variance 9.
                            weight1 = getGaussianValue(offset1, radius * radius);
                            weight2 = getGaussianValue(offset2, radius * radius);
                            break;
                        }
                        float offsetDelta, weight;
                        // Texel 0 is shared by the two middle taps, so each takes half of
                        // it, in the offset and in the weight.
                        if (i == 0) {
                            offsetDelta = weight2 / (weight1 * 0.5f + weight2);
                            weight = weight1 * 0.5f + weight2;
                        } else {
                            // Places the sample between the two texels in proportion to their
                            // weights, and the tap carries both. For weights 0.3 and 0.1 the
                            // offset is 2i+0.25.
                            offsetDelta = weight2 / (weight1 + weight2);
                            weight = weight1 + weight2;
                        }
                        float offset = offset1 + offsetDelta;
                        offsets[radius + i] = offset;
                        weights[radius + i] = weight;
                        offsets[radius - 1 - i] = -offset;
                        weights[radius - 1 - i] = weight;
                        // Every tap is stored on both sides, the center pair too; the later
                        // division by sum makes the weights add to 1.
                        sum += 2 *
                                (weight * (1.0f - offsetDelta) + weight * offsetDelta);
                        Logger.detail("" + weight +
                                " * " + offset +
                                " (" + weight1 + "," + weight2 + ")");
                    }
                    for (int i = 0; i < offsets.length; ++i) {
                        float offset = offsets[i];
                        float weight = weights[i] / sum;
                        // Offsets are in texels and are scaled by the inverted size into texture
                        // coordinates; the unused axis is zeroed.
                        float xOffset = offset * step.x * (direction == Direction.HORIZONTAL ? 1 : 0);
                        float yOffset = offset * step.y * (direction == Direction.VERTICAL ? 1 : 0);
                        lines.add(line.substring(2)
                                .replace("$weight", Double.toString(weight * 1.0))
                                .replace("$xOffset", Double.toString(xOffset))
                                .replace("$yOffset", Double.toString(yOffset))
                                +
                                "\n");
                    }
                    Logger.detail("sum = " + sum);
                } else {
                    lines.add(line + "\n");
                }
            }
        }
        String[] vertexShaderCode = Shader.getShaderCode("shaders/blur.vert");
        String[] fragmentShaderCode = lines.toArray(new String[lines.size()]);
        return resourceManager.getResourceLoader().enqueue(
                new Shader(vertexShaderCode, fragmentShaderCode,
                        "shaders/blur",
                        "shaders/blur.vert",
                        "shaders/blur.template"));
    }

    /**
     * Every tap gets equal weight; x is ignored.
     */
    private static float getBoxValue(float x, int sampleCount) {
        return 1.0f / sampleCount;
    }

    /**
     * Normal density with mean 0; the constant factor cancels after normalization.
     */
    private static float getGaussianValue(float x, int variance) {
        return (float) (
                (1.0 / (Math.sqrt(2 * variance * Math.PI)))
                        * Math.exp(-(x * x) / (2 * variance)));
    }
}
