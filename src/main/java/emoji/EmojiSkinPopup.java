/*
 * Builds and returns a dialog that shows the stored variants of one emoji as a row of tappable
 * items placed just above the tapped keyboard view. showPopup builds the dialog only when none
 * exists, places the row with computePopupLocation, and chooses an image or text holder for each
 * variant through getItemType and createViewHolder. Tapping a variant records it through
 * EmojiSkinConfig and commits it; tapping anywhere else closes the dialog. Both tap paths set
 * popupDialog back to null, so the next showPopup call builds a fresh dialog.
 */
package emoji;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.emojipanel.BaseEmojiHolder;
import app.emojipanel.EmojiImageHolder;
import app.emojipanel.EmojiTextHolder;
import app.emoji.filter.EmojiScene;
import app.emoji.filter.WhatsappEmojiScene;
import app.keyboard.action.CandidateActionListener;
import app.util2.DisplayUtils;
import app2.GLViewManager;
import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.simeji.App;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.inputview.KeyboardSizeManager;
import com.facemoji.lite.indian.R;
import prefs.UserPreference;
import util.Logger;

import java.util.List;

public class EmojiSkinPopup{

    /**
     * Holds the dialog from showPopup until it is dismissed; while it is non-null, showPopup
     * returns it unchanged instead of building another.
     */
    private Dialog popupDialog;

    /**
     * Base emoji the dialog was built for; the item click handler saves the picked variant against
     * it and commits under it.
     */
    private String emojiKey;

    /**
     * Returns {x, y} for the top-left corner of the variant row inside the full-screen dialog. x
     * follows the target view but moves left when the row would pass the right screen edge, and y
     * puts the row's bottom edge at the target's top.
     */
    private int[] computePopupLocation(GLView targetView) {
        int[] viewLocation = new int[2];
        int[] location = new int[2];
        targetView.getLocationInWindow(viewLocation);
        int right = DisplayUtils.getScreenWidth();
        int width = App.requireInstance().getResources().getDimensionPixelSize(R.dimen.color_emoji_popup_width);
        int height = App.requireInstance().getResources().getDimensionPixelSize(R.dimen.color_emoji_popup_height);
        // Overflow case, for example a 1080 px screen, a 400 px row and a target at x 800: 800 +
        // 400 > 1080, so portrait gives x = 680. In landscape the expression reduces to keyboard
        // width minus row width, which lines the row up with the keyboard's right edge.
        if (right < viewLocation[0] + width) {
            if (DisplayUtils.isLandscape(App.requireInstance())) {
                location[0] = right - width - (right - KeyboardSizeManager.getLastKeyboardWidth(App.requireInstance()));
            } else {
                location[0] = right - width;
            }
        } else {
            location[0] = viewLocation[0];
        }
        location[1] = viewLocation[1] - height;

        // With a fixed layout, shift by the vertical position of the IME container view
        if (InputViewSwitcher.getInstance().hasFixedLayout()) {
            int[] imeAllFunViewLocation = new int[2];
            GLViewManager.getInstance().getImeAllFunView().getLocationInWindow(imeAllFunViewLocation);
            // This is recomputed from the target's position rather than added to the earlier
            // value, so the container offset is applied only once.
            location[1] = viewLocation[1] - height + imeAllFunViewLocation[1];
        }
        return location;
    }

