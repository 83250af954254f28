/*
 * Stand-in for JOGL 1.1.1's javax.media.opengl.GL. JOGL 1.1.1 declares GL as an interface; here it
 * is a class that wraps the com.jogamp.opengl.GL2 of a JOGL 2.6 context and hands every call on to
 * the GL2 method of the same name (the ...EXT framebuffer calls go to the core framebuffer calls).
 * Only the constants and methods this project uses are here, with JOGL 1.1.1's names, signatures
 * and values.
 */
package javax.media.opengl;

import java.nio.Buffer;
import java.nio.DoubleBuffer;
import java.nio.IntBuffer;

import com.jogamp.opengl.GL2;

/**
 * The OpenGL calls of one context. {@link GLCanvas#getGL()} hands it to the listeners.
 */
public class GL {

    public static final int GL_ALPHA = 0x1906;
    public static final int GL_AMBIENT = 0x1200;
    public static final int GL_AMBIENT_AND_DIFFUSE = 0x1602;
    public static final int GL_ARRAY_BUFFER = 0x8892;
    public static final int GL_BACK = 0x405;
    public static final int GL_BLEND = 0xBE2;
    public static final int GL_CLAMP_TO_EDGE = 0x812F;
    public static final int GL_COLOR_ATTACHMENT0_EXT = 0x8CE0;
    public static final int GL_COLOR_BUFFER_BIT = 0x4000;
    public static final int GL_COLOR_MATERIAL = 0xB57;
    public static final int GL_COMPILE = 0x1300;
    public static final int GL_COMPILE_STATUS = 0x8B81;
    public static final int GL_CULL_FACE = 0xB44;
    public static final int GL_DEPTH_ATTACHMENT_EXT = 0x8D00;
    public static final int GL_DEPTH_BUFFER_BIT = 0x100;
    public static final int GL_DEPTH_COMPONENT = 0x1902;
    public static final int GL_DEPTH_TEST = 0xB71;
    public static final int GL_DIFFUSE = 0x1201;
    public static final int GL_ELEMENT_ARRAY_BUFFER = 0x8893;
    public static final int GL_FLOAT = 0x1406;
    public static final int GL_FRAGMENT_SHADER = 0x8B30;
    public static final int GL_FRAMEBUFFER_COMPLETE_EXT = 0x8CD5;
    public static final int GL_FRAMEBUFFER_EXT = 0x8D40;
    public static final int GL_FRAMEBUFFER_INCOMPLETE_ATTACHMENT_EXT = 0x8CD6;
    public static final int GL_FRAMEBUFFER_INCOMPLETE_DIMENSIONS_EXT = 0x8CD9;
    public static final int GL_FRAMEBUFFER_INCOMPLETE_DRAW_BUFFER_EXT = 0x8CDB;
    public static final int GL_FRAMEBUFFER_INCOMPLETE_FORMATS_EXT = 0x8CDA;
    public static final int GL_FRAMEBUFFER_INCOMPLETE_MISSING_ATTACHMENT_EXT = 0x8CD7;
    public static final int GL_FRAMEBUFFER_INCOMPLETE_READ_BUFFER_EXT = 0x8CDC;
    public static final int GL_FRONT = 0x404;
    public static final int GL_FRONT_AND_BACK = 0x408;
    public static final int GL_INFO_LOG_LENGTH = 0x8B84;
    public static final int GL_LIGHT0 = 0x4000;
    public static final int GL_LIGHT1 = 0x4001;
    public static final int GL_LIGHTING = 0xB50;
    public static final int GL_LIGHT_MODEL_AMBIENT = 0xB53;
    public static final int GL_LIGHT_MODEL_LOCAL_VIEWER = 0xB51;
    public static final int GL_LINEAR = 0x2601;
    public static final int GL_LINK_STATUS = 0x8B82;
    public static final int GL_LUMINANCE = 0x1909;
    public static final int GL_MODELVIEW = 0x1700;
    public static final int GL_MODELVIEW_MATRIX = 0xBA6;
    public static final int GL_NICEST = 0x1102;
    public static final int GL_NORMALIZE = 0xBA1;
    public static final int GL_NORMAL_ARRAY = 0x8075;
    public static final int GL_ONE = 0x1;
    public static final int GL_ONE_MINUS_SRC_ALPHA = 0x303;
    public static final int GL_PERSPECTIVE_CORRECTION_HINT = 0xC50;
    public static final int GL_POSITION = 0x1203;
    public static final int GL_PROJECTION = 0x1701;
    public static final int GL_PROJECTION_MATRIX = 0xBA7;
    public static final int GL_QUADS = 0x7;
    public static final int GL_RENDERBUFFER_EXT = 0x8D41;
    public static final int GL_RGB = 0x1907;
    public static final int GL_RGB8 = 0x8051;
    public static final int GL_RGBA = 0x1908;
    public static final int GL_RGBA8 = 0x8058;
    public static final int GL_SHININESS = 0x1601;
    public static final int GL_SPECULAR = 0x1202;
    public static final int GL_SRC_ALPHA = 0x302;
    public static final int GL_STATIC_DRAW = 0x88E4;
    public static final int GL_TEXTURE0 = 0x84C0;
    public static final int GL_TEXTURE1 = 0x84C1;
    public static final int GL_TEXTURE_2D = 0xDE1;
    public static final int GL_TEXTURE_COORD_ARRAY = 0x8078;
    public static final int GL_TEXTURE_CUBE_MAP = 0x8513;
    public static final int GL_TEXTURE_CUBE_MAP_NEGATIVE_X = 0x8516;
    public static final int GL_TEXTURE_CUBE_MAP_NEGATIVE_Y = 0x8518;
    public static final int GL_TEXTURE_CUBE_MAP_NEGATIVE_Z = 0x851A;
    public static final int GL_TEXTURE_CUBE_MAP_POSITIVE_X = 0x8515;
    public static final int GL_TEXTURE_CUBE_MAP_POSITIVE_Y = 0x8517;
    public static final int GL_TEXTURE_CUBE_MAP_POSITIVE_Z = 0x8519;
    public static final int GL_TEXTURE_MAG_FILTER = 0x2800;
    public static final int GL_TEXTURE_MIN_FILTER = 0x2801;
    public static final int GL_TEXTURE_WRAP_S = 0x2802;
    public static final int GL_TEXTURE_WRAP_T = 0x2803;
    public static final int GL_TRIANGLES = 0x4;
    public static final int GL_TRUE = 0x1;
    public static final int GL_UNSIGNED_BYTE = 0x1401;
    public static final int GL_UNSIGNED_SHORT = 0x1403;
    public static final int GL_VALIDATE_STATUS = 0x8B83;
    public static final int GL_VERTEX_ARRAY = 0x8074;
    public static final int GL_VERTEX_SHADER = 0x8B31;
    public static final int GL_VIEWPORT = 0xBA2;
    public static final int GL_VIEWPORT_BIT = 0x800;

