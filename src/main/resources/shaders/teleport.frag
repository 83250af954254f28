#version 120

// Teleport glow: rings in the teleport colour run outward from the centre of the square and
// fade out towards its edge, as alpha for alpha blending.

uniform float uTimer;

void main()
{
    // 0 at the centre of the square, 1 at the middle of each edge.
    float radius = length(gl_TexCoord[0].st * 2.0 - 1.0);
    float rings = 0.5 + 0.5 * sin(radius * 20.0 - uTimer * 5.0);
    float alpha = max(1.0 - radius, 0.0) * rings;
    gl_FragColor = vec4(gl_Color.rgb, alpha);
}
