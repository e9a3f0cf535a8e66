/*
 * Event subtype fixed to key "special", logged with only its key.
 */
package event;

public class SpecialEvent extends Event {
    public SpecialEvent() {
        super("special");
    }
}
