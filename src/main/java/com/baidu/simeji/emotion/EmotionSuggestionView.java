/*
 * Shows up to three emotion suggestions, and a tap commits the chosen entry through the candidate
 * listener and records it as recently used. The arrow button opens a dialog with the full list.
 * The layout intercepts every touch and sends it through one touch listener. That listener does
 * its own hit testing, marks the touched child pressed and selected, and clicks it on release.
 * viewType chooses between the main strip (0) and the recent strip (1). The recent strip takes
 * other theme colors and hides the arrow and dividers. After a commit it also refreshes the
 * candidate bar's strip and closes an open dialog. Theme colors arrive through the theme listener,
 * which is registered while the view is attached.
 */
package com.baidu.simeji.emotion;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.inputmethod.latin.ListenerRegistry;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.theme.ThemeConfig;
import com.baidu.simeji.theme.ThemeManager;
import com.facemoji.lite.indian.R;

import app.ui.color.TintedDrawable;

import ui.emotion.EmotionDialog;
import ui.emotion.RecentEmotionStore;

import java.util.List;

import app.dialog.DialogManager;

import app.keyboard.action.CandidateActionListener;

import app.input.InputActionHandler;

public class EmotionSuggestionView extends LinearLayout implements ThemeManager.ThemeChangeListener, View.OnClickListener {
    private TextView[] wordViews;
    private View[] dividers;
    private ImageView emotionButton;

    /**
     * Set by reference from setData, not copied; it stays null until setData runs, and word taps
     * read it.
     */
    private List<String> suggestions;
    /**
     * Created on the first arrow tap and reused for every later one.
     */
    private EmotionDialog suggestionHelper;

    private CandidateActionListener listener;
    /**
     * Taken from the IME's stateHelper at inflate time; used to show and dismiss the suggestion
     * dialog.
     */
    private DialogManager candidateController;

    //0:emotion; 1:recent emotion
    private int viewType;

    public EmotionSuggestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // children receive their touches through touchListener
        return true;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Each word view's tag is its slot index, which onClick hands to onWordSelected as the
        // index into suggestions.
        wordViews = new TextView[3];
        wordViews[0] = this.findViewById(R.id.word_0);
        wordViews[0].setOnClickListener(this);
        wordViews[0].setTag(0);

        wordViews[1] = this.findViewById(R.id.word_1);
        wordViews[1].setOnClickListener(this);
        wordViews[1].setTag(1);

        wordViews[2] = this.findViewById(R.id.word_2);
        wordViews[2].setOnClickListener(this);
        wordViews[2].setTag(2);

        dividers = new View[3];
        dividers[0] = this.findViewById(R.id.divider_0);
        dividers[1] = this.findViewById(R.id.divider_1);
        dividers[2] = this.findViewById(R.id.divider_2);

        emotionButton = this.findViewById(R.id.emotion_button);
        emotionButton.setOnClickListener(this);

        setOnTouchListener(touchListener);

