/*
 * Holder for a layer's particle settings, filled by LayerListDeserializer; only snakeSpeed is
 * numeric, the rest stay strings.
 */
package app.theme.effect;

public class ParticleItem {
    public String speed;
    public String amplitude;
    public float snakeSpeed;
    public String size;

    public ParticleItem(String speed, String amplitude, float snakeSpeed, String size) {
        this.speed = speed;
        this.amplitude = amplitude;
        this.snakeSpeed = snakeSpeed;
        this.size = size;
    }
}
