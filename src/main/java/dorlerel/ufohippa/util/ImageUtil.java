package dorlerel.ufohippa.util;

import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Loads images from the classpath.
 */
public class ImageUtil {

    /**
     * Reads an image resource, for example "Icon.png", in any format ImageIO can decode.
     */
    public static BufferedImage loadImageResource(String resourceName) throws IOException {
        // A missing resource throws FileNotFoundException. A format no ImageIO reader knows gives
        // null rather than an exception.
        return ImageIO.read(ResourceUtil.getResource(resourceName));
    }

}
