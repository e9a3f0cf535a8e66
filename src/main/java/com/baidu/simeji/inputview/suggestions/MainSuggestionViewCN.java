/*
 * Shows up to four candidate words in a row of text views and commits the one the user taps.
 * updateSuggestions fills the views from a SuggestedWords list and keeps that list, so a later
 * click can find the word from the view's Integer tag. The layout intercepts every touch. Its own
 * touch listener hit-tests the visible children, highlights the one under the finger, and on
 * release calls that child's click handler. That handler, onClick, runs the dismiss callback, the
 * commit listener and a statistics event. Theme listening is registered on attach and removed on
 * detach, and each theme change rebuilds the backgrounds and text colours of all four views.
 */
package com.baidu.simeji.inputview.suggestions;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;

import util.AreaRefresher;
import util.ColorAlphaUtils;

import com.android.inputmethod.latin.SuggestedWords;
import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.facemoji.glframework.viewsystem.widget.GLLinearLayout;
import com.baidu.facemoji.glframework.viewsystem.widget.GLTextView;
import com.baidu.facemoji.glframework.viewsystem.widget.GLTextViewExt;
import com.baidu.facemoji.keyboard.R;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.inputview.KeyboardSizeManager;
import com.baidu.simeji.inputview.KeyboardViewUtils;
import com.baidu.simeji.theme.GLThemeManager;
import com.baidu.simeji.theme.ThemeConfig;
import com.baidu.simeji.theme.ThemeManager;

import app.util2.DisplayUtils;

import app.suggestion.SuggestionDismissListener;

import app.keyboard.action.CandidateActionListener;

import input.InputManager;

public class MainSuggestionViewCN extends GLLinearLayout implements ThemeManager.ThemeChangeListener, GLView.OnClickListener {

    /**
     * Filled with exactly four views in onFinishInflate; updateSuggestions and onThemeChanged2
     * index slots 0 to 3, so they depend on inflation having finished.
     */
    private GLTextView[] candidateViews;
    /**
     * Told to dismiss before the commit listener receives the picked word; may be null.
     */
    private SuggestionDismissListener candidateListener;

    /**
     * Last non-empty list given to updateSuggestions; onCandidatePicked indexes into it with the
     * clicked view's tag.
     */
    private SuggestedWords suggestions;
    private CandidateActionListener commitListener;

