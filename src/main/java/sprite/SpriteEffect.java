package sprite;

/**
 * A sprite that appears where the layer is touched: each spawn shows it again at the touch point.
 */
public class SpriteEffect extends Sprite {
    public SpriteEffect() {
        setVisible(false);
    }

    public void spawn(float x, float y) {
        getPosition().set(x, y, getPosition().z);
        setVisible(true);
    }
}
