/*
 * Hosts a row of five toolbar items (themes, voice, gif, clipboard, search) under the candidate
 * bar, binding each to a red-point item built from parallel label and icon arrays. onFinishInflate
 * looks up the scroll view, tips text and items, binds them, and sets each item's select frame
 * from CandidateMenuViewController. onAttachedToWindow cancels running animators, swaps a leftover
 * panel back for the scroll view, rebinds every item unchecked and applies the current theme.
 * Clicks go to the controller with the item's array index, except voice, which only shows a toast.
 * Theme listening is added on attach and removed on detach, and detach also has the controller
 * save and report menu states.
 */
package com.baidu.simeji.inputview.candidate.subcandidate;

import android.animation.Animator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import util.ToastHelper;

import app.util2.ViewUtils2;

import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.facemoji.glframework.viewsystem.view.GLViewGroup;
import com.baidu.facemoji.glframework.viewsystem.widget.GLFrameLayout;
import com.baidu.facemoji.glframework.viewsystem.widget.GLScrollView;
import com.baidu.facemoji.glframework.viewsystem.widget.GLTextView;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.inputview.CandidateMenuViewController;
import com.baidu.simeji.inputview.KeyboardSizeManager;
import com.baidu.simeji.theme.ThemeConfig;
import com.baidu.simeji.theme.ThemeManager;
import com.facemoji.lite.indian.R;

import ui.redpoint.BasicRedPointItem;

