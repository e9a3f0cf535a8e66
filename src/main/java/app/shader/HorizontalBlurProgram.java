package app.shader;

/** An even box blur, always along x whatever the pass. */
public class HorizontalBlurProgram extends BlurProgram {

    public HorizontalBlurProgram() {
        super(fragment(1f / 9, 1f / 9, 1f / 9, 1f / 9, 1f / 9));
    }

    @Override
    public void setParams(int pass, int width, int height) {
        super.setParams(0, width, height);
    }
}
