precision mediump float;
uniform sampler2D u_Texture;
uniform vec4 a_color;
uniform float tex;
varying vec2 v_TexCoord;
varying vec4 v_Color;
varying float v_Light;
void main() {
    vec4 c = texture2D(u_Texture, v_TexCoord) * mix(vec4(1.0), v_Color, tex);
    gl_FragColor = vec4(c.rgb * v_Light, c.a * (1.0 - a_color.a));
}
