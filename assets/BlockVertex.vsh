attribute vec4 a_position;
attribute vec3 vNormal2;
attribute vec2 a_TexCoordinate;
uniform mat4 u_mvpMatrix;
uniform mat4 u_mvpTextureMatrix;
uniform vec3 lightDir;
varying vec2 v_TexCoord;
varying float v_Light;
void main() {
    vec3 n = normalize(vNormal2 + vec3(0.0, 0.0001, 0.0));
    vec3 l = normalize(lightDir + vec3(0.0, 0.0001, 0.0));
    v_Light = 0.55 + 0.45 * max(dot(n, l), 0.0);
    v_TexCoord = (u_mvpTextureMatrix * vec4(a_TexCoordinate, 0.0, 1.0)).xy;
    gl_Position = u_mvpMatrix * a_position;
}
