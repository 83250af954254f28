#version 120

// Full-screen quad; passes on the circle texture coordinates (unit 0) and the screen-spanning
// tunnel coordinates (unit 1).

void main()
{
    gl_TexCoord[0] = gl_MultiTexCoord0;
    gl_TexCoord[1] = gl_MultiTexCoord1;
    gl_Position = ftransform();
}