        // Reached through the InputViewSwitcher singleton, so the IME must already be available
        // when this view is inflated.
        candidateController = InputViewSwitcher.getInstance().getIme().stateHelper;
    }

    private void onWordSelected(Integer index) {
        // Feedback fires before the range check, so a tap on an empty slot still gives feedback
        // but commits nothing.
        ListenerRegistry.getInstance().performFeedback(-15, this);
        if (index < 0 || index >= suggestions.size()) {
            return;
        }
        String sug = suggestions.get(index);
        // Recorded before the commit, so the recent list already holds this entry when the refresh
        // below reads it.
        RecentEmotionStore.getInstance(getContext()).markUsed(sug);
        if (listener != null) {
            ((InputActionHandler) listener).commitText(sug, false, true);
            // Recent strip only: the candidate bar's own strip is reloaded with the updated recent
            // list, and an open emotion dialog is closed once a choice is made.
            if (viewType == 1) {
                EmotionSuggestionView emojiSuggestionView = InputViewSwitcher.getInstance().getCandidateController().getEmotionSuggestionView();
                if (emojiSuggestionView != null) {
                    emojiSuggestionView.setData(RecentEmotionStore.getInstance(getContext()).getRecent());
                }
                if (candidateController.isDialogShowing()) {
                    candidateController.dismissDialog();
                }
            }
        }
        // Runs even when no listener is set, so the selection is reported whether or not it was
        // committed.
        reportSelection(sug);
    }

    /**
     * Sends event 200295 with the emotion text, then a per-strip counter: 100391 for type 0,
     * 100392 for type 1, and nothing for any other type.
     */
    private void reportSelection(String emotion) {
        StatisticManager2.sendEvent(200295, emotion);
        switch (viewType) {
            case 0:
                com.baidu.simeji.common.statistic.StatisticManager2.onEvent(100391);
                break;
            case 1:
                com.baidu.simeji.common.statistic.StatisticManager2.onEvent(100392);
            default:
                break;
        }
    }

    /**
     * Drops the pressed highlight on every child, for example one left over from a touch that was
     * in progress when the data was replaced.
     */
    private void clearPressedStates() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setPressed(false);
        }
    }

    /**
     * The dialog gets the listener only when it is created, so a later setListener call does not
     * reach an existing dialog; its emotion list is refreshed on every open.
     */
    private void showSuggestionMenu() {
        if (suggestionHelper == null) {
            suggestionHelper = new EmotionDialog(getContext(), this);
            suggestionHelper.setListener(listener);
        }
        suggestionHelper.setEmotions(suggestions);
        candidateController.showDialog(suggestionHelper);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The registration lasts only while the view is attached; onDetachedFromWindow removes it.
        ThemeManager.getInstance().addListener(this, true);
    }

    @Override
    public void onClick(View v) {
        // Word views reach onWordSelected through their index tag; a tag that is not an Integer is
        // ignored.
        switch (v.getId()) {
            case R.id.word_0:
            case R.id.word_1:
            case R.id.word_2:
                Object tag = v.getTag();
                if (tag instanceof Integer) {
                    onWordSelected((Integer) tag);
                }
                break;
            case R.id.emotion_button:
                StatisticManager2.onEvent(100393);
                showSuggestionMenu();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ThemeManager.getInstance().removeListener(this);
        // The recent emotion usage recorded by taps is saved when the strip leaves the window.
        RecentEmotionStore.getInstance(getContext()).save();
    }

    /**
     * Hit testing happens here because onInterceptTouchEvent keeps every event at this layout. On
     * each event, every visible child under the point is set pressed and selected and the rest are
     * cleared, so the highlight follows the finger; invisible or gone children are left as they
     * are.
     */
    private View.OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int count = getChildCount();
            int act = event.getActionMasked();
            View hit = null;
            Rect bound = new Rect();
            int x = (int) event.getX();
            int y = (int) event.getY();
            for (int i = 0; i < count; i++) {
                View view = getChildAt(i);
                if (view.getVisibility() == View.VISIBLE) {
                    view.getHitRect(bound);
                    if (bound.contains(x, y)) {
                        view.setPressed(true);
                        view.setSelected(true);
                        // When children overlap, the last matching one in child order becomes the
                        // click target.
                        hit = view;
                    } else {
                        view.setSelected(false);
                        view.setPressed(false);
                    }
                }
            }
            // Up and cancel clear every highlight, but only up clicks the child under the finger,
            // so a cancelled gesture or a release outside all children selects nothing.
            if (act == MotionEvent.ACTION_UP || act == MotionEvent.ACTION_CANCEL) {
                for (int i = 0; i < count; i++) {
                    View view = getChildAt(i);
                    if (view.getVisibility() == View.VISIBLE) {
                        view.setPressed(false);
                        view.setSelected(false);
                    }
                }
                if (hit != null && act == MotionEvent.ACTION_UP) {
                    hit.callOnClick();
                }
            }
            return true;
        }
    };

    /**
     * Keeps a reference to the caller's list rather than a copy. The first min(3, size) slots get
     * words and the rest are cleared, and onWordSelected ignores taps past the list's size. data
     * must not be null.
     */
    public void setData(List<String> data) {
        suggestions = data;
        clearPressedStates();
        int len = Math.min(wordViews.length, data.size()); //rely on number of wordViews, not same number of suggestion held
        for (int i = 0; i < wordViews.length; i++) {
            wordViews[i].setText(i < len ? suggestions.get(i) : "");
        }
    }

    public void setListener(CandidateActionListener listener) {
        this.listener = listener;
    }

    /**
     * Type 1 hides the arrow and dividers as INVISIBLE, so they keep their space; any other value
     * leaves visibility untouched, so going back from 1 does not show them again. Call only after
     * inflation, since the views are looked up in onFinishInflate.
     */
    public void setViewType(int type) {
        viewType = type;
        if (type == 1) {
            emotionButton.setVisibility(View.INVISIBLE);
            for (View div : dividers) {
                div.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Rebuilds each word view's background and text color and the arrow tint from the theme; a
     * null theme changes nothing.
     */
    @Override
    public void onThemeChanged2(ThemeConfig theme) {
        if (theme == null) return;
        for (int i = 0; i < 3; i++) {
            ColorStateList textColors = theme.getColorStateList("candidate", "suggestion_text_color");
            StateListDrawable selector = new StateListDrawable();
            ColorDrawable trans = new ColorDrawable();
            trans.setAlpha(0);
            ColorDrawable color = new ColorDrawable();
            // Gives the selected text color an alpha of 0x32 whatever its own alpha byte:
            // 0xFF112233 becomes 0x32112233.
            color.setColor(0x32000000 | (textColors.getColorForState(new int[]{android.R.attr.state_selected}, 0) & 0x00FFFFFF));
            // StateListDrawable uses the first state that matches, so pressed must come before the
            // enabled entry; otherwise enabled would match every enabled view and hide the press
            // tint.
            selector.addState(new int[]{android.R.attr.state_pressed}, color);
            selector.addState(new int[]{android.R.attr.state_enabled}, trans);
            wordViews[i].setBackgroundDrawable(selector);
            if (viewType == 0) {
                // A partly transparent default text color is made opaque. For example, alpha 0x80
                // gives 128, which is neither 0 nor 255, so withAlpha(255) is applied; alpha 0 or
                // 255 keeps the list unchanged.
                int alpha = Color.alpha(textColors.getColorForState(new int[0], 0));
                if (alpha > 0 && alpha != 255) {
                    wordViews[i].setTextColor(textColors.withAlpha(255));
                } else {
                    wordViews[i].setTextColor(textColors);
                }
            } else {
                // The recent strip takes its word color from a separate theme entry.
                ColorStateList cl = theme.getColorStateList("convenient", "ranking_text_color");
                wordViews[i].setTextColor(cl);
            }
        }
        ColorStateList textColors = theme.getColorStateList("candidate", "suggestion_text_color");
        Drawable d = getResources().getDrawable(R.drawable.icon_arrow_down);
        // The down arrow is tinted with the same suggestion text color list that the main strip's
        // words use.
        TintedDrawable tinted = new TintedDrawable(d, textColors);
        emotionButton.setImageDrawable(tinted);
    }
}
