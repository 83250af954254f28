#version 120

// Waiting screen background: the circle pattern in uColor1 and uColor2, with the tunnel texture
// wrapped around the screen centre and moving into the depth over time.

uniform float uTimer;
uniform vec3 uColor1;
uniform vec3 uColor2;
uniform sampler2D uTexture;
uniform sampler2D uTunnelTexture;

void main()
{
    float circles = texture2D(uTexture, gl_TexCoord[0].st).r;
    vec3 background = mix(uColor1, uColor2, circles);

    // The angle around the centre goes across the tunnel texture, the depth (1 / radius) along it.
    vec2 position = gl_TexCoord[1].st * 2.0 - 1.0;
    float radius = max(length(position), 0.01);
    vec2 tunnelPosition = vec2(atan(position.y, position.x) / 6.2831853, 0.25 / radius + uTimer * 0.5);
    float tunnel = texture2D(uTunnelTexture, tunnelPosition).r;

    // The tunnel fades out towards its far end in the centre.
    gl_FragColor = vec4(background + tunnel * min(radius, 1.0) * 0.5, 1.0);
}
