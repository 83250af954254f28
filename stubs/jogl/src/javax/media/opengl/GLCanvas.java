/*
 * Stand-in for JOGL 1.1.1's javax.media.opengl.GLCanvas, with only the members this project calls.
 * JOGL 1.1.1's GLCanvas is itself the heavyweight AWT canvas; this one is a heavyweight AWT panel
 * filled by a JOGL 2.6 com.jogamp.opengl.awt.GLCanvas (GL2 profile, JOGL 1.1.1's default 24 depth
 * bits), which does the drawing. The JOGL 2 events are handed on to the JOGL 1.1.1 listeners with
 * this panel as the drawable, and the mouse events of the JOGL 2 canvas are handed on to the
 * panel's own mouse listeners.
 */
package javax.media.opengl;

import java.awt.BorderLayout;
import java.awt.Panel;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.SwingUtilities;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GLCapabilities;
import com.jogamp.opengl.GLProfile;

/**
 * An AWT component that OpenGL draws into.
 */
public class GLCanvas extends Panel implements GLAutoDrawable {

    /** The JOGL 2 canvas that draws. */
    private final com.jogamp.opengl.awt.GLCanvas canvas;

    /** The calls of the current context, made again when JOGL 2 gives a new GL2. */
    private GL gl;

    public GLCanvas() {
        super(new BorderLayout());
        GLCapabilities capabilities = new GLCapabilities(GLProfile.get(GLProfile.GL2));
        capabilities.setDepthBits(24);
        canvas = new com.jogamp.opengl.awt.GLCanvas(capabilities);
        MouseForwarder mouseForwarder = new MouseForwarder();
        canvas.addMouseListener(mouseForwarder);
        canvas.addMouseMotionListener(mouseForwarder);
        add(canvas, BorderLayout.CENTER);
    }

    /**
     * Adds a listener; it gets its events from the JOGL 2 canvas, with this canvas as drawable.
     */
    public void addGLEventListener(final GLEventListener listener) {
        canvas.addGLEventListener(new com.jogamp.opengl.GLEventListener() {
            public void init(com.jogamp.opengl.GLAutoDrawable drawable) {
                listener.init(GLCanvas.this);
            }

            public void display(com.jogamp.opengl.GLAutoDrawable drawable) {
                listener.display(GLCanvas.this);
            }

            public void reshape(com.jogamp.opengl.GLAutoDrawable drawable, int x, int y, int width,
                    int height) {
                listener.reshape(GLCanvas.this, x, y, width, height);
            }

            public void dispose(com.jogamp.opengl.GLAutoDrawable drawable) {
                // JOGL 1.1.1 has no dispose event.
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    public GL getGL() {
        // Unlike JOGL 1.1.1, which returns the context's own GL, this wraps the JOGL 2 GL2 and
        // wraps again when it changes, so a GL kept from before keeps calling the old GL2.
        GL2 gl2 = canvas.getGL().getGL2();
        if (gl == null || gl.gl2 != gl2)
            gl = new GL(gl2);
        return gl;
    }

    /**
     * Not in JOGL 1.1.1: the JOGL 2 canvas that draws, for the stand-in's Animator.
     * 
     * @return the JOGL 2 canvas
     */
    public com.jogamp.opengl.awt.GLCanvas getDelegate() {
        return canvas;
    }

    /**
     * Hands the mouse events of the JOGL 2 canvas on to this panel, in its coordinates.
     */
    private class MouseForwarder implements MouseListener, MouseMotionListener {
        private void forward(MouseEvent e) {
            dispatchEvent(SwingUtilities.convertMouseEvent(canvas, e, GLCanvas.this));
        }

        public void mouseClicked(MouseEvent e) {
            forward(e);
        }

        public void mousePressed(MouseEvent e) {
            forward(e);
        }

        public void mouseReleased(MouseEvent e) {
            forward(e);
        }

        public void mouseEntered(MouseEvent e) {
            forward(e);
        }

        public void mouseExited(MouseEvent e) {
            forward(e);
        }

        public void mouseDragged(MouseEvent e) {
            forward(e);
        }

        public void mouseMoved(MouseEvent e) {
            forward(e);
        }
    }
}
