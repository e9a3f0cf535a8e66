package app.shader;

/** A Gaussian blur pass (sigma of about 2 texels); the pass number picks the direction. */
public class GaussianBlurProgram extends BlurProgram {

    public GaussianBlurProgram() {
        super(fragment(0.2270f, 0.1946f, 0.1216f, 0.0541f, 0.0162f));
    }
}
