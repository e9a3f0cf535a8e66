/*
 * Space-key event; unlike other named subtypes it keeps position and time.
 */
package event;

public class SpaceEvent extends Event {
    public SpaceEvent(int positonX, int positionY, long time) {
        super("space", positonX, positionY, time);
    }
}
