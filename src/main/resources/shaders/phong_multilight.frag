#version 120

// Textured Phong lighting for the level from two GL lights: light 0 is the directional scene
// light, light 1 the point light that follows the tagged ufo in its colour. The texture is
// tinted by the glColor.

uniform sampler2D texture;

// Extra weight of the ufo light: 0 gives it its plain strength; the background tiles raise it to
// 3 so the glow of the tagged ufo shows on the floor.
uniform float ufoFactor;

varying vec3 vNormal;
varying vec3 vPosition;

void main()
{
    vec3 normal = normalize(vNormal);
    vec3 viewDirection = normalize(-vPosition);

    vec3 light0Direction = normalize(gl_LightSource[0].position.xyz);
    float diffuse0 = max(dot(normal, light0Direction), 0.0);
    float specular0 = 0.0;
    if (diffuse0 > 0.0) {
        vec3 halfVector = normalize(light0Direction + viewDirection);
        specular0 = pow(max(dot(normal, halfVector), 0.0), gl_FrontMaterial.shininess);
    }

    // The ufo light fades with the distance, so it only lights the area around the ufo.
    vec3 light1Vector = gl_LightSource[1].position.xyz - vPosition;
    float attenuation1 = 1.0 / (1.0 + dot(light1Vector, light1Vector));
    float diffuse1 = max(dot(normal, normalize(light1Vector)), 0.0) * attenuation1 * (1.0 + ufoFactor);

    vec3 light = gl_LightModel.ambient.rgb + gl_LightSource[0].ambient.rgb
        + gl_LightSource[0].diffuse.rgb * diffuse0
        + gl_LightSource[1].diffuse.rgb * diffuse1;
    vec3 surface = texture2D(texture, gl_TexCoord[0].st).rgb * gl_Color.rgb;
    vec3 color = surface * light
        + gl_FrontMaterial.specular.rgb * gl_LightSource[0].specular.rgb * specular0;
    gl_FragColor = vec4(color, gl_Color.a);
}
