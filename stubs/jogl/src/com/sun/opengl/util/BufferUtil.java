/*
 * Stand-in for JOGL 1.1.1's com.sun.opengl.util.BufferUtil, with only the members this project
 * calls, each handed on to JOGL 2.6's com.jogamp.common.nio.Buffers.
 */
package com.sun.opengl.util;

import java.nio.ByteBuffer;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import com.jogamp.common.nio.Buffers;

/**
 * Makes direct buffers in native byte order, as OpenGL takes them.
 */
public class BufferUtil {

    public static ByteBuffer newByteBuffer(int numElements) {
        return Buffers.newDirectByteBuffer(numElements);
    }

    public static DoubleBuffer newDoubleBuffer(int numElements) {
        return Buffers.newDirectDoubleBuffer(numElements);
    }

    public static FloatBuffer newFloatBuffer(int numElements) {
        return Buffers.newDirectFloatBuffer(numElements);
    }

    public static IntBuffer newIntBuffer(int numElements) {
        return Buffers.newDirectIntBuffer(numElements);
    }

    public static ShortBuffer newShortBuffer(int numElements) {
        return Buffers.newDirectShortBuffer(numElements);
    }
}
