#version 120

// Bloom step 1: keeps only the parts of the scene brighter than the threshold. Alpha 1 makes the
// pass's ONE, ONE_MINUS_SRC_ALPHA blending replace what the target held.

uniform sampler2D uTexture;

const float THRESHOLD = 0.6;

void main()
{
    vec3 color = texture2D(uTexture, gl_TexCoord[0].st).rgb;
    gl_FragColor = vec4(max(color - THRESHOLD, 0.0), 1.0);
}
