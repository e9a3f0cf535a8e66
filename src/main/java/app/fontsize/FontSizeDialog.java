/*
 * Shows a popup above the keyboard with a seek bar that adjusts the keyboard font scale and
 * previews each change live. The constructor reads the stored scale and builds the popup into a
 * static field; show displays it at the top of the input view and sets a touch listener on the GL
 * preview that swallows touches while the popup is showing. Every seek bar move stores the new
 * scale and reloads the keyboard at once. The default and apply buttons only set savedFontScale,
 * which dismissPopup writes back on close, so leaving any other way restores the previous scale.
 */
package app.fontsize;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.InputMethodService;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.simeji.App;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.inputview.KeyboardSizeManager;
import com.baidu.simeji.widget.SeekBarWithNode;
import com.facemoji.lite.indian.R;

import app.util2.DisplayUtils;

import prefs.UserPreference;

/**
 * 键盘设置-字体大小调整
 */
public class FontSizeDialog implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    private Context context;
    /**
     * Last scale reported by the seek bar; stays 0 until the bar reports a change, which apply
     * treats as nothing chosen.
     */
    private float pendingScale;
    private static final String KEY_KEYBOARD_FONT_SCALE = "key_keyboard_font_size";
    private static final String KEY_KEYBOARD_FONT_SIZE_CHANGED = "key_keyboard_font_size_changed";
    /**
     * -1 means no custom scale; this is the value dismissPopup stores as final, and it is static
     * so every instance shares it.
     */
    private static float savedFontScale = -1;
    private static PopupWindow fontSizePopup;//键盘设置显示面板
    private TextView sizeNameView;
    /**
     * Progress value that maps to scale 1.0; the seek bar itself is offset by 40, so bar progress
     * 7 means scale 1.0.
     */
    private int progressBase;
    private static GLView.OnTouchListener touchInterceptor;

    public FontSizeDialog(Context context) {
        this.context = context;
        savedFontScale = UserPreference.getFloat(context,KEY_KEYBOARD_FONT_SCALE,-1);
        progressBase = 47;
        buildPopup();
    }

    static PopupWindow getPopup(){
        return fontSizePopup;
    }

    private void updateSizeLabel(float scale) {
        // Exact float comparison: only a scale of exactly 1.0, as produced by bar progress 7,
        // shows the normal label.
        if (scale == 1.0f) {
            sizeNameView.setText(context.getResources().getText(R.string.font_size_normal));
        } else if (scale < 1.0f) {
            sizeNameView.setText(context.getResources().getText(R.string.font_size_small));
        } else {
            sizeNameView.setText(context.getResources().getText(R.string.font_size_large));
        }
    }

    public static void dismissPopup() {
        if (fontSizePopup == null){
            return;
        }
        // The static popup is cleared only if it was showing, but the committed scale is written
        // and the touch listener removed either way.
        if (fontSizePopup.isShowing()) {
            fontSizePopup.dismiss();
            fontSizePopup = null;
        }
        // Overwrites whatever the seek bar previewed with the committed scale; -1 is stored for
        // default.
        saveFontScale(savedFontScale);
        GLView preview = InputViewSwitcher.getInstance().getGLPreviewPlacer();
        if (preview != null) {
            preview.setOnTouchListener(null);
        }
        touchInterceptor = null;
    }


    private void buildPopup() {
        View popup = View.inflate(context, R.layout.dialog_font_size_change, null);
        // A click on the popup's background reaches onClick's default branch, so it closes without
        // applying.
        popup.setOnClickListener(this);
        sizeNameView = (TextView) popup.findViewById(R.id.font_size_name);
        TextView default_text = (TextView) popup.findViewById(R.id.txt_default);
        TextView apply_text = (TextView) popup.findViewById(R.id.txt_apply);
        SeekBarWithNode seekBarWithNode = popup.findViewById(R.id.font_size_seek_bar);
        applyThumbColor(seekBarWithNode);
        default_text.setOnClickListener(this);
        apply_text.setOnClickListener(this);

        int progress;
        // Bar position comes from the scale: a stored 1.2 gives (int)(1.2 * 47) = 56, minus 40 =
        // 16; no stored scale gives 47 - 40 = 7.
        if (savedFontScale == -1) {
            progress = progressBase;
        } else {
            progress = (int) (savedFontScale * progressBase);
        }
        seekBarWithNode.setProgress(progress - 40);
        // The listener is attached after the initial setProgress, so placing the thumb does not
        // trigger a save and reload.
        seekBarWithNode.setOnSeekBarChangeListener(this);
        updateSizeLabel(savedFontScale == -1 ? 1.0f : savedFontScale);
        int popupWidth = KeyboardSizeManager.getLastKeyboardWidth(context);
        int popupHeight = KeyboardSizeManager.getTotalKeyboardHeight(context);
        int keyboardViewHeight;
        if (InputViewSwitcher.getInstance().getInputView() != null){
            keyboardViewHeight = InputViewSwitcher.getInstance().getInputView().getHeight();
        }else{
            keyboardViewHeight = DisplayUtils.getScreenHeight();
        }
        // Popup height is the input view height minus the keyboard height. E.g. 1200 - 700 = 500
        // px, which covers the space above the keyboard when shown at the top.
        int offset = keyboardViewHeight - popupHeight;
        fontSizePopup = new PopupWindow(popup, popupWidth, offset);
    }

    private static void saveFontScale(float scale) {
        UserPreference.putFloat(App.requireInstance(), KEY_KEYBOARD_FONT_SCALE, scale);
        // The preference is always written; the live reload happens only while a main keyboard
        // view exists.
        if (InputViewSwitcher.getInstance().getMainKeyboardView() != null){
            KeyboardSizeManager.reloadFontSize();
            InputViewSwitcher.getInstance().refreshKeyboardLayout();
        }
    }

    private void applyThumbColor(AppCompatSeekBar seekBar) {
        Drawable thumb = seekBar.getThumb();
        if (thumb == null) {
            return;
        }
        Resources res = context.getResources();
        // mutate() gives this seek bar its own drawable state, so tinting it does not change other
        // users of the same thumb drawable.
        Drawable dr = thumb.mutate();
        dr.setColorFilter(res.getColor(R.color.seek_bar_circle_color_thumb), PorterDuff.Mode.SRC_ATOP);
    }


    public void show() {
        if(fontSizePopup != null) {
            InputMethodService ime = InputViewSwitcher.getInstance().getIme();
            // Shown only when the popup exists, is not already showing and the IME's input view is
            // on screen.
            if (!fontSizePopup.isShowing() && ime != null && ime.isInputViewShown() && InputViewSwitcher.getInstance().getInputView() != null) {
                fontSizePopup.showAtLocation(InputViewSwitcher.getInstance().getInputView(), Gravity.TOP, 0, 0);
            }
        }
        // The preview listener is installed even if the popup was not shown; it returns true,
        // consuming touches, only while the popup is showing.
        final GLView preview = InputViewSwitcher.getInstance().getGLPreviewPlacer();
        if (preview != null) {
            touchInterceptor = new GLView.OnTouchListener() {
                public boolean onTouch(GLView glv, MotionEvent event) {
                    if (FontSizeDialog.getPopup() != null && FontSizeDialog.getPopup().isShowing()){
                        return true;
                    }
                    return false;
                }
            };
            preview.setOnTouchListener(touchInterceptor);
        }
    }

    @Override
    public void onClick(View view) {
        // The stored flag is flipped rather than set to true, so each default or apply toggles it.
        boolean changed = UserPreference.getBoolean(App.requireInstance(), KEY_KEYBOARD_FONT_SIZE_CHANGED, false);
        switch (view.getId()) {
            case R.id.txt_default:
                savedFontScale = -1;
                StatisticManager2.onEvent(200625);
                UserPreference.putBoolean(App.requireInstance(), KEY_KEYBOARD_FONT_SIZE_CHANGED, !changed);
                break;
            case R.id.txt_apply:
                // pendingScale is 0 when the bar was never moved, so apply just closes and the
                // stored scale is kept.
                if (pendingScale == 0) {
                    dismissPopup();
                    return;
                }
                savedFontScale = pendingScale;
                StatisticManager2.sendEvent(200626, savedFontScale + "");
                UserPreference.putBoolean(App.requireInstance(), KEY_KEYBOARD_FONT_SIZE_CHANGED, !changed);
                break;
            default:
                break;
        }
        dismissPopup();
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Inverse of the mapping in buildPopup: (progress + 40 - 47) / 47 + 1, e.g. progress 0
        // gives about 0.851, progress 7 exactly 1.0 and progress 16 about 1.191.
        float scale = ((float) (progress + 40 - progressBase) / progressBase) + 1;
        pendingScale = scale;
        updateSizeLabel(scale);
        // Stored immediately for the live preview; dismissPopup later overwrites it with
        // savedFontScale.
        saveFontScale(scale);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

}
