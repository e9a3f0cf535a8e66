/*
 * Wraps common GLES20 tasks: building a linked shader program from vertex and fragment sources,
 * reading a text stream, and turning glGetError results into a callback or an exception. Two
 * static hooks set through setErrorListener and setLogger are shared by every method. With no
 * listener, a detected GL error throws a RuntimeException. With no logger, log messages are
 * dropped. All GL calls need a current GL context on the calling thread.
 */
package app.gl;

import android.opengl.GLES20;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class GlUtil {
  private static GlLogger logger;
  private static GlErrorListener errorListener;

  public interface GlErrorListener {
    void onError(int errorCode, String message);
  }

  public interface DescriptionProvider {
    String describe();
  }

  /**
   * Compiles the vertex shader, then the fragment shader, deleting the vertex shader if the
   * fragment compile throws. It then attaches both, links, and returns the program id. A failed
   * link deletes the program and returns 0. The shaders are deleted afterwards either way, because
   * an attached shader is only flagged for deletion until its program goes away.
   */
  public static int createProgram(String vertexSource, String fragmentSource) {	
    // Reports any error still pending from earlier GL calls under this label, so it is not blamed
    // on the steps below.
    checkGlError("glCreateProgram");
    int vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexSource);
    // compileShader returns 0 only when glCreateShader itself fails; a compile failure throws
    // instead.
    if (vertexShader == 0) {
    	throw new RuntimeException("Could create shader program vertet error");
    }
    int fragmentShader;
    try {
      fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
    } catch (RuntimeException e) {
      GLES20.glDeleteShader(vertexShader);
      throw e;
    }
    if (fragmentShader == 0) {
    	throw new RuntimeException("Could create shader program fragment error");
    }
    
    int program = GLES20.glCreateProgram();    
    
    if (program != 0) {
      GLES20.glAttachShader(program, vertexShader);
      checkGlError("glAttachShader");
      GLES20.glAttachShader(program, fragmentShader);
      checkGlError("glAttachShader");
      GLES20.glLinkProgram(program);
      int[] linkStatus = new int[1];
      GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
      if (linkStatus[0] != GLES20.GL_TRUE) {
        GLES20.glDeleteProgram(program);
        program = 0;
      }
    }
    GLES20.glDeleteShader(vertexShader);
    GLES20.glDeleteShader(fragmentShader);
    return program;
  }

  /**
   * Reads the stream line by line with the platform default charset and appends a newline to each
   * line. CRLF input therefore comes back with LF endings, and a final line without a terminator
   * gains one. On an IOException, the text read so far is returned after logging at level -2.
   * Closing the reader also closes the stream.
   */
  public static String readStream(InputStream is) {
    StringBuilder sb = new StringBuilder();
    String line;
    BufferedReader br = null;
    try {
      br = new BufferedReader(new BufferedReader(new InputStreamReader(is)));
      while ((line = br.readLine()) != null) {
        sb.append(line + "\n");
      }
    } catch (IOException e) {
      logMessage(-2, e.getLocalizedMessage());
      e.printStackTrace();
    } finally {
      if (br != null) {
        try {
          br.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return sb.toString();
  }

  /**
   * glGetError returns one recorded flag per call, so this reports at most one error. A listener
   * gets the code and the message, such as "draw: glError: 1282", and execution goes on; with no
   * listener the message is thrown.
   */
  public static void checkGlError(String op) {
    int error;
    if ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
      String msg = op + ": glError: " + error;
      if (errorListener != null) {
        errorListener.onError(error, msg);
      } else {
        throwError(msg);
      }
    }
  }

  public static void checkGlErrorWithParams(String op, int param1, int param2) {
    int error;
    if ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
      String msg = op + ": glError: " + error + "   param1:" + param1 + "   param2:"
              + param2;
      if (errorListener != null) {
        errorListener.onError(error, msg);
      } else {
        throwError(msg);
      }
    }
  }

  /**
   * d.describe() runs only once an error is found, so a costly description costs nothing when
   * there is no error.
   */
  public static void checkGlErrorWithCallback(String op, int param1, int param2, int param3,
      int param4, DescriptionProvider d) {
    int error;
    if ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
      String msg = op + ": glError: " + error + "   param1: " + param1 + "   param2: " + param2
          + "  param3:" + param3 + "    param4:" + param4 + "  callback: " + d.describe();
      if (errorListener != null) {
        errorListener.onError(error, msg);
      } else {
        throwError(msg);
      }
    }
  }

  public static void assertNoGlError(String op) {
    int error;
    if ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
      String msg = op + ": glError: " + error;
      if (errorListener != null) {
        errorListener.onError(error, msg);
      } else {
        throwError(msg);
      }
    }
  }

  public static void checkGlErrorWithIntParams(String op, int param1, int param2) {
    int error;
    if ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
      String msg = op + ": glError: " + error + "   param1:" + param1 + "   param2:"
              + param2;

      if (errorListener != null) {
        errorListener.onError(error, msg);
      } else {
        throwError(msg);
      }
    }
  }

  /**
   * Logs the full source at priority 2 before compiling. A failed compile throws with the info
   * log, source and type, deleting the shader first.
   */
  private static int compileShader(int shaderType, String source) {
    int shader = GLES20.glCreateShader(shaderType);
    if (shader != 0) {
    	logMessage(2, "source:" + source);   
      GLES20.glShaderSource(shader, source);
      GLES20.glCompileShader(shader);
      int[] compiled = new int[1];
      GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);

      if (compiled[0] == 0) {
        String info = GLES20.glGetShaderInfoLog(shader);
        GLES20.glDeleteShader(shader);
        throw new RuntimeException("load shader error:" + info + "  source:" + source
                                      + "   type:" + shaderType); 
      }
    }
    return shader;
  }

  
  /**
   * Messages are dropped while no logger is set.
   */
  public static void logMessage(int level, String message) {
    if (logger != null) {
      logger.log(level, message);
    }
  }

  public static void setErrorListener(GlErrorListener listener) {
    errorListener = listener;
  }

  public static void setLogger(GlLogger l) {
    logger = l;
  }

  public static void throwError(String msg) {
    throw new RuntimeException(msg);
  }

  public static interface GlLogger {
    void log(int priority, String message);
  }

}
