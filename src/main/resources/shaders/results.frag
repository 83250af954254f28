#version 120

// Results screen background: the circle pattern in uColor1 and uColor2, lit by a plasma made of
// two copies of the ring texture drifting over each other.

uniform float uTimer;
uniform vec3 uColor1;
uniform vec3 uColor2;
uniform sampler2D uTexture;
uniform sampler2D uPlasmaTexture;

void main()
{
    float circles = texture2D(uTexture, gl_TexCoord[0].st).r;
    vec3 background = mix(uColor1, uColor2, circles);

    vec2 position = gl_TexCoord[1].st;
    float plasma1 = texture2D(uPlasmaTexture, position + vec2(sin(uTimer * 0.3), cos(uTimer * 0.2)) * 0.25).r;
    float plasma2 = texture2D(uPlasmaTexture, position + vec2(cos(uTimer * 0.25), sin(uTimer * 0.35)) * 0.25).r;
    float plasma = (plasma1 + plasma2) * 0.5;

    gl_FragColor = vec4(background * (0.5 + plasma), 1.0);
}
