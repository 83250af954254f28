#version 120

// Passes on the square's texture coordinates and the teleport colour from glColor.

void main()
{
    gl_TexCoord[0] = gl_MultiTexCoord0;
    gl_FrontColor = gl_Color;
    gl_Position = ftransform();
}