public class CandidateToolbarView extends GLFrameLayout implements GLView.OnClickListener,
        ThemeManager.ThemeChangeListener {

    /**
     * Item views looked up in onFinishInflate; each is also stored in items at the index that
     * matches labels and icons (themes 0 through search 4).
     */
    private SubCandidateItemToolbarView themesItem;
    private SubCandidateItemToolbarView voiceItem;
    private SubCandidateItemToolbarView gifItem;
    private SubCandidateItemToolbarView clipboardItem;
    private SubCandidateItemToolbarView searchItem;
    /**
     * Overlay view; when it is non-null at attach time it is removed, replaced by the scroll view,
     * and set back to null.
     */
    private GLView panel;
    private GLTextView tipsView;
    private GLScrollView scrollView;

    /**
     * Last theme delivered through onThemeChanged2; while it is null, attach skips the background
     * and tip color.
     */
    private ThemeConfig theme;

    /**
     * These animators are only cancelled in this class; cancelling them before resetting
     * translation and alpha stops a running animation from overwriting the reset values.
     */
    private Animator fadeInAnimator;
    private Animator fadeOutAnimator;
    private Animator slideAnimator;
    private Animator moveAnimator;

    /**
     * Labels and icons are parallel arrays: index i of each describes the same item, and that
     * order must match items and the menu indices passed in onClick. getContext() works here
     * because field initializers run after the superclass constructor.
     */
    private final String[] labels = new String[]{
        getContext().getString(R.string.item_text_themes),
        getContext().getString(R.string.item_text_voice_input),
        getContext().getString(R.string.item_text_gif),
        getContext().getString(R.string.item_text_clipboard),
        getContext().getString(R.string.item_text_search)
    };
    private final int[] icons = new int[]{
        R.drawable.icn_theme,
        R.drawable.icn_voice,
        R.drawable.icn_gif_outline,
        R.drawable.icn_clipboard,
        R.drawable.icn_search
    };

    /**
     * Sized from labels so there is one slot per label; the slots are filled in onFinishInflate.
     */
    private SubCandidateItemToolbarView[] items = new SubCandidateItemToolbarView[labels.length];

    public CandidateToolbarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CandidateToolbarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        ThemeManager.getInstance().addListener(this, true);

        if (panel != null) {
            if (fadeInAnimator != null)
                fadeInAnimator.cancel();
            if (fadeOutAnimator != null)
                fadeOutAnimator.cancel();
            if (moveAnimator != null)
                moveAnimator.cancel();
            if (slideAnimator != null)
                slideAnimator.cancel();
            if (panel != null) {
                panel.setTranslationY(0);
                panel.setAlpha(1);
            }
            if (scrollView != null) {
                scrollView.setTranslationY(0);
                scrollView.setAlpha(1);
            }
            // Calls replaceView with this view and the scroll view, using layout params sized to
            // the keyboard: the last keyboard width, and the total keyboard height minus the
            // bottom padding (for example 800 - 40 = 760 px).
            ViewUtils2.replaceView(this, scrollView,
                    new GLViewGroup.LayoutParams(
                            KeyboardSizeManager.getLastKeyboardWidth(getContext()),
                            KeyboardSizeManager.getTotalKeyboardHeight(getContext())
                                    - KeyboardSizeManager.getBottomPadding(getContext())));
            // The panel is detached and set to null, so a later attach skips this whole reset.
            ViewUtils2.removeView2(panel);
            panel = null;
        }

        // Rebinds every item on each attach. Only the search item (index 4) gets its label as the
        // title; the others get an empty title and carry the label through setCustomTitle. Every
        // item is bound unchecked.
        for (int i = 0; i < labels.length; i++) {
            BasicRedPointItem item = i==4 ? new BasicRedPointItem(labels[i], icons[i]) : new BasicRedPointItem("", icons[i]);
            if(i != 4) {
                item.setCustomTitle(labels[i]);
            }
            item.setChecked(false);
            items[i].setOnClickListener(this);
            items[i].bind(item);
        }

        // With no theme received yet, the background and the tip color keep whatever they had
        // before.
        if (theme != null) {
            Drawable drawable = theme.loadDrawable("convenient", "background");
            if (drawable != null) {
                setBackgroundDrawable(null);
                setBackgroundDrawable(drawable);
            }
            if (tipsView != null) {
                tipsView.setTextColor(theme.getColor("convenient", "setting_icon_text_color"));
            }
        }
    }

    @Override
    public void onClick(GLView v) {
        // Clicks are ignored while the fade-in animator is running.
        if (fadeInAnimator != null && fadeInAnimator.isRunning()) {
            return;
        }
        CandidateMenuViewController controller = CandidateMenuViewController.getInstance();
        // The second argument to onMenuClicked is the item's index in items and labels.
        switch (v.getId()) {
            // Voice has no menu action here; it shows a tip toast and logs a statistic event.
            case R.id.sub_toolbar_candidate_voice:
                ToastHelper.getInstance().showResource(R.string.mushroom_toolbar_voice_tips);
                StatisticManager2.onEvent(102063);
                break;
            case R.id.sub_toolbar_candidate_gif:
                controller.onMenuClicked(gifItem, 2);
                break;
            case R.id.sub_toolbar_candidate_themes:
                controller.onMenuClicked(themesItem, 0);
                break;
            case R.id.sub_toolbar_candidate_search:
                controller.onMenuClicked(searchItem, 4);
                break;
            case R.id.sub_toolbar_candidate_clipboard:
                controller.onMenuClicked(clipboardItem, 3);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The controller may be null; menu state is saved and reported only when it exists.
        CandidateMenuViewController controller = CandidateMenuViewController.getInstance();
        if (controller != null) {
            controller.saveMenusInfo();
            controller.reportMenuStates();
        }
        // Pairs with the addListener call in onAttachedToWindow, so a detached view gets no theme
        // callbacks.
        ThemeManager.getInstance().removeListener(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        scrollView = (GLScrollView) findViewById(R.id.layout);
        tipsView = (GLTextView) findViewById(R.id.sub_toolbar_candidates_tips);
        // Each chained assignment fills both the named field and items; this order sets the index
        // each item uses in isMenuEnabled and onMenuClicked.
        items[0] = themesItem = (SubCandidateItemToolbarView) findViewById(R.id.sub_toolbar_candidate_themes);
        items[1] = voiceItem = (SubCandidateItemToolbarView) findViewById(R.id.sub_toolbar_candidate_voice);
        items[2] = gifItem = (SubCandidateItemToolbarView) findViewById(R.id.sub_toolbar_candidate_gif);
        items[3] = clipboardItem = (SubCandidateItemToolbarView) findViewById(R.id.sub_toolbar_candidate_clipboard);
        items[4] = searchItem = (SubCandidateItemToolbarView) findViewById(R.id.sub_toolbar_candidate_search);

        CandidateMenuViewController controller = CandidateMenuViewController.getInstance();
        // The first binding uses the label as the title for every item, and onAttachedToWindow
        // rebinds them later. The select frame's visibility comes from the controller by index and
        // stays as inflated when there is no controller.
        for (int i=0; i < labels.length; i++) {
            BasicRedPointItem item = new BasicRedPointItem(labels[i], icons[i]);
            if (controller != null) {
                items[i].setSelectLayoutVisible(controller.isMenuEnabled(i));
            }
            items[i].setOnClickListener(this);
            items[i].bind(item);
        }
        // Changed-state tracking is reset after the initial visibility has been read.
        if (controller != null)
            controller.clearChangedStates();
    }

    @Override
    public void onThemeChanged2(ThemeConfig theme) {
        // Compares by identity, so a repeated callback with the same config object changes nothing
        // and each new theme is applied once.
        if (theme == null || theme == this.theme)
            return;
        this.theme = theme;
        Drawable drawable = theme.loadDrawable("convenient", "background");
        if (drawable != null) {
            setBackgroundDrawable(drawable);
        }
        if (tipsView != null) {
            tipsView.setTextColor(theme.getColor("convenient", "setting_icon_text_color"));
        }
    }
}
