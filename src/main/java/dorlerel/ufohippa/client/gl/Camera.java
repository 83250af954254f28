/*
 * Resets the modelview matrix to identity, giving an untransformed view.
 */
package dorlerel.ufohippa.client.gl;

import javax.media.opengl.GL;

public class Camera {

    public void apply(GL gl) {
        gl.glMatrixMode(GL.GL_MODELVIEW);
        gl.glLoadIdentity();
    }

}