    /** The JOGL 2 calls of the context. */
    final GL2 gl2;

    GL(GL2 gl2) {
        this.gl2 = gl2;
    }

    // Buffers, clearing and state

    public void glClear(int mask) {
        gl2.glClear(mask);
    }

    public void glEnable(int cap) {
        gl2.glEnable(cap);
    }

    public void glDisable(int cap) {
        gl2.glDisable(cap);
    }

    public void glHint(int target, int mode) {
        gl2.glHint(target, mode);
    }

    public void glBlendFunc(int sfactor, int dfactor) {
        gl2.glBlendFunc(sfactor, dfactor);
    }

    public void glCullFace(int mode) {
        gl2.glCullFace(mode);
    }

    public void glDepthMask(boolean flag) {
        gl2.glDepthMask(flag);
    }

    public void glViewport(int x, int y, int width, int height) {
        gl2.glViewport(x, y, width, height);
    }

    public void glPushAttrib(int mask) {
        gl2.glPushAttrib(mask);
    }

    public void glPopAttrib() {
        gl2.glPopAttrib();
    }

    public int glGetError() {
        return gl2.glGetError();
    }

    public void glGetDoublev(int pname, DoubleBuffer params) {
        gl2.glGetDoublev(pname, params);
    }

    public void glGetIntegerv(int pname, IntBuffer params) {
        gl2.glGetIntegerv(pname, params);
    }

    // Matrices

    public void glMatrixMode(int mode) {
        gl2.glMatrixMode(mode);
    }

    public void glLoadIdentity() {
        gl2.glLoadIdentity();
    }

    public void glPushMatrix() {
        gl2.glPushMatrix();
    }

    public void glPopMatrix() {
        gl2.glPopMatrix();
    }

    public void glTranslatef(float x, float y, float z) {
        gl2.glTranslatef(x, y, z);
    }

    public void glTranslated(double x, double y, double z) {
        gl2.glTranslated(x, y, z);
    }

    public void glRotatef(float angle, float x, float y, float z) {
        gl2.glRotatef(angle, x, y, z);
    }

    public void glScalef(float x, float y, float z) {
        gl2.glScalef(x, y, z);
    }

    // Lighting and materials

    public void glLightfv(int light, int pname, float[] params, int params_offset) {
        gl2.glLightfv(light, pname, params, params_offset);
    }

