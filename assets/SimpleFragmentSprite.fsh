precision mediump float;
uniform sampler2D u_Texture;
uniform float u_black;
uniform float alpha;
varying vec2 v_TexCoord;
void main() {
    vec4 t = texture2D(u_Texture, fract(v_TexCoord));
    gl_FragColor = vec4(t.rgb * (1.0 - u_black), t.a * (1.0 - alpha));
}
