/*
 * Shader program fed by layer configs. It keeps the raw vertex and fragment sources, prefixes them
 * with GLHelper.getShaderHeader when draw runs, and substitutes built-in defaults for blank ones.
 * onLinked caches the location of each optional uniform, and the has checks report which uniforms
 * the linked shader declares. The setters upload values with GLES20, which applies them to the
 * program currently in use.
 */
package render.layer;

import android.opengl.GLES20;
import android.text.TextUtils;

import gpu.GLHelper;
import app.scene3d.Drawable2;

import shader.ShaderProgram;

/**
 * 自定义 uniform 着色器程序。
 * 管理时间、颜色、浮点参数、触摸点等统一变量；着色器源码为空时使用默认源码。
 */
public class UniformProgram extends ShaderProgram {
    private String vertexSource;
    private String fragmentSource;

    public UniformProgram(String vertex, String fragment) {
        vertexSource = vertex;
        fragmentSource = fragment;
    }

    private int centerLocation;
    private int colors;
    private int floatParams;
    private int gpuPower;
    private int intensities;
    private int randomSeed;
    private int resolution;
    private int scale;
    private int stepLocation;
    private int time;
    private int touches;

    @Override
    public boolean draw() {
        // Null, empty or whitespace-only sources count as blank. The default vertex shader only
        // transforms a_position by MATRIX_MVP and passes the texture coordinate on.
        if (TextUtils.isEmpty(this.vertexSource) || TextUtils.isEmpty(this.vertexSource.trim())) {
            setVertexSource((GLHelper.getShaderHeader() + "uniform mat4 MATRIX_MVP;      \n") + "    attribute vec2 a_texCoord;      \n" + "    attribute vec4 a_position;      \n" + "    varying vec2 v_texCoord;      \n" + "    void main() {      \n" + "    gl_Position = MATRIX_MVP * a_position;      \n" + "     v_texCoord = a_texCoord;      \n" + "    }");
        } else {
            setVertexSource(GLHelper.getShaderHeader() + this.vertexSource);
        }
        if (TextUtils.isEmpty(this.fragmentSource) || TextUtils.isEmpty(this.fragmentSource.trim())) {
            // The default fragment shader writes vec4(0.0) for every pixel, so such a layer draws
            // transparent black.
            setFragmentSource((GLHelper.getShaderHeader() + "precision mediump float;      \n") + "    varying vec2 v_texCoord;      \n" + "    uniform sampler2D sTexture;      \n" + "    uniform float u_alpha;      \n" + "    void main() {      \n" + "     gl_FragColor = vec4(0.0);      \n" + "    }");
        } else {
            setFragmentSource(GLHelper.getShaderHeader() + this.fragmentSource);
        }
        return super.draw();
    }

    @Override
    public void setCamera(Drawable2 parent) {
        super.setCamera(parent);
    }

    @Override
    public void onLinked() {
        // GL returns -1 for a name the shader lacks or does not use, and the has checks test for
        // that value. Before this runs, every location is 0, so the checks would wrongly report
        // true.
        this.gpuPower = getUniformLocation("u_gpu_power");
        this.stepLocation = getUniformLocation("u_step");
        this.centerLocation = getUniformLocation("u_center");
        this.resolution = getUniformLocation("u_resolution");
        this.touches = getUniformLocation("u_touches");
        this.time = getUniformLocation("u_time");
        this.scale = getUniformLocation("u_scale");
        this.intensities = getUniformLocation("u_intensities");
        this.colors = getUniformLocation("u_colors");
        this.floatParams = getUniformLocation("u_floatparams");
        // This name is looked up without the u_ prefix, so the shader must declare it exactly as
        // randomSeed.
        this.randomSeed = getUniformLocation("randomSeed");
        super.onLinked();
    }

    public boolean hasGpuPowerUniform() {
        return this.gpuPower != -1;
    }

    public boolean hasRandomSeedUniform() {
        return this.randomSeed != -1;
    }

    public boolean hasResolutionUniform() {
        return this.resolution != -1;
    }

    public boolean hasFloatParamsUniform() {
        return this.floatParams != -1;
    }

    public boolean hasTouchesUniform() {
        return this.touches != -1;
    }

    public boolean hasColorsUniform() {
        return this.colors != -1;
    }

    public boolean hasIntensitiesUniform() {
        return this.intensities != -1;
    }

    public boolean hasScaleUniform() {
        return this.scale != -1;
    }

    public boolean hasTimeUniform() {
        return this.time != -1;
    }

    public void setGpuPower(int power) {
        // An int uniform; LayerRenderer passes GLHelper.getTextureUnit here.
        GLES20.glUniform1i(this.gpuPower, power);
    }

    public void setTouchPoints(int maxPoints, float[] touches) {
        // Reads 3 floats per point, so 5 points need at least 15 floats.
        GLES20.glUniform3fv(this.touches, maxPoints, touches, 0);
    }

    public void setResolution(int w, int h) {
        GLES20.glUniform2f(this.resolution, (float) w, (float) h);
    }

    public void setColors(float[] colors) {
        // Integer division drops a trailing partial colour: 10 floats upload 2 vec4 values.
        GLES20.glUniform4fv(this.colors, colors.length / 4, colors, 0);
    }

    public void setIntensities(float[] intensities) {
        GLES20.glUniform1fv(this.intensities, intensities.length, intensities, 0);
    }

    public void setFloatParams(float[] val) {
        GLES20.glUniform1fv(this.floatParams, val.length, val, 0);
    }

    public void setRandomSeed(float seed) {
        GLES20.glUniform1f(this.randomSeed, seed);
    }

    public void setScaleValue(float v) {
        GLES20.glUniform1f(this.scale, v);
    }

    public void setTimeValue(float elapsedTime) {
        // Packs one time into a vec4 at four rates, so 5.0 gives (0.5, 5, 10, 20).
        GLES20.glUniform4f(this.time, elapsedTime / 10.0f, elapsedTime, elapsedTime * 2.0f, elapsedTime * 4.0f);
    }

}
