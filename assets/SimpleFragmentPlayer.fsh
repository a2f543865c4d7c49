precision mediump float;
uniform sampler2D u_Texture;
uniform float u_left;
uniform float u_right;
uniform float u_strength;
uniform float front;
uniform float alpha;
varying vec2 v_TexCoord;
varying float v_X;
void main() {
    vec4 t = texture2D(u_Texture, v_TexCoord);
    float band = max(1.0 - step(u_left, v_X), 1.0 - step(v_X, 1.0 - u_right));
    gl_FragColor = vec4(t.rgb * (1.0 - u_strength * band), t.a * (1.0 - alpha));
}
