/*
 * Lazily built GLSL program. draw compiles and links the sources the first time it is called on
 * the GL thread, caches the standard attribute and uniform locations, and makes the program
 * current. A failed build is remembered, so later draws return false at once until release or a
 * source change clears it. The setters and pointer methods act on the current program and skip any
 * location the program lacks, so they belong after a successful draw.
 */
package shader;

import android.opengl.GLES20;

import java.nio.Buffer;

/**
 * A GLSL program of the GL renderer, built on the GL thread the first time it is drawn with. It
 * looks up the attributes a_position, a_texCoord, a_color and the uniforms MATRIX_MVP, sTexture,
 * u_alpha, u_color by these names (-1 when the program has none).
 */
public class BaseShaderProgram {

    /**
     * Zero until a link succeeds, and reset to zero by release.
     */
    public int programId;
    public int positionAttrib = -1;
    public int texCoordAttrib = -1;
    public int colorAttrib = -1;
    public int mvpUniform = -1;
    public int textureUniform = -1;
    public int alphaUniform = -1;
    public int colorUniform = -1;
    private String vertexSource;
    private String fragmentSource;
    /**
     * linked and failed are never both true: build sets only one, and release clears both.
     */
    private boolean linked;
    private boolean failed;

    public BaseShaderProgram() {
    }

    public BaseShaderProgram(String vertexSource, String fragmentSource) {
        this.vertexSource = vertexSource;
        this.fragmentSource = fragmentSource;
    }

    public void setVertexSource(String vertexSource) {
        // A changed source drops the built program, so the next draw rebuilds it; setting the same
        // text again keeps it.
        if (!vertexSource.equals(this.vertexSource)) {
            this.vertexSource = vertexSource;
            release();
        }
    }

    public void setFragmentSource(String fragmentSource) {
        if (!fragmentSource.equals(this.fragmentSource)) {
            this.fragmentSource = fragmentSource;
            release();
        }
    }

    public boolean isLinked() {
        return linked;
    }

    /** Builds the program if needed and makes it current; false when it does not build. */
    public boolean draw() {
        // Building is tried only while neither flag is set, which prevents recompiling on every
        // frame after a failure.
        if (!linked && !failed) {
            build();
        }
        if (!linked) {
            return false;
        }
        GLES20.glUseProgram(programId);
        return true;
    }

    /**
     * Same as draw, but the caller cannot see whether the program built.
     */
    public void use() {
        draw();
    }

    private void build() {
        int vertex = compile(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragment = compile(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        // If either stage fails to compile, the one that did compile is deleted and the failure is
        // recorded.
        if (vertex == 0 || fragment == 0) {
            if (vertex != 0) {
                GLES20.glDeleteShader(vertex);
            }
            if (fragment != 0) {
                GLES20.glDeleteShader(fragment);
            }
            failed = true;
            return;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        // The shaders can be deleted right after linking; GL only flags them for deletion while
        // they stay attached to the program.
        GLES20.glDeleteShader(vertex);
        GLES20.glDeleteShader(fragment);
        if (status[0] == 0) {
            GLES20.glDeleteProgram(program);
            failed = true;
            return;
        }
        programId = program;
        linked = true;
        // Locations are looked up once here; a name missing from the sources, or removed as unused
        // by the GLSL compiler, gives -1.
        positionAttrib = GLES20.glGetAttribLocation(program, "a_position");
        texCoordAttrib = GLES20.glGetAttribLocation(program, "a_texCoord");
        colorAttrib = GLES20.glGetAttribLocation(program, "a_color");
        mvpUniform = GLES20.glGetUniformLocation(program, "MATRIX_MVP");
        textureUniform = GLES20.glGetUniformLocation(program, "sTexture");
        alphaUniform = GLES20.glGetUniformLocation(program, "u_alpha");
        colorUniform = GLES20.glGetUniformLocation(program, "u_color");
        // Called after linked and the standard locations are set, so a subclass may use
        // getUniformLocation inside it.
        onLinked();
    }

    private static int compile(int type, String source) {
        if (source == null) {
            return 0;
        }
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    /** Called once the program is linked, to look up the uniforms of a subclass. */
    public void onLinked() {
    }

    /**
     * Each call queries GL, so a subclass should cache the result, for example in onLinked; before
     * linking it gives -1.
     */
    public int getUniformLocation(String name) {
        return linked ? GLES20.glGetUniformLocation(programId, name) : -1;
    }

    public void setAlpha(float alpha) {
        if (alphaUniform != -1) {
            // glUniform applies to the program currently in use, so this only reaches this program
            // after draw returned true.
            GLES20.glUniform1f(alphaUniform, alpha);
        }
    }

    /** Sets u_color from r, g, b, a in 0..1. */
    public void setColorArray(float[] rgba) {
        if (colorUniform != -1) {
            GLES20.glUniform4fv(colorUniform, 1, rgba, 0);
        }
    }

    /** Sets u_color from a, r, g, b in 0..255. */
    public void setColor(int a, int r, int g, int b) {
        if (colorUniform != -1) {
            // The arguments are converted to GL's r, g, b, a order in 0..1; setColor(255, 255,
            // 128, 0) sets u_color to (1, 0.502, 0, 1).
            GLES20.glUniform4f(colorUniform, r / 255f, g / 255f, b / 255f, a / 255f);
        }
    }

    public void setPositionPointer(int size, int type, boolean normalized, int stride, Buffer buffer) {
        // The attribute array is enabled each time and reads from the given client-side buffer;
        // disablePosition undoes the enable.
        if (positionAttrib != -1) {
            GLES20.glEnableVertexAttribArray(positionAttrib);
            GLES20.glVertexAttribPointer(positionAttrib, size, type, normalized, stride, buffer);
        }
    }

    public void setTexCoordPointer(int size, int type, boolean normalized, int stride, Buffer buffer) {
        if (texCoordAttrib != -1) {
            GLES20.glEnableVertexAttribArray(texCoordAttrib);
            GLES20.glVertexAttribPointer(texCoordAttrib, size, type, normalized, stride, buffer);
        }
    }

    public void disablePosition() {
        if (positionAttrib != -1) {
            GLES20.glDisableVertexAttribArray(positionAttrib);
        }
    }

    public void disableTexCoord() {
        if (texCoordAttrib != -1) {
            GLES20.glDisableVertexAttribArray(texCoordAttrib);
        }
    }

    /** Deletes the program; it is built again on the next draw. */
    public void release() {
        // GL calls are needed only when a program exists; clearing failed lets a program that did
        // not build be tried again on the next draw.
        if (linked) {
            GLES20.glDeleteProgram(programId);
        }
        linked = false;
        failed = false;
        programId = 0;
    }

    /**
     * A vertex source for textured quads that declares exactly the names build looks up:
     * MATRIX_MVP, a_position and a_texCoord.
     */
    protected static final String VERTEX_TEXTURED = "uniform mat4 MATRIX_MVP;\n"
            + "attribute vec4 a_position;\n"
            + "attribute vec2 a_texCoord;\n"
            + "varying vec2 v_texCoord;\n"
            + "void main() {\n"
            + " gl_Position = MATRIX_MVP * a_position;\n"
            + " v_texCoord = a_texCoord;\n"
            + "}";
}
