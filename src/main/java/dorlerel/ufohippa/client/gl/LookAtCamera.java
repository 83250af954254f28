/*
 * A camera that resets the modelview matrix, then applies gluLookAt from getEye toward getCenter
 * with +Y as up; subclasses supply both points, which are read again on every apply.
 */
package dorlerel.ufohippa.client.gl;

import javax.media.opengl.GL;
import javax.media.opengl.glu.GLU;

import dorlerel.ufohippa.game.util.Vector3;

public abstract class LookAtCamera extends Camera {

    private final GLU glu = new GLU();

    @Override
    public void apply(GL gl) {
        super.apply(gl);
        Vector3 eye = getEye();
        Vector3 center = getCenter();
        glu.gluLookAt(
                eye.x, eye.y, eye.z,
                center.x, center.y, center.z,
                0, 1, 0);
    }

    protected abstract Vector3 getEye();

    protected abstract Vector3 getCenter();
}