    /**
     * Does not show the dialog, so the caller must call show() on the result. Returns null when
     * there is no input view, when context is null and no dialog exists yet, or when the new
     * dialog has no window.
     */
    public Dialog showPopup(Context context, GLView targetView, String string) {
        View onScreenView = InputViewSwitcher.getInstance().getInputView();
        if(onScreenView == null) return null;

        if (popupDialog == null) {
            if (context == null) return null;

            // Set only when a new dialog is built, so a call made while one exists keeps the
            // earlier key, even for a different string.
            emojiKey = string;
            int[] location = computePopupLocation(targetView);
            List<String> variantList = EmojiSkinConfig.getInstance().getVariants(string);
            FrameLayout frameLayout = new FrameLayout(context);
            LinearLayout layout = new LinearLayout(context);
            layout.setBackgroundResource(R.drawable.bg_emoji_skin_color);
            int width = context.getResources().getDimensionPixelSize(R.dimen.color_emoji_popup_width);
            int height = context.getResources().getDimensionPixelSize(R.dimen.color_emoji_popup_height);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);

            params.leftMargin = location[0];
            params.topMargin = location[1];
            frameLayout.addView(layout, params);
            // A width of 0 with weight 1 splits the row evenly; for example, five variants in a
            // 400 px row get 80 px each.
            for (int i = 0; i < variantList.size(); i++) {
                String sign = variantList.get(i);
                BaseEmojiHolder holder = createViewHolder(layout, getItemType(sign));
                holder.bind(sign);
                holder.itemView.setBackgroundResource(R.drawable.dialog_button_bg);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
                lp.weight = 1;
                layout.addView(holder.itemView, lp);
            }

            // The frame fills the whole dialog, so a tap outside the variant items reaches this
            // listener and closes the popup.
            frameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (popupDialog != null && popupDialog.isShowing()) {
                        popupDialog.dismiss();
                        popupDialog = null;
                    }
                }
            });

            popupDialog = new Dialog(context, R.style.DialogTransparent);
            popupDialog.setCanceledOnTouchOutside(true);
            popupDialog.setContentView(frameLayout);
            Window dialogWindow = popupDialog.getWindow();
            if (dialogWindow == null) return null;
            dialogWindow.setWindowAnimations(0);
            WindowManager.LayoutParams attributes = dialogWindow.getAttributes();
            // The input view's window token attaches the dialog to the window that holds the input
            // view, which the attached-dialog type set below works with.
            attributes.token = onScreenView.getWindowToken();
            attributes.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
            // Full-screen size lets the frame catch outside taps and lets the margins from
            // computePopupLocation act as window coordinates.
            attributes.height = ViewGroup.LayoutParams.MATCH_PARENT;
            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
            dialogWindow.setAttributes(attributes);
            // With these flags the dialog does not take key focus, so typed input keeps going to
            // the field being edited.
            dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            // Records that the popup has been built at least once; nothing here sets the flag back
            // to false.
            if (!UserPreference.getBoolean(App.requireInstance(), "key_emoji_skin_dialog_show", false)) {
                UserPreference.putBoolean(App.requireInstance(), "key_emoji_skin_dialog_show", true);
            }
        }

        return popupDialog;
    }

    /**
     * Handles a tap on a variant. When the IME supplies a settings listener and the tapped view's
     * tag is a String, it saves that string as the replacement for emojiKey, sends events and
     * commits the emoji. In every case it then dismisses the popup.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Object object = view.getTag();
            CandidateActionListener listener = null;
            if (InputViewSwitcher.getInstance().getIme() != null) {
                listener = InputViewSwitcher.getInstance().getIme().getInputSettings();
            }
            if (listener != null && object instanceof String) {
                EmojiSkinConfig.getInstance().putReplacement(emojiKey, (String) object);
                StatisticManager2.onEvent(100273);
                StatisticManager2.onEvent(100785);
                EmojiScene emojiScene = EmojiConvenient.getInstance().getProvider();
                if (emojiScene != null) {
                    // Only the event sent depends on the scene type; the commit below is the same
                    // for both.
                    if (emojiScene instanceof WhatsappEmojiScene) {
                        StatisticManager2.onEvent(100786);
                    } else {
                        StatisticManager2.onEvent(100787);
                    }
                }
                EmojiUtils.commitPickedEmoji(listener, emojiKey, view, "emojiskinpopup", true);
            }

            if (popupDialog != null && popupDialog.isShowing()) {
                // A failed dismiss is only logged, and the field is still cleared, so the next
                // showPopup call builds a new dialog.
                try {
                    popupDialog.dismiss();
                } catch (Exception e) {
                    Logger.debugTag("EmojiSkinPopupWindow", e.toString());
                }
                popupDialog = null;
            }
        }
    };

    // type 1: image item, type 2: text item
    private BaseEmojiHolder createViewHolder(ViewGroup parent, int type) {
        // Inflates the item layout without attaching it to parent, because the caller adds it with
        // its own weighted params. Both holder kinds get the shared itemClickListener, and any
        // type other than 1 or 2 throws IllegalArgumentException.
        switch (type) {
            case 2: {
                View itemView = LayoutInflater.from(App.requireInstance()).inflate(R.layout.item_emoji_text, parent, false);
                return new EmojiTextHolder(itemView, itemClickListener);
            }
            case 1: {
                View itemView = LayoutInflater.from(App.requireInstance()).inflate(R.layout.item_emoji_image, parent, false);
                return new EmojiImageHolder(itemView, EmojiConvenient.getInstance().getProviderOrLoad(App.requireInstance()), itemClickListener);
            }
            default: {
                throw new IllegalArgumentException();
            }
        }
    }

    private int getItemType(String text) {
        // Returns 1, an image item, when the scene's emoji style has a drawable for the text, and
        // 2, a text item, otherwise. The scene comes from getProviderOrLoad, the same source the
        // image holder receives.
        EmojiScene scene = EmojiConvenient.getInstance().getProviderOrLoad(App.requireInstance());
        if (scene.getEmojiStyle().hasDrawable(text)) {
            return 1;
        } else {
            return 2;
        }
    }

}
