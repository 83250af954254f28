/*
 * Subclasses implement apply to set their drawing state on the given GL.
 */
package dorlerel.ufohippa.client.gl;

import javax.media.opengl.GL;

public abstract class Material {

    public abstract void apply(GL gl);

}
