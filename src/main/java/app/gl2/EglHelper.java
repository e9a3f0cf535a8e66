/*
 * Collects the settings for building an EGL configuration: a renderer, a client version and a
 * config chooser whose attribute list is built from channel sizes. The constructor sets client
 * version 2 first and then the default spec: 8-bit red, green, blue and alpha, 16-bit depth and
 * 8-bit stencil. This order matters because a chooser reads contextClientVersion once, when it is
 * built. Changing the version later leaves an existing chooser's attributes as they are, so
 * setConfigSpec has to be called again after it.
 */
package app.gl2;

import android.opengl.EGL14;
import android.opengl.EGLExt;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;

public class EglHelper {

    GLSurfaceView.Renderer renderer;
    ConfigChooser chooser;

    int contextMajor;
    int contextMinor;
    int contextClientVersion = 2; // 当前使用opengles版本

    boolean debug = true;

    public EglHelper(int major, int minor) {
        contextMajor = major;
        contextMinor = minor;

        setContextClientVersion(2);
        setConfigSpec(8, 8, 8, 8, 16, 8);
    }

    public void setContextClientVersion(int version) {
        contextClientVersion = version;
    }

    public void setConfigSpec(int r, int g, int b, int a, int d, int s) {
        setConfigChooser(new ComponentConfigChooser(r, g, b, a, d, s));
    }

    public void setRenderer(GLSurfaceView.Renderer r) {
        renderer = r;
    }

    public void setConfigChooser(ConfigChooser c) {
        chooser = c;
    }




    private abstract class BaseConfigChooser implements ConfigChooser {

        protected int[] attribs;

        public BaseConfigChooser(int[] a) {
            attribs = addEglAttributes(a);
        }

        /**
         * Expects a list that ends in EGL_NONE. For client version 2 or 3 it drops that final
         * EGL_NONE, appends EGL_RENDERABLE_TYPE with the ES2 or ES3 bit, and ends the list again.
         * The 13-entry spec becomes 15 entries: 0 to 11 are copied, 12 is the type, 13 is the bit
         * and 14 is EGL_NONE. Any other version returns the input array as it is.
         */
        private int[] addEglAttributes(int[] a) {
            int res[] = a;
            if (EglHelper.this.contextClientVersion == 2 || EglHelper.this.contextClientVersion == 3) {
                int len = a.length;
                res = new int[len+2];
                System.arraycopy(a, 0, res, 0, len-1);
                res[len-1] = EGL10.EGL_RENDERABLE_TYPE;
                if (EglHelper.this.contextClientVersion == 2) {
                    res[len] = EGL14.EGL_OPENGL_ES2_BIT;
                } else {
                    res[len] = EGLExt.EGL_OPENGL_ES3_BIT_KHR;
                }
                res[len+1] = EGL10.EGL_NONE;
            }

            return res;
        }
    }

    private class ComponentConfigChooser extends BaseConfigChooser {

        protected int redSize;
        protected int greenSize;
        protected int blueSize;
        protected int alphaSize;
        protected int depthSize;
        protected int stencilSize;

        private int[] valueBuffer = new int[1];

        public ComponentConfigChooser(int redSize, int greenSize, int blueSize, int alphaSize, int depthSize, int stencilSize) {
            super(new int[]{EGL10.EGL_RED_SIZE, redSize, EGL10.EGL_GREEN_SIZE, greenSize, EGL10.EGL_BLUE_SIZE, blueSize, EGL10.EGL_ALPHA_SIZE, alphaSize, EGL10.EGL_DEPTH_SIZE, depthSize, EGL10.EGL_STENCIL_SIZE, stencilSize, EGL10.EGL_NONE});

            this.redSize = redSize;
            this.greenSize = greenSize;
            this.blueSize = blueSize;
            this.alphaSize = alphaSize;
            this.depthSize = depthSize;
            this.stencilSize = stencilSize;
        }

    }

    private interface ConfigChooser {
    }
}
