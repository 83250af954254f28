/*
 * Stand-in for JOGL 1.1.1's com.sun.opengl.util.j2d.TextRenderer, with only the members this
 * project calls, each handed on to JOGL 2.6's com.jogamp.opengl.util.awt.TextRenderer on the
 * current context.
 */
package com.sun.opengl.util.j2d;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.Rectangle2D;

/**
 * Draws Java 2D text with OpenGL.
 */
public class TextRenderer {

    /** The JOGL 2 text renderer that does the work. */
    private final com.jogamp.opengl.util.awt.TextRenderer renderer;

    public TextRenderer(Font font, boolean antialiased, boolean useFractionalMetrics) {
        renderer = new com.jogamp.opengl.util.awt.TextRenderer(font, antialiased,
                useFractionalMetrics);
    }

    public Rectangle2D getBounds(String str) {
        return renderer.getBounds(str);
    }

    public void beginRendering(int width, int height) {
        renderer.beginRendering(width, height);
    }

    public void begin3DRendering() {
        renderer.begin3DRendering();
    }

    public void setColor(Color color) {
        renderer.setColor(color);
    }

    public void setColor(float r, float g, float b, float a) {
        renderer.setColor(r, g, b, a);
    }

    public void draw(String str, int x, int y) {
        renderer.draw(str, x, y);
    }

    public void draw3D(String str, float x, float y, float z, float scaleFactor) {
        renderer.draw3D(str, x, y, z, scaleFactor);
    }

    public void endRendering() {
        renderer.endRendering();
    }

    public void end3DRendering() {
        renderer.end3DRendering();
    }
}