    public void glLightModeli(int pname, int param) {
        gl2.glLightModeli(pname, param);
    }

    public void glLightModelfv(int pname, float[] params, int params_offset) {
        gl2.glLightModelfv(pname, params, params_offset);
    }

    public void glColorMaterial(int face, int mode) {
        gl2.glColorMaterial(face, mode);
    }

    public void glMaterialf(int face, int pname, float param) {
        gl2.glMaterialf(face, pname, param);
    }

    public void glMaterialfv(int face, int pname, float[] params, int params_offset) {
        gl2.glMaterialfv(face, pname, params, params_offset);
    }

    // Immediate mode and display lists

    public void glBegin(int mode) {
        gl2.glBegin(mode);
    }

    public void glEnd() {
        gl2.glEnd();
    }

    public void glVertex2f(float x, float y) {
        gl2.glVertex2f(x, y);
    }

    public void glVertex3f(float x, float y, float z) {
        gl2.glVertex3f(x, y, z);
    }

    public void glVertex3fv(float[] v, int v_offset) {
        gl2.glVertex3fv(v, v_offset);
    }

    public void glNormal3f(float nx, float ny, float nz) {
        gl2.glNormal3f(nx, ny, nz);
    }

    public void glNormal3fv(float[] v, int v_offset) {
        gl2.glNormal3fv(v, v_offset);
    }

    public void glColor3f(float red, float green, float blue) {
        gl2.glColor3f(red, green, blue);
    }

    public void glColor4f(float red, float green, float blue, float alpha) {
        gl2.glColor4f(red, green, blue, alpha);
    }

    public void glTexCoord2f(float s, float t) {
        gl2.glTexCoord2f(s, t);
    }

    public void glMultiTexCoord2f(int target, float s, float t) {
        gl2.glMultiTexCoord2f(target, s, t);
    }

    public int glGenLists(int range) {
        return gl2.glGenLists(range);
    }

    public void glNewList(int list, int mode) {
        gl2.glNewList(list, mode);
    }

    public void glEndList() {
        gl2.glEndList();
    }

    public void glCallList(int list) {
        gl2.glCallList(list);
    }

    // Vertex arrays and buffer objects

    public void glEnableClientState(int cap) {
        gl2.glEnableClientState(cap);
    }

    public void glDisableClientState(int cap) {
        gl2.glDisableClientState(cap);
    }

    public void glVertexPointer(int size, int type, int stride, Buffer ptr) {
        gl2.glVertexPointer(size, type, stride, ptr);
    }

    public void glVertexPointer(int size, int type, int stride, long ptr_buffer_offset) {
        gl2.glVertexPointer(size, type, stride, ptr_buffer_offset);
    }

    public void glNormalPointer(int type, int stride, Buffer ptr) {
        gl2.glNormalPointer(type, stride, ptr);
    }

    public void glNormalPointer(int type, int stride, long ptr_buffer_offset) {
        gl2.glNormalPointer(type, stride, ptr_buffer_offset);
    }

    public void glTexCoordPointer(int size, int type, int stride, Buffer ptr) {
        gl2.glTexCoordPointer(size, type, stride, ptr);
    }

    public void glTexCoordPointer(int size, int type, int stride, long ptr_buffer_offset) {
        gl2.glTexCoordPointer(size, type, stride, ptr_buffer_offset);
    }

    public void glDrawElements(int mode, int count, int type, Buffer indices) {
        gl2.glDrawElements(mode, count, type, indices);
    }

    public void glDrawElements(int mode, int count, int type, long indices_buffer_offset) {
        gl2.glDrawElements(mode, count, type, indices_buffer_offset);
    }

    public void glGenBuffers(int n, int[] buffers, int buffers_offset) {
        gl2.glGenBuffers(n, buffers, buffers_offset);
    }

    public void glDeleteBuffers(int n, int[] buffers, int buffers_offset) {
        gl2.glDeleteBuffers(n, buffers, buffers_offset);
    }

    public void glBindBuffer(int target, int buffer) {
        gl2.glBindBuffer(target, buffer);
    }

    public void glBufferData(int target, int size, Buffer data, int usage) {
        gl2.glBufferData(target, size, data, usage);
    }

    // Textures

    public void glGenTextures(int n, int[] textures, int textures_offset) {
        gl2.glGenTextures(n, textures, textures_offset);
    }

    public void glBindTexture(int target, int texture) {
        gl2.glBindTexture(target, texture);
    }

    public void glActiveTexture(int texture) {
        gl2.glActiveTexture(texture);
    }

    public void glTexParameteri(int target, int pname, int param) {
        gl2.glTexParameteri(target, pname, param);
    }

