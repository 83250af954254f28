/*
 * Stand-in for JOGL 1.1.1's javax.media.opengl.GLEventListener. The stand-in's GLCanvas calls it
 * from the JOGL 2.6 com.jogamp.opengl.GLEventListener it registers on its JOGL 2 canvas.
 */
package javax.media.opengl;

import java.util.EventListener;

/**
 * Receives the drawing events of a GLAutoDrawable.
 */
public interface GLEventListener extends EventListener {

    /** Called once the drawable has a new OpenGL context. */
    void init(GLAutoDrawable drawable);

    /** Called to draw a frame. */
    void display(GLAutoDrawable drawable);

    /** Called after the drawable was resized, with the viewport already set. */
    void reshape(GLAutoDrawable drawable, int x, int y, int width, int height);

    /** Called when the display mode or device changed; not called (nor was it in JOGL 1.1.1). */
    void displayChanged(GLAutoDrawable drawable, boolean modeChanged, boolean deviceChanged);
}
