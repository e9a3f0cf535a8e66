/*
 * Builds the shader programs held in static fields: seven from dedicated shader classes and seven
 * from inline GLSL passed to BaseShaderProgram, vertex source first and fragment source second.
 * Every inline vertex shader places a_position by the MATRIX_MVP matrix. The fragment shaders
 * differ in how they combine a texture sample, a uniform color and an alpha. The fields stay null
 * until initPrograms runs, and each call replaces all of them with new objects.
 */
package graphics;

import shader.BaseShaderProgram;
import shader.CircleShader;
import shader.ExternalTextureShader;
import shader.LerpShader;
import shader.RingShader;
import shader.RoundRectShader;
import shader.TexCoordShader;
import shader.TwoTextureShader;

public class ShaderPrograms {
	public static RoundRectShader maskProgram;
	public static RingShader pixelProgram;
	public static CircleShader lineProgram;
	public static LerpShader gradientProgram;
	public static TexCoordShader blendProgram;
	public static TwoTextureShader fillProgram;
	public static ExternalTextureShader customProgram;

	public static BaseShaderProgram textureProgram;
	public static BaseShaderProgram alphaProgram;
	public static BaseShaderProgram colorProgram;
	public static BaseShaderProgram colorTextureProgram;
	public static BaseShaderProgram alphaMaskProgram;
	public static BaseShaderProgram fadeColorProgram;
	public static BaseShaderProgram colorFadeProgram;


