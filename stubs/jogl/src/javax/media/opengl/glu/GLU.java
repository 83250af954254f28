/*
 * Stand-in for JOGL 1.1.1's javax.media.opengl.glu.GLU, with only the members this project calls,
 * each handed on to JOGL 2.6's com.jogamp.opengl.glu.gl2.GLUgl2 on the current context.
 */
package javax.media.opengl.glu;

import java.nio.Buffer;
import java.nio.DoubleBuffer;
import java.nio.IntBuffer;

import com.jogamp.opengl.glu.gl2.GLUgl2;

/**
 * The OpenGL utility library.
 */
public class GLU {

    /** The JOGL 2 utility library that does the work. */
    private final GLUgl2 glu = new GLUgl2();

    public String gluErrorString(int errorCode) {
        return glu.gluErrorString(errorCode);
    }

    public void gluPerspective(double fovy, double aspect, double zNear, double zFar) {
        glu.gluPerspective(fovy, aspect, zNear, zFar);
    }

    public void gluLookAt(double eyeX, double eyeY, double eyeZ, double centerX, double centerY,
            double centerZ, double upX, double upY, double upZ) {
        glu.gluLookAt(eyeX, eyeY, eyeZ, centerX, centerY, centerZ, upX, upY, upZ);
    }

    public boolean gluProject(double objX, double objY, double objZ, DoubleBuffer model,
            DoubleBuffer proj, IntBuffer view, DoubleBuffer winPos) {
        return glu.gluProject(objX, objY, objZ, model, proj, view, winPos);
    }

    public boolean gluUnProject(double winX, double winY, double winZ, DoubleBuffer model,
            DoubleBuffer proj, IntBuffer view, DoubleBuffer objPos) {
        return glu.gluUnProject(winX, winY, winZ, model, proj, view, objPos);
    }

    public int gluBuild2DMipmaps(int target, int internalFormat, int width, int height, int format,
            int type, Buffer data) {
        return glu.gluBuild2DMipmaps(target, internalFormat, width, height, format, type, data);
    }
}
