#version 120

// Phong lighting from GL light 0, a directional light, with the glColor as ambient and diffuse
// colour and the GL material's specular colour and shininess. The glColor alpha is kept, so
// blended surfaces such as the ufo dome stay see-through.

varying vec3 vNormal;
varying vec3 vPosition;

void main()
{
    vec3 normal = normalize(vNormal);
    vec3 lightDirection = normalize(gl_LightSource[0].position.xyz);
    vec3 viewDirection = normalize(-vPosition);

    float diffuse = max(dot(normal, lightDirection), 0.0);
    float specular = 0.0;
    if (diffuse > 0.0) {
        vec3 halfVector = normalize(lightDirection + viewDirection);
        specular = pow(max(dot(normal, halfVector), 0.0), gl_FrontMaterial.shininess);
    }

    vec3 light = gl_LightModel.ambient.rgb + gl_LightSource[0].ambient.rgb
        + gl_LightSource[0].diffuse.rgb * diffuse;
    vec3 color = gl_Color.rgb * light
        + gl_FrontMaterial.specular.rgb * gl_LightSource[0].specular.rgb * specular;
    gl_FragColor = vec4(color, gl_Color.a);
}
