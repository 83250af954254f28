#version 120

// Full-screen quad; passes on the circle texture coordinates.

void main()
{
    gl_TexCoord[0] = gl_MultiTexCoord0;
    gl_Position = ftransform();
}
