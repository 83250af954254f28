/*
 * Carries the GL error strings; the message lists them as Arrays.toString renders them, such as
 * "[a, b]".
 */
package dorlerel.ufohippa.client.gl;

import java.util.Arrays;

public class GLException extends Exception {

    private final String[] errors;

    public GLException(String[] errors) {
        super(Arrays.toString(errors));
        this.errors = errors;
    }

    public String[] getErrors() {
        return errors;
    }

}
