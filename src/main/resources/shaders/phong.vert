#version 120

// Passes the eye-space normal and position on for per-pixel lighting; the surface colour comes
// from glColor.

varying vec3 vNormal;
varying vec3 vPosition;

void main()
{
    vNormal = gl_NormalMatrix * gl_Normal;
    vPosition = vec3(gl_ModelViewMatrix * gl_Vertex);
    gl_FrontColor = gl_Color;
    gl_Position = ftransform();
}
