package dorlerel.ufohippa.util;

/**
 * Thrown when an XML file or resource, such as a level or a tile set, cannot be read or does not
 * hold what is expected.
 */
public class XmlException extends Exception {

    /**
     * For content that is wrong, where there is no underlying exception to pass on.
     */
    public XmlException(String message) {
        super(message);
    }

    public XmlException(String message, Throwable cause) {
        super(message, cause);
    }
}
