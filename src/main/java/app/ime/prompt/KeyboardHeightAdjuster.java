/*
 * Lets the user change the keyboard height by dragging a handle on an overlay drawn over the
 * keyboard. show inflates the overlay and sizes it to the keyboard width and total height plus
 * sizeMargin. It then adds the overlay to the GL preview placer, pads the input view by
 * sizeMargin, and after two posted passes calls resize(0, true). Drags on iv_adjust feed vertical
 * deltas into resize, which clamps the height, resizes the overlay and stores the new height
 * through KeyboardSizeManager. Finish keeps the result and restore resets to defaults, and both
 * remove the padding and dismiss.
 */
package app.ime.prompt;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.facemoji.glframework.viewsystem.view.GLViewGroup;
import com.baidu.facemoji.glframework.viewsystem.widget.GLFrameLayout;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.inputview.KeyboardSizeManager;
import com.baidu.simeji.inputview.KeyboardViewUtils;
import com.baidu.simeji.theme.ThemeConfig;
import com.baidu.simeji.theme.ThemeManager;
import com.facemoji.lite.indian.R;

import app.util2.ViewUtils2;

public class KeyboardHeightAdjuster implements GLView.OnClickListener, GLView.OnTouchListener {
    private Context context;

    /**
     * After show, this overlay's layout height is always the keyboard height plus sizeMargin.
     */
    private GLView dialogView;
    private GLView shadowFrame;
    private GLView buttonLayout;

    /**
     * Set to true in show and to false in dismiss. The deferred update in show checks it so it
     * does nothing once the overlay is gone.
     */
    private boolean adjusting;
    /**
     * The last keyboard height applied by resize, without the margin. It starts at 0, so the first
     * resize after show normally passes the equality check and applies.
     */
    private int currentHeight;
    /**
     * Y of ACTION_DOWN relative to the handle, used as the baseline for every later delta in the
     * same gesture.
     */
    private float touchStartY;

    /**
     * Pixel height of the strip that the overlay adds above the keyboard, and also the padding
     * applied to the input view while adjusting.
     */
    private int sizeMargin;

    private Drawable background;

    public KeyboardHeightAdjuster(Context context) {
        // Only the application context is kept, but the margin dimension is read from the context
        // that was passed in.
        this.context = context.getApplicationContext();
        sizeMargin = (int) context.getResources().getDimension(R.dimen.adjust_keyboard_size_margin);
    }

    /**
     * Extra height on the input view makes room for the overlay's margin strip; 0 removes it.
     */
    private void applyKeyboardHeight(int h) {
        InputViewSwitcher.getInstance().getIme().setInputViewPadding(0, h);
        // A layout request is needed for the new padding to take effect.
        InputViewSwitcher.getInstance().requestInputLayout();
    }

    private void inflateView() {
        dialogView = GLView.inflate(context, R.layout.adjust_keyboard_dialog_keyboard, null);
        shadowFrame = dialogView.findViewById(R.id.layout_adjust_shadow_frame);
        buttonLayout = dialogView.findViewById(R.id.btn_layout);
        // The root listener takes taps that land on the overlay outside its buttons. onClick
        // ignores every id except finish and restore.
        dialogView.setOnClickListener(this);
        dialogView.findViewById(R.id.iv_finish).setOnClickListener(this);
        dialogView.findViewById(R.id.iv_restore).setOnClickListener(this);
        dialogView.findViewById(R.id.iv_adjust).setOnTouchListener(this);
    }

    /**
     * A positive delta grows the keyboard. For example, with params.height 900, sizeMargin 60 and
     * delta 40, newHeight is 880; if the scaled maximum were 850 it becomes 850, and the overlay
     * height becomes 910. Every shown caller passes apply as true.
     */
    private void resize(int delta, boolean apply) {
        GLViewGroup.LayoutParams params = dialogView.getLayoutParams();
        if (params == null) {
            return;
        }
        int newHeight = params.height - sizeMargin + delta;
        // max
        if (newHeight > KeyboardSizeManager.getScaledMaxInputHeight(context)) {
            newHeight = KeyboardSizeManager.getScaledMaxInputHeight(context);
        }
        // min
        else if (newHeight < KeyboardSizeManager.getScaledMinInputHeight(context)) {
            newHeight = KeyboardSizeManager.getScaledMinInputHeight(context);
        }
        // Returning on an unchanged height skips saving and notifying on move events that do not
        // change the clamped height.
        if (newHeight == currentHeight) {
            return;
        }
        int offsetChanged = newHeight - currentHeight;
        currentHeight = newHeight;
        // The overlay keeps the margin strip on top of the keyboard height.
        params.height = newHeight + sizeMargin;

        dialogView.setLayoutParams(params);
        if (apply) {
            KeyboardSizeManager.adjustInputHeight(context, newHeight);
            KeyboardSizeManager.setWidthOverride(context, KeyboardSizeManager.getLastKeyboardWidth(context));
            // Only when shrinking, showBackgroundForDuration receives the shrink amount and the
            // theme background captured in show. Going from 880 to 850, for example, passes 30.
            if (offsetChanged < 0) {
                KeyboardViewUtils.showBackgroundForDuration(InputViewSwitcher.getInstance().getPopupCompatView(), 0, KeyboardViewUtils.getKeyboardOffset(),
                        -1, Math.abs(offsetChanged), 0, background, 0L);
            }
            InputViewSwitcher.getInstance().getIme().onKeyboardSizeChanged();
            // The padding is applied again after the IME has reacted to the size change.
            applyKeyboardHeight(sizeMargin);
            InputViewSwitcher.getInstance().onTextChanged();
        }
    }

