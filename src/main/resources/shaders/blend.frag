#version 120

// Bloom last step: the blurred brights on top of the scene. Alpha 0 makes the pass's ONE,
// ONE_MINUS_SRC_ALPHA blending add the glow to the screen.

uniform sampler2D uTexture;

void main()
{
    gl_FragColor = vec4(texture2D(uTexture, gl_TexCoord[0].st).rgb, 0.0);
}
