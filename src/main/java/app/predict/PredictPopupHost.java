package app.predict;

import android.widget.PopupWindow;

/**
 * The popup side of sticker prediction, as StickerPredictor drives it (PredictStickerManager).
 */
public interface PredictPopupHost {
    void onDeleteText();

    void dismissPopup(boolean clear);

    boolean isEnabled();

    PopupWindow showPredictStickers(String keyword, boolean isSelectCandidate, int start, int end);
}