    public void dismiss() {
        if (dialogView != null) {
            adjusting = false;
            ViewUtils2.removeFromParent(dialogView);
            dialogView = null;
            buttonLayout = null;
        }
        // This runs even when no overlay was showing.
        InputViewSwitcher.getInstance().updateLayoutParams(true);
    }

    public int getSizeMargin() {
        return sizeMargin;
    }

    public boolean isAdjusting() {
        return adjusting;
    }

    public void show() {
        if (context == null) {
            return;
        }
        inflateView();

        int keyboardWidth = KeyboardSizeManager.getLastKeyboardWidth(context);
        // The overlay covers the full keyboard height plus the margin strip above it.
        int keyboardHeightWithMaskView = KeyboardSizeManager.getTotalKeyboardHeight(context) + sizeMargin;
        GLFrameLayout.LayoutParams params = new GLFrameLayout.LayoutParams(keyboardWidth, keyboardHeightWithMaskView);
        params.gravity = Gravity.BOTTOM;
        dialogView.setLayoutParams(params);

        GLViewGroup gvg = InputViewSwitcher.getInstance().getGLPreviewPlacer();
        if (gvg != null) {
            gvg.addView(dialogView);
        }

        adjusting = true;

        applyKeyboardHeight(sizeMargin);

        // The first posted pass runs after the padding layout and applies the bottom layout. The
        // second pass runs one loop later, so resize reads the laid-out params.
        dialogView.post(new Runnable() {
            @Override
            public void run() {
                InputViewSwitcher.getInstance().applyBottomLayout();
                dialogView.invalidate();
                dialogView.post(() -> updateAfterLayout());
            }

            private void updateAfterLayout() {
                // If dismiss ran before this pass, dialogView is null, so the check must come
                // before using it.
                if (!isAdjusting()) return;
                resize(0, true);
                dialogView.invalidate();
            }
        });
        // This is read before the posted runnables run, so resize already has the background when
        // it first shrinks.
        ThemeConfig themeConfig = ThemeManager.getInstance().getTheme();
        if (themeConfig != null) {
            background = themeConfig.getConfigDrawable("convenient", "background");
        }
    }

    @Override
    public void onClick(GLView v) {
        // resize has already stored the height during the drag, so finish only removes the padding
        // and the overlay.
        if (v.getId() == R.id.iv_finish) {
            StatisticManager2.onEvent(100287);
            applyKeyboardHeight(0);
            dismiss();

        } else if (v.getId() == R.id.iv_restore) {
            StatisticManager2.onEvent(100288);//retore
            // Restore resets the stored heights and refreshes the emoji preview with the overlay's
            // shadow-frame height and the portrait default height before dismissing.
            KeyboardSizeManager.resetInputHeights();
            if (shadowFrame != null) {
                InputViewSwitcher.getInstance().updateEmojiPreview(shadowFrame.getHeight(), KeyboardSizeManager.getPortraitDefaultInputHeight(context));
            }
            InputViewSwitcher.getInstance().onTextChanged();
            InputViewSwitcher.getInstance().getIme().onKeyboardSizeChanged();
            InputViewSwitcher.getInstance().onPause();
            applyKeyboardHeight(0);
            dismiss();
        }
    }

    @Override
    public boolean onTouch(GLView v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                touchStartY = event.getY();
                // The buttons stay hidden while the finger is down and reappear on up or cancel.
                buttonLayout.setVisibility(View.INVISIBLE);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // The value is positive when the finger moves up. For example, a down at y 40 and
                // a move to y 10 give a delta of 30, which grows the keyboard.
                int delta = (int) (touchStartY - event.getY());
                resize(delta, true);
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                int delta = (int) (touchStartY - event.getY());
                resize(delta, true);
                buttonLayout.setVisibility(View.VISIBLE);
                break;
            }
            default:
                break;
        }

        // Returning true consumes the gesture, so the move, up and cancel events keep reaching
        // this listener.
        return true;
    }
}
