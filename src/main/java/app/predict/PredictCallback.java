package app.predict;

/**
 * The sticker prediction shown over the keyboard while typing (StickerPredictor). The IME tells it
 * about chosen words and the keyboard's state; the default methods are the names the IME side
 * uses for the same steps.
 */
public interface PredictCallback {

    void prepare();

    void dismissPopup(boolean resetState);

    void refreshPopup();

    void reset();

    void release();

    void cancelPending();

    void cancelAndDismiss();

    void disable();

    void enable();

    void onWordChosen(String text, boolean startInputView);

    default void updatePrediction(String text, boolean pendingCommit) {
        onWordChosen(text, pendingCommit);
    }

    default void cancel() {
        cancelPending();
    }

    default void dismiss() {
        cancelAndDismiss();
    }

    default void show() {
        refreshPopup();
    }

    default void hide() {
        dismissPopup(false);
    }

    default void onConfigChanged() {
        dismissPopup(true);
    }

    default void setEnabled(boolean enabled) {
        if (enabled) {
            enable();
        } else {
            disable();
        }
    }
}
