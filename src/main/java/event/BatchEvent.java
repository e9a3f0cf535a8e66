/*
 * Event subtype fixed to key "Batch", logged with only its key.
 */
package event;

public class BatchEvent extends Event {
    public BatchEvent() {
        super("Batch");
    }
}