    public MainSuggestionViewCN(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainSuggestionViewCN(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Scales a base size of 20 by the keyboard font factor, where -1 means no factor; e.g. factor
     * 1.1 gives 22, and -1 gives 20.
     */
    private float resolveTextSize(float scale) {

        float textSize = 20;

        if (scale != -1) {
            textSize = scale * textSize;
        }

        return textSize;
    }

    /**
     * Dismisses first, then commits, and always sends the click statistic, even when neither
     * listener is set. The index is a tag that updateSuggestions set only for positions present in
     * the same stored list.
     */
    private void onCandidatePicked(int index) {
        if (candidateListener != null) {
            candidateListener.onDismiss();
        }

        if (commitListener != null) {
            SuggestedWords.SuggestedWordInfo suggestedWord = suggestions.getSuggestionList().get(index);
            commitListener.pickSuggestion(suggestedWord);
        }

        //统计点击
        StatisticManager2.sendEvent(210047, AreaRefresher.getCurrentArea());
    }

    /**
     * A null or empty list returns at once, leaving the views and the stored list as they were.
     * Slots beyond the count are set to GONE so the row closes up. E.g. with 2 suggestions, views
     * 0 and 1 show words tagged 0 and 1, and views 2 and 3 are gone.
     */
    public void updateSuggestions(SuggestedWords suggestions) {

        if (suggestions == null || suggestions.getSuggestionCount() == 0)
            return;


        this.suggestions = suggestions;

        int size = suggestions.getSuggestionCount();

        for (int i = 0; i < 4; i++) {

            GLTextView textView = candidateViews[i];

            if (size > i) {

                SuggestedWords.SuggestedWordInfo suggestedWord = this.suggestions.getInfo(i);
                // Writes the slot and the list's input style into the word info object itself, so
                // the same object carries them when it is later picked.
                suggestedWord.position = i;
                suggestedWord.inputStyle = suggestions.inputStyle;

                textView.setVisibility(GLTextView.VISIBLE);
                textView.setTag(i);
                float fontSize = resolveTextSize(KeyboardSizeManager.getFontSize());
                // If the overload with an explicit buffer type throws, the size is set again and
                // the plain setText overload is used.
                try {
                    textView.setTextSize(fontSize);
                    textView.setText(suggestedWord.word, GLTextViewExt.BufferType.NORMAL);
                } catch (Throwable ex) {
                    textView.setTextSize(fontSize);
                    textView.setText(suggestedWord.word);
                }

            } else {
                textView.setVisibility(GLTextView.GONE);
            }
        }

    }

    /**
     * Registration here is matched by removal in onDetachedFromWindow, so the theme listener is
     * held only while the view is attached.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ThemeManager.getInstance().addListener(this, true);// 设主题监听器
    }

    /**
     * Reached through callOnClick from the touch listener. Only views tagged with an Integer by
     * updateSuggestions pick a word, but the input manager is notified of a candidate click in
     * every case.
     */
    @Override
    public void onClick(GLView v) {
        Object tag = v.getTag();
        if (tag instanceof Integer) {
            onCandidatePicked((int) tag);
        }
        InputManager.getInstance().notifyCandidateClick();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // 移除主题监听器
        ThemeManager.getInstance().removeListener(this);
    }

    /**
     * Each id lookup is used at once, so the inflated layout must contain all four candidate ids.
     * The listener is set on the layout itself, which receives every touch because
     * onInterceptTouchEvent returns true.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        candidateViews = new GLTextView[4];
        candidateViews[0] = (GLTextView) findViewById(R.id.candidate_word_1);
        candidateViews[0].setOnClickListener(this);
        candidateViews[1] = (GLTextView) findViewById(R.id.candidate_word_2);
        candidateViews[1].setOnClickListener(this);
        candidateViews[2] = (GLTextView) findViewById(R.id.candidate_word_3);
        candidateViews[2].setOnClickListener(this);
        candidateViews[3] = (GLTextView) findViewById(R.id.candidate_word_4);
        candidateViews[3].setOnClickListener(this);

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(GLView view, MotionEvent event) {

                // Theme effects are paused on every touch event, before any hit-testing.
                GLThemeManager.getInstance().pauseEffects();

                int count = MainSuggestionViewCN.this.getChildCount();

                int action = event.getActionMasked();

                Rect rect = new Rect();


                GLView activeView = null;

                //选中坐标所在的View
                for (int i = 0; i < count; i++) {

                    GLView child = MainSuggestionViewCN.this.getChildAt(i);

                    if (child.getVisibility() != VISIBLE) {
                        continue;
                    }

                    // Hit rectangles are in this layout's coordinates, which match the event's x
                    // and y. Every visible child is updated on each event, so the highlight
                    // follows the finger. If rectangles overlap, the last matching child becomes
                    // activeView.
                    child.getHitRect(rect);
                    int x = (int) event.getX();
                    int y = (int) event.getY();

                    if (rect.contains(x, y)) {

                        child.setSelected(true);
                        child.setPressed(true);

                        activeView = child;
                    } else {
                        child.setSelected(false);
                        child.setPressed(false);
                    }
                }


                // The hit test above has already run for this final event, so activeView is the
                // child under the lifted finger. A CANCEL clears the highlights without clicking,
                // so a cancelled gesture commits nothing.
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {

                    //抬起时，取消所有选中状态
                    for (int i = 0; i < count; i++) {
                        GLView child = MainSuggestionViewCN.this.getChildAt(i);
                        if (child.getVisibility() != VISIBLE) {
                            continue;
                        }
                        child.setPressed(false);
                        child.setSelected(false);
                    }

                    //点击选中的View
                    if (activeView != null && action == MotionEvent.ACTION_UP) {
                        activeView.callOnClick();
                    }
                }


                // Consuming every event keeps the following MOVE and UP events coming to this
                // listener.
                return true;
            }
        });
    }


    /**
     * Children never handle touches themselves; the touch listener does the hit-testing and calls
     * their click handlers instead.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    /**
     * A null config changes nothing. The pressed drawable uses the item colour at 0.12 alpha, and
     * the default drawable uses the raw colour. The pressed state is added first because a
     * StateListDrawable uses the first state that matches, and a pressed view is usually enabled
     * too. New drawables are built inside the loop, so no drawable instance is shared between
     * views.
     */
    @Override
    public void onThemeChanged2(ThemeConfig config) {
        if (config != null) {
            ColorStateList stateList = config.getColorStateList("candidate", "suggestion_text_color");

            for (int i = 0; i < 4; i++) {
                StateListDrawable stateListDrawable = new StateListDrawable();

                int color = config.getColor("convenient", "aa_item_background");
                int updatedColor = ColorAlphaUtils.applyAlpha(color, 0.12f);

                //默认样式
                GradientDrawable defaultDrawable = new GradientDrawable();
                KeyboardViewUtils.applyDoubledAlpha(defaultDrawable, color);
                defaultDrawable.setCornerRadius(DisplayUtils.dpToPx(getContext(), 2));
                defaultDrawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);

                //点击样式
                GradientDrawable pressedDrawable = new GradientDrawable();
                KeyboardViewUtils.applyDoubledAlpha(pressedDrawable, updatedColor);
                pressedDrawable.setCornerRadius(DisplayUtils.dpToPx(getContext(), 2));
                pressedDrawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);

                stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
                stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, defaultDrawable);

                candidateViews[i].setBackgroundDrawable(stateListDrawable);
                candidateViews[i].setTextColor(stateList);
            }
        }
    }

    public void setCallback(SuggestionDismissListener listener) {
        this.candidateListener = listener;
    }

    public void setCommitListener(CandidateActionListener listener) {
        this.commitListener = listener;
    }
}