	public static void initPrograms() {
		maskProgram = new RoundRectShader();
		pixelProgram = new RingShader();
		lineProgram = new CircleShader();
		gradientProgram = new LerpShader();
		blendProgram = new TexCoordShader();
		fillProgram = new TwoTextureShader();
		customProgram = new ExternalTextureShader();
		// Plain textured draw: the fragment color is the sTexture sample at the interpolated
		// v_texCoord.
		textureProgram = new BaseShaderProgram(
				"uniform mat4 MATRIX_MVP;      \n"
			+ "attribute vec2 a_texCoord;      \n"
			+ "attribute vec4 a_position;      \n"
			+ "varying vec2 v_texCoord;      \n"
			+ "void main() {      \n"
			+ "gl_Position = MATRIX_MVP * a_position;      \n"
			+ " v_texCoord = a_texCoord;      \n"
			+ "}",
			"precision mediump float;      \n"
			+ "varying vec2 v_texCoord;      \n"
			+ "uniform sampler2D sTexture;      \n"
			+ "void main() {      \n"
			+ " gl_FragColor = texture2D(sTexture, v_texCoord);      \n" + "}");

		// Scales the whole texel by u_alpha, color channels included; e.g. u_alpha 0.5 turns
		// (1,1,1,1) into (0.5,0.5,0.5,0.5).
		alphaProgram = new BaseShaderProgram(
				"uniform mat4 MATRIX_MVP;      \n"
			+ "attribute vec2 a_texCoord;      \n"
			+ "attribute vec4 a_position;      \n"
			+ "varying vec2 v_texCoord;      \n"
			+ "void main() {      \n"
			+ "gl_Position = MATRIX_MVP * a_position;      \n"
			+ " v_texCoord = a_texCoord;      \n"
			+ "}",
			"precision mediump float;      \n"
			+ "varying vec2 v_texCoord;      \n"
			+ "uniform sampler2D sTexture;      \n"
			+ "uniform float u_alpha;      \n"
			+ "void main() {      \n"
			+ " gl_FragColor = u_alpha*texture2D(sTexture, v_texCoord);      \n"
			+ "}");
		// Flat fill with u_color; it takes no texture coordinates.
		colorProgram = new BaseShaderProgram(
				"uniform mat4 MATRIX_MVP;      \n"
			+ "attribute vec4 a_position;      \n"
			+ "void main() {      \n"
			+ "gl_Position = MATRIX_MVP * a_position;      \n"
			+ "}",
			"precision mediump float;      \n"
			+ "uniform vec4 u_color;      \n"
			+ "void main() {      \n"
			+ " gl_FragColor = u_color;      \n"
			+ "}");

		// Tints the texel by multiplying it component by component with u_color.
		colorTextureProgram = new BaseShaderProgram(
				"uniform mat4 MATRIX_MVP;      \n"
			+ "attribute vec2 a_texCoord;      \n"
			+ "attribute vec4 a_position;      \n"
			+ "varying vec2 v_texCoord;      \n"
			+ "void main() {      \n"
			+ "gl_Position = MATRIX_MVP * a_position;      \n"
			+ " v_texCoord = a_texCoord;      \n"
			+ "}",
			"precision mediump float;      \n"
			+ "varying vec2 v_texCoord;      \n"
			+ "uniform sampler2D sTexture;      \n"
			+ "uniform vec4 u_color;      \n"
			+ "void main() {      \n"
			+ " gl_FragColor = u_color*texture2D(sTexture, v_texCoord).rgba;      \n"
			+ "}");
		// Uses only the texel's alpha as a mask over u_color; e.g. alpha 0.5 with u_color
		// (1,0,0,1) yields (0.5,0,0,0.5).
		alphaMaskProgram = new BaseShaderProgram(
				"uniform mat4 MATRIX_MVP;      \n"
			+ "attribute vec2 a_texCoord;      \n"
			+ "attribute vec4 a_position;      \n"
			+ "varying vec2 v_texCoord;      \n"
			+ "void main() {      \n"
			+ "gl_Position = MATRIX_MVP * a_position;      \n"
			+ " v_texCoord = a_texCoord;      \n"
			+ "}",
			"precision mediump float;      \n"
			+ "varying vec2 v_texCoord;      \n"
			+ "uniform sampler2D sTexture;      \n"
			+ "uniform vec4 u_color;      \n"
			+ "void main() {      \n"
			+ " gl_FragColor = u_color*texture2D(sTexture, v_texCoord).a;      \n"
			+ "}");
		// Multiplies the per-vertex a_color by u_alpha in the vertex stage, interpolates the
		// result as v_color, and multiplies the texel by it; e.g. a_color (1,0,0,1) with u_alpha
		// 0.5 gives v_color (0.5,0,0,0.5).
		fadeColorProgram = new BaseShaderProgram(
				"uniform mat4 MATRIX_MVP;      \n"
			+ "attribute vec2 a_texCoord;      \n"
			+ "attribute vec4 a_position;      \n"
			+ "varying vec2 v_texCoord;      \n"
			+ "uniform float u_alpha;      \n"
			+ "attribute vec4 a_color;      \n"
			+ "varying vec4 v_color;      \n"
			+ "void main() {      \n"
			+ "gl_Position = MATRIX_MVP * a_position;      \n"
			+ " v_color = a_color*u_alpha;      \n"
			+ " v_texCoord = a_texCoord;      \n"
			+ "}",
			"precision mediump float;      \n"
			+ "varying vec2 v_texCoord;      \n"
			+ "uniform sampler2D sTexture;      \n"
			+ "varying vec4 v_color;      \n"
			+ "void main() {      \n"
			+ " gl_FragColor = v_color*texture2D(sTexture, v_texCoord).rgba;      \n"
			+ "}");
		// Per-vertex color scaled by u_alpha, as in fadeColorProgram but with no texture.
		colorFadeProgram = new BaseShaderProgram(
				"uniform mat4 MATRIX_MVP;      \n"
			+ "attribute vec4 a_position;      \n"
			+ "uniform float u_alpha;      \n"
			+ "attribute vec4 a_color;      \n"
			+ "varying vec4 v_color;      \n"
			+ "void main() {      \n"
			+ "gl_Position = MATRIX_MVP * a_position;      \n"
			+ " v_color = a_color*u_alpha;      \n"
			+ "}",
			"precision mediump float;      \n"
			+ "varying vec4 v_color;      \n"
			+ "void main() {      \n"
			+ " gl_FragColor = v_color;      \n"
			+ "}");
	}
}
