/*
 * Stand-in for JOGL 1.1.1's javax.media.opengl.GLDrawable, with only the members this project
 * calls. The stand-in's GLCanvas is the one drawable; its size is the size of the AWT component
 * around the JOGL 2.6 canvas it draws through.
 */
package javax.media.opengl;

/**
 * A surface OpenGL draws into.
 */
public interface GLDrawable {

    /** @return the width of the drawable in pixels */
    int getWidth();

    /** @return the height of the drawable in pixels */
    int getHeight();
}
