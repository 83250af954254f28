/*
 * Stand-in for JOGL 1.1.1's com.sun.opengl.util.Animator, with only the members this project
 * calls, handed on to JOGL 2.6's com.jogamp.opengl.util.Animator driving the JOGL 2 canvas of the
 * stand-in's GLCanvas. JOGL 2 lets only one animator hold a drawable, while JOGL 1.1.1 lets a new
 * animator take a drawable whose old one was stopped; so the drawable is handed to the JOGL 2
 * animator on start and taken back on stop (a stop before any start does nothing, as in 1.1.1).
 */
package com.sun.opengl.util;

import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLCanvas;

/**
 * Calls display on a drawable over and over on a thread of its own.
 */
public class Animator {

    /** The JOGL 2 animator that does the work. */
    private final com.jogamp.opengl.util.Animator animator = new com.jogamp.opengl.util.Animator();

    /** The JOGL 2 canvas that is drawn. */
    private final com.jogamp.opengl.awt.GLCanvas drawable;

    public Animator(GLAutoDrawable drawable) {
        // Only this stub's GLCanvas is accepted; JOGL 1.1.1 takes any GLAutoDrawable.
        this.drawable = ((GLCanvas) drawable).getDelegate();
    }

    public synchronized void start() {
        animator.add(drawable);
        animator.start();
    }

    public synchronized void stop() {
        animator.stop();
        if (drawable.getAnimator() == animator)
            animator.remove(drawable);
    }
}
