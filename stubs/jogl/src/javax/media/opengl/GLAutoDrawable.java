/*
 * Stand-in for JOGL 1.1.1's javax.media.opengl.GLAutoDrawable, with only the members this project
 * calls. The stand-in's GLCanvas implements it over a JOGL 2.6 com.jogamp.opengl.awt.GLCanvas.
 */
package javax.media.opengl;

/**
 * A drawable that calls its GLEventListeners to draw.
 */
public interface GLAutoDrawable extends GLDrawable {

    /** @return the OpenGL calls of the drawable's current context */
    GL getGL();
}
