/*
 * Maps a key string to its event subtype; among the named cases only space keeps the position and
 * time passed in.
 */
package event;

public class EventFactory {

    public static Event create(String key, int positonX, int positionY, long time) {

        // A null key throws NullPointerException from the string switch.
        switch (key) {
            case "special":
                return new SpecialEvent();

            case "delete":
                return new DeleteEvent();

            case "space":
                return new SpaceEvent(positonX, positionY, time);

            case "enter":
                return new EnterEvent();

            case "candidate":
                return new CandidateEvent();

            case "Batch":
                return new BatchEvent();

            case "long_enter_emoji":
                return new LongEnterEmojiEvent();

            case "secondary_emoji":
                return new SecondaryEmojiEvent();

            default:
                break;

        }

        // Any other key becomes a plain Event that keeps its coordinates and time.
        return new Event(key, positonX, positionY, time);
    }

}
