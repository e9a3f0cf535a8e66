/*
 * Event subtype fixed to key "candidate", logged with only its key.
 */
package event;

public class CandidateEvent extends Event {
    public CandidateEvent() {
        super("candidate");
    }
}
