package dorlerel.ufohippa.util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

/**
 * Reads resources from the classpath. Names are relative to the classpath root, for example
 * "shaders/blur.template".
 */
public class ResourceUtil {

    /**
     * Opens a resource for reading; the caller closes the stream. A missing resource throws
     * FileNotFoundException.
     */
    public static InputStream getResource(String resourceName) throws IOException {
        // The class loader resolves names from the classpath root, so a name must not start with
        // "/".
        InputStream is = ResourceUtil.class.getClassLoader().getResourceAsStream(resourceName);
        // Turns the loader's null into an exception, so callers never get a null stream.
        if (is == null) {
            throw new FileNotFoundException("Resource not found: " + resourceName);
        }
        return is;
    }

    /**
     * Reads a whole resource. A missing or unreadable resource throws UncheckedIOException.
     */
    public static byte[] getResourceBytes(String resourceName) {
        try (InputStream is = getResource(resourceName)) {
            return is.readAllBytes();
        } catch (IOException e) {
            // Wrapped so callers need no throws clause.
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Reads a whole text resource as UTF-8. A missing or unreadable resource throws
     * UncheckedIOException.
     */
    public static String getResourceText(String resourceName) {
        // Bytes that are not valid UTF-8 become replacement characters, with no error.
        return new String(getResourceBytes(resourceName), StandardCharsets.UTF_8);
    }
}
