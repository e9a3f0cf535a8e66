/*
 * Shows a dialog with two wheel pickers, one for the source language and one for the target, and
 * hands the chosen pair to a TranslatePresenter when the OK button is pressed. The constructor
 * copies the map keys into item lists, putting the auto-detect label first among the source items,
 * and then builds the views from those lists. A listener on the source wheel adds or removes the
 * emoji label at the top of the target list whenever the emoji state of the picked source changes.
 * show() attaches the dialog to the keyboard's input view window before it appears.
 */
package app.translate;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import util.Logger;

import com.baidu.simeji.App;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.widget.WheelView;
import com.facemoji.lite.indian.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import dialog.BaseDialog;

public class LanguageSelectDialog extends BaseDialog implements View.OnClickListener {
    private static final String TAG = "TranslateSelectLangDialog";

    /**
     * Resolved once, when the class is initialized, so the application instance must already exist
     * the first time this class is used.
     */
    private static final String AUTO_LABEL =
            App.requireInstance().getString(R.string.translate_auto);
    private static final String EMOJI_LABEL =
            App.requireInstance().getString(R.string.translate_emoji);

    /**
     * Only the target map is kept; the source map is read just for its keys in the constructor.
     */
    private Map<String, String> languageMap;
    private String initialLang;
    private String targetLang;

    private List<String> initialItems;
    private List<String> targetItems;

    private WheelView initialLangWheel;
    private WheelView targetLangWheel;

    private TranslatePresenter presenter;
    /**
     * True while EMOJI_LABEL sits at index 0 of targetItems; the selection listener keeps the two
     * in step.
     */
    private boolean emojiSelected;

    public LanguageSelectDialog(@NonNull Context context,
                                Map<String, String> initialMap,
                                Map<String, String> targetMap,
                                String initialLangName,
                                String targetLangName,
                                @NonNull TranslatePresenter presenter) {
        super(context);
        this.languageMap = targetMap;
        this.initialLang = initialLangName;
        this.targetLang = targetLangName;
        this.presenter = presenter;

        // Items follow the maps' key iteration order; the auto label goes in at index 0 and shifts
        // every source key down by one.
        this.initialItems = new ArrayList<>(initialMap.keySet());
        initialItems.add(0, AUTO_LABEL);
        this.targetItems = new ArrayList<>(targetMap.keySet());

        this.emojiSelected = isEmojiLang(this.initialLang);
        if (emojiSelected) {
            targetItems.add(0, EMOJI_LABEL);
        }

        // Runs last because the wheels read initialItems and targetItems, which must be complete
        // by then.
        initView(context);
    }

    private void initView(Context context) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_translate_select_lang, null);
        setContentView(contentView);

        contentView.findViewById(R.id.ok_btn).setOnClickListener(this);

        initialLangWheel = contentView.findViewById(R.id.initial_lang);
        targetLangWheel = contentView.findViewById(R.id.target_lang);

        int selColor = App.requireInstance().getResources()
                .getColor(R.color.translate_selected_color);
        int unSelColor = App.requireInstance().getResources()
                .getColor(R.color.translate_unselected_color);
        int dividerColor = App.requireInstance().getResources()
                .getColor(R.color.translate_divider_line);

        initialLangWheel.setSelectedColor(selColor);
        initialLangWheel.setUnSelectedColor(unSelColor);
        initialLangWheel.setDividerLineColor(dividerColor);

        targetLangWheel.setSelectedColor(selColor);
        targetLangWheel.setUnSelectedColor(unSelColor);
        targetLangWheel.setDividerLineColor(dividerColor);

        initialLangWheel.setItems(initialItems);
        // Both wheels are preselected by name, so the given names must match a map key or the auto
        // label exactly to be found.
        initialLangWheel.setSeletion(initialItems.indexOf(initialLang));
        // selectListener is set by a field initializer, which runs before the constructor body, so
        // it is already non-null here.
        initialLangWheel.setOnWheelViewListener(selectListener);

        targetLangWheel.setItems(targetItems);
        targetLangWheel.setSeletion(targetItems.indexOf(targetLang));

        // This lookup goes through the dialog, so it relies on setContentView having run above.
        ImageView arrow = findViewById(R.id.arrow);
        arrow.setColorFilter(Color.BLACK);
    }

    private boolean isEmojiLang(String lang) {
        return false;
    }

    @Override
    protected int getAnimStyle() {
        return 0;
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    /**
     * Exceptions thrown while dismissing are printed and swallowed rather than passed to the
     * caller.
     */
    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the OK button commits; the strings passed are the items as shown, so the source may
        // be the auto label.
        if (v.getId() == R.id.ok_btn) {
            StatisticManager2.onEvent(100512);
            presenter.setLanguages(initialLangWheel.getSeletedItem(), targetLangWheel.getSeletedItem());
        }

        // Any click routed here closes the dialog, whether or not languages were committed.
        dismiss();
    }

    @Override
    public void show() {
        try {
            // The dialog borrows the input view's window token and uses the attached-dialog type
            // so that it appears over the keyboard; without that view or a window it returns
            // without showing.
            View decorView = InputViewSwitcher.getInstance().getInputView();
            Window window = getWindow();
            if (decorView == null || window == null) {
                return;
            }
            WindowManager.LayoutParams params = window.getAttributes();
            params.token = decorView.getWindowToken();
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
            params.dimAmount = 0.55f;

            // With the window focusable, this flag keeps it from interacting with the input
            // method, so it can sit over the keyboard without taking its place.
            window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private WheelView.OnItemSelectedListener selectListener = new WheelView.OnItemSelectedListener() {
        @Override
        public void onSelected(int selectedIndex, String item) {
            Logger.debugTag(TAG, "onSelected() called with: selectedIndex = [" + selectedIndex + "], item = [" + item + "]");

            boolean newEmojiSelected = isEmojiLang(item);
            // The target list is rebuilt only when the emoji state flips; its selection is then
            // restored from the targetLang name given to the constructor, not from the wheel's
            // current pick.
            if (emojiSelected != newEmojiSelected) {
                if (newEmojiSelected) {
                    targetItems.add(0, EMOJI_LABEL);
                } else {
                    targetItems.remove(EMOJI_LABEL);
                }
                targetLangWheel.setItems(targetItems);
                targetLangWheel.setSeletion(targetItems.indexOf(targetLang));
                emojiSelected = newEmojiSelected;
            }
        }
    };
}
