package app.voice;

/**
 * A request to ask the user's consent for voice input over the keyboard: the listener hears how
 * the prompt went, text names the place it was asked from.
 */
public class VoiceSetting {

    /** Told when the consent prompt shows and how the user answered. */
    public interface VoiceListener {
        void onShown();

        void onRejected();

        void onAccepted();
    }

    public VoiceListener listener;
    public String text;
}