    public void glTexImage2D(int target, int level, int internalformat, int width, int height,
            int border, int format, int type, Buffer pixels) {
        gl2.glTexImage2D(target, level, internalformat, width, height, border, format, type, pixels);
    }

    // Framebuffer objects: EXT_framebuffer_object in JOGL 1.1.1, the core calls in JOGL 2

    public void glGenFramebuffersEXT(int n, int[] framebuffers, int framebuffers_offset) {
        // The EXT constants that callers pass here and to the other framebuffer calls, such as
        // GL_FRAMEBUFFER_EXT, GL_RENDERBUFFER_EXT, GL_COLOR_ATTACHMENT0_EXT and
        // GL_DEPTH_ATTACHMENT_EXT, have the same values as the core GL_FRAMEBUFFER,
        // GL_RENDERBUFFER, GL_COLOR_ATTACHMENT0 and GL_DEPTH_ATTACHMENT. That is why they can go
        // to the core calls unchanged.
        gl2.glGenFramebuffers(n, framebuffers, framebuffers_offset);
    }

    public void glBindFramebufferEXT(int target, int framebuffer) {
        gl2.glBindFramebuffer(target, framebuffer);
    }

    public void glGenRenderbuffersEXT(int n, int[] renderbuffers, int renderbuffers_offset) {
        gl2.glGenRenderbuffers(n, renderbuffers, renderbuffers_offset);
    }

    public void glBindRenderbufferEXT(int target, int renderbuffer) {
        gl2.glBindRenderbuffer(target, renderbuffer);
    }

    public void glRenderbufferStorageEXT(int target, int internalformat, int width, int height) {
        gl2.glRenderbufferStorage(target, internalformat, width, height);
    }

    public void glFramebufferRenderbufferEXT(int target, int attachment, int renderbuffertarget,
            int renderbuffer) {
        gl2.glFramebufferRenderbuffer(target, attachment, renderbuffertarget, renderbuffer);
    }

    public void glFramebufferTexture2DEXT(int target, int attachment, int textarget, int texture,
            int level) {
        gl2.glFramebufferTexture2D(target, attachment, textarget, texture, level);
    }

    /**
     * The core call reports a complete framebuffer as GL_FRAMEBUFFER_COMPLETE. Its value is the
     * same as GL_FRAMEBUFFER_COMPLETE_EXT, so callers that compare the result with the EXT
     * constant still match.
     */
    public int glCheckFramebufferStatusEXT(int target) {
        return gl2.glCheckFramebufferStatus(target);
    }

    // Shaders

    public int glCreateShader(int type) {
        return gl2.glCreateShader(type);
    }

    public void glShaderSource(int shader, int count, String[] string, IntBuffer length) {
        gl2.glShaderSource(shader, count, string, length);
    }

    public void glCompileShader(int shader) {
        gl2.glCompileShader(shader);
    }

    public void glGetShaderiv(int shader, int pname, int[] params, int params_offset) {
        gl2.glGetShaderiv(shader, pname, params, params_offset);
    }

    public void glGetShaderInfoLog(int shader, int bufSize, int[] length, int length_offset,
            byte[] infoLog, int infoLog_offset) {
        gl2.glGetShaderInfoLog(shader, bufSize, length, length_offset, infoLog, infoLog_offset);
    }

    public int glCreateProgram() {
        return gl2.glCreateProgram();
    }

    public void glAttachShader(int program, int shader) {
        gl2.glAttachShader(program, shader);
    }

    public void glLinkProgram(int program) {
        gl2.glLinkProgram(program);
    }

    public void glValidateProgram(int program) {
        gl2.glValidateProgram(program);
    }

    public void glGetProgramiv(int program, int pname, int[] params, int params_offset) {
        gl2.glGetProgramiv(program, pname, params, params_offset);
    }

    public void glGetProgramInfoLog(int program, int bufSize, int[] length, int length_offset,
            byte[] infoLog, int infoLog_offset) {
        gl2.glGetProgramInfoLog(program, bufSize, length, length_offset, infoLog, infoLog_offset);
    }

    public void glUseProgram(int program) {
        gl2.glUseProgram(program);
    }

    public int glGetUniformLocation(int program, String name) {
        return gl2.glGetUniformLocation(program, name);
    }

    public void glUniform1i(int location, int x) {
        gl2.glUniform1i(location, x);
    }

    public void glUniform1f(int location, float x) {
        gl2.glUniform1f(location, x);
    }

    public void glUniform3f(int location, float x, float y, float z) {
        gl2.glUniform3f(location, x, y, z);
    }

    public void glUniform4f(int location, float x, float y, float z, float w) {
        gl2.glUniform4f(location, x, y, z, w);
    }
}
