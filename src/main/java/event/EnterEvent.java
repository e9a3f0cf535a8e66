/*
 * Event subtype fixed to key "enter", logged with only its key.
 */
package event;

public class EnterEvent extends Event {
    public EnterEvent() {
        super("enter");
    }
}
