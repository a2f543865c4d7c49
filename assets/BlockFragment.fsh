precision mediump float;
uniform sampler2D u_Texture;
uniform sampler2D u_Texture2;
uniform int u_Shaded;
uniform vec4 a_color;
varying vec2 v_TexCoord;
varying float v_Light;
void main() {
    vec4 t = texture2D(u_Texture, v_TexCoord);
    vec3 c = t.rgb * v_Light;
    float tinted = step(0.001, a_color.r + a_color.g + a_color.b);
    c *= mix(vec3(1.0), a_color.rgb, 0.7 * tinted);
    if (u_Shaded == 1) {
        c = mix(c, c * texture2D(u_Texture2, v_TexCoord).rgb, 0.4);
    }
    float a = mix(1.0 - a_color.a, 1.0, tinted);
    gl_FragColor = vec4(c, t.a * a);
}
