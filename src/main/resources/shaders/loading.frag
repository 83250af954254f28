#version 120

// Loading screen background: the circle pattern, coloured from uColor1 at the circle centres to
// uColor2 at their edges, sliding slowly across the screen.

uniform float uTimer;
uniform vec3 uColor1;
uniform vec3 uColor2;
uniform sampler2D uTexture;

void main()
{
    vec2 position = gl_TexCoord[0].st + vec2(uTimer * 0.5, uTimer * 0.25);
    float value = texture2D(uTexture, position).r;
    gl_FragColor = vec4(mix(uColor1, uColor2, value), 1.0);
}
