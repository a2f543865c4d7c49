attribute vec4 a_position;
attribute vec2 a_TexCoordinate;
uniform mat4 u_mvpMatrix;
uniform mat4 u_mvpTextureMatrix;
varying vec2 v_TexCoord;
void main() {
    v_TexCoord = (u_mvpTextureMatrix * vec4(a_TexCoordinate, 0.0, 1.0)).xy;
    gl_Position = u_mvpMatrix * a_position;
}
