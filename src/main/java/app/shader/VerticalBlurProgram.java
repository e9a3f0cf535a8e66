package app.shader;

/** An even box blur, always along y whatever the pass. */
public class VerticalBlurProgram extends BlurProgram {

    public VerticalBlurProgram() {
        super(fragment(1f / 9, 1f / 9, 1f / 9, 1f / 9, 1f / 9));
    }

    @Override
    public void setParams(int pass, int width, int height) {
        super.setParams(1, width, height);
    }
}
