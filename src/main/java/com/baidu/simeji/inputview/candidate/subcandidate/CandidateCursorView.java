/*
 * Drives a clipboard-and-cursor panel in the keyboard's candidate area. Arrow buttons move the
 * cursor by sending D-pad key events through the IME, with shift held while select mode is on.
 * Other buttons select all or cut, copy, paste and delete, and a sliding drawer lists saved clips
 * read from the clip database on a background thread. State is shared between editor callbacks and
 * buttons: mHasSelection comes from onSelectionChanged, mIsSelecting is the user's select toggle,
 * and mHasTextBefore/After let a move toward an empty side be skipped. onFinishInflate must run
 * first because it finds every child view; attach registers listeners, themes and scales the
 * views, and detach unregisters and resets the selection state.
 */
package com.baidu.simeji.inputview.candidate.subcandidate;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.InputConnection;

import util.ColorStateUtils;
import util.Logger;
import util.ToastHelper;

import com.android.inputmethod.latin.ListenerRegistry;
import com.baidu.facemoji.glframework.viewsystem.v7.widget.GLLinearLayoutManager;
import com.baidu.facemoji.glframework.viewsystem.v7.widget.GLRecyclerView;
import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.facemoji.glframework.viewsystem.view.GLViewGroup;
import com.baidu.facemoji.glframework.viewsystem.widget.GLFrameLayout;
import com.baidu.facemoji.glframework.viewsystem.widget.GLImageView;
import com.baidu.facemoji.glframework.viewsystem.widget.GLLinearLayout;
import com.baidu.facemoji.glframework.viewsystem.widget.GLRelativeLayout;
import com.baidu.facemoji.glframework.viewsystem.widget.GLTextView;
import com.baidu.simeji.App;
import com.baidu.simeji.EventDispatcher;
import com.baidu.simeji.ImeEventListener;
import com.baidu.simeji.SimejiIME;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.inputview.GLVoiceDeleteTouchListener;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.inputview.KeyboardSizeManager;
import com.baidu.simeji.inputview.convenient.gif.TextViewInputConnection;
import com.baidu.simeji.theme.BuiltInTheme;
import com.baidu.simeji.theme.ThemeConfig;
import com.baidu.simeji.theme.ThemeManager;
import com.baidu.simeji.widget.ClipboardButtonClickRepeatView;
import com.baidu.simeji.widget.ClipboardButtonView;
import com.baidu.simeji.widget.RepeatClickImageView;
import com.baidu.simeji.widget.SelectedSectorCircleView;
import com.baidu.simeji.widget.SimpleSlidingDrawer;
import com.facemoji.lite.indian.R;
import com.gclub.global.lib.task.bolts.Continuation;
import com.gclub.global.lib.task.bolts.Task;

import app.sampling.SessionLogHelper;

import app.ui.color.HolderCallback;
import app.ui.color.ItemBinder;
import app.ui.color.TintedDrawableLite;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import app.util2.ColorUtils;
import app.util2.DisplayUtils;

import app.keyboard.action.CandidateActionListener;
import app.clipboard.ClipboardHandler;
import app.input.InputActionHandler;
import app.clipboard2.ClipboardAdapter;
import app.clip.ClipDatabaseHelper;
import prefs.UserPreference;
import text.glyph.GlyphSupportCache;
import emoji.EmojiUtils;

public class CandidateCursorView extends GLFrameLayout implements SimejiIME.SelectionListener,
        GLView.OnClickListener, RepeatClickImageView.RepeatClickListener,
        ThemeManager.ThemeChangeListener, SimpleSlidingDrawer.DrawerOpenListener, SimpleSlidingDrawer.DrawerCloseListener,
        SimpleSlidingDrawer.DrawerScrollListener, ClipboardButtonClickRepeatView.ClipboardRepeatListener, ItemBinder, HolderCallback, ImeEventListener {

    /**
     * True from onDrawerOpened until onDrawerClosed; onScrollStarted shows the scrolling handle
     * state only while this is false.
     */
    private boolean mIsDrawerOpened = false;
    private GLRelativeLayout mContentLayout;
    private ClipboardButtonView mAllOrCutButton, mPasteButton, mCopyButton;
    private ClipboardButtonClickRepeatView mDeleteButton;
    private GLTextView mSelectButton;
    private RepeatClickImageView mLeftButton, mUpButton, mRightButton, mDownButton;
    private SimpleSlidingDrawer mSlidingDrawer;
    private GLRelativeLayout mGuideLayout;
    private GLRecyclerView mClipList;
    private ClipboardAdapter mAdapter;
    /**
     * Passed to the adapter when it is built; loadClips later replaces this reference and hands
     * the new list to the adapter, and onHolderAttached removes entries from it by adapter
     * position.
     */
    private List<String> mClips = new ArrayList<>();
    /**
     * Bounds from the last onSelectionChanged call; copy and the select toggle collapse the cursor
     * to mSelectionStart, and detach resets both to 0.
     */
    private int mSelectionStart = 0, mSelectionEnd = 0;
    /**
     * Set when the guide is shown; a tap on the guide closes it only after more than 1000 ms have
     * passed since then.
     */
    private long mGuideShownTime = 0;
    private ColorStateList mIconColorStateList;
    /**
     * mPressedTextColor keeps -1 until applyTheme sets it; it is the select button's text color
     * while select mode is on, and mIconColor is its color otherwise.
     */
    private int mPressedTextColor = -1, mIconColor;
    private Drawable mBackgroundDrawable;
    /**
     * Both arrays are built in applyTheme and indexed left, up, right, down, the same order as
     * mDirectionButtons.
     */
    private Drawable[] mDirectionDrawables, mSelectedDirectionDrawables;
    private GLVoiceDeleteTouchListener mDeleteTouchListener;
    private CandidateActionListener mActionListener;
    /**
     * Whether the editor has at least one character right before or right after the cursor;
     * shouldRepeat skips a move toward a side that has none, unless text is selected.
     */
    private boolean mHasTextBefore, mHasTextAfter;
    /**
     * mIsSelecting is the select-mode toggle that makes arrow moves extend the selection, while
     * mHasSelection is true when the editor reports a non-empty range.
     */
    private boolean mIsSelecting, mHasSelection;
    /**
     * Order left, up, right, down must match mDirectionButtons, because applyTheme pairs the two
     * arrays by index.
     */
    private int[] mDirectionIcons = {R.drawable.icn_move_left, R.drawable.icn_move_up, R.drawable.icn_move_right, R.drawable.icn_move_down};
    /**
     * Used in place of mDirectionIcons when shouldUseCompactLayout returns true.
     */
    private int[] mDirectionMiniIcons = {R.drawable.icn_move_left_mini, R.drawable.icn_move_up_mini, R.drawable.icn_move_right_mini, R.drawable.icn_move_down_mini};
    private SelectedSectorCircleView mSectorView;
    /**
     * Reads one character on each side of the cursor; with no connection, both flags keep their
     * previous values.
     */
    private void updateAdjacentText() {
        if(mInputConnection != null) {
            CharSequence next = mInputConnection.getTextAfterCursor(1, 1);
            mHasTextBefore = !TextUtils.isEmpty(mInputConnection.getTextBeforeCursor(1, 1));
            mHasTextAfter = !TextUtils.isEmpty(next);
        }
    }

    private Drawable mCutDrawable, mSelectAllDrawable;
    private SimejiIME mIme;
    /**
     * True only when there is no character directly before or after the cursor; callers must check
     * mInputConnection for null first.
     */
    private boolean isInputEmpty() {
        CharSequence next = mInputConnection.getTextAfterCursor(1, 1);
        CharSequence pre = mInputConnection.getTextBeforeCursor(1, 1);
        return TextUtils.isEmpty(next) && TextUtils.isEmpty(pre);
    }

    /**
     * Set by applyTheme; updateSelectState paints the select button with mHighlightColor in select
     * mode and with mSettingBgColor otherwise.
     */
    private int mHighlightColor, mSettingBgColor;
    /**
     * Filled in onFinishInflate in the order left, up, right, down.
     */
    private RepeatClickImageView[] mDirectionButtons;
    public CandidateCursorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Deletes the clip shown by the holder. The position is first checked against the adapter's
     * count, then the text is removed from the clip database, and the local list and adapter
     * change only when the database reports more than zero rows removed.
     */
    @Override
    public void onHolderAttached(GLRecyclerView.ViewHolder holder) {
        if (mAdapter == null) return;
        int pos = holder.getAdapterPosition();
        int size = mAdapter.getItemCount();
        if (pos < 0 || pos >= size) return;
        String content = mAdapter.getItem(pos);
        long ret = 0;
        if (!TextUtils.isEmpty(content)) {
            ret = ClipDatabaseHelper.getInstance(App.requireInstance()).deleteClip(content);
        }
        // The position is checked again against mClips, since that is the list the removal
        // indexes.
        if (ret > 0 && !mClips.isEmpty()) {
            int length = mClips.size();
            if (pos >= 0 && pos < length) {
                // Deleting the clip at position 0 also clears the clip helper's saved clip and its
                // lastText, so the paste button no longer inserts that text.
                if (pos == 0) {
                    if (mIme != null) {
                        ClipboardHandler handler = mIme.getController().getClipHelper();
                        handler.saveClip(null);
                        handler.lastText = "";
                    }
                }
                mClips.remove(pos);
                // After the removal, both range notifications rebind the remaining rows at their
                // new positions; for example, deleting position 2 of 5 gives removed(2),
                // changed(0, 4) and changed(2, 3), where 3 is the size before removal minus the
                // position.
                mAdapter.notifyItemRemoved(pos);
                mAdapter.notifyItemRangeChanged(0, mClips.size());
                mAdapter.notifyItemRangeChanged(pos, length - pos);
                StatisticManager2.onEvent(100758);
            }
        }
    }


    /**
     * Commits the clip at the given position into the editor through the IME's input handler; the
     * logging block runs only when Logger is enabled.
     */
    @Override
    public void bindItem(GLView itemView, int position) {
        if (mAdapter != null) {
            String item = mAdapter.getItem(position);
            if (Logger.enabled) {
                Logger.debugTag("CandidateCursorView", "-----------CandidateCursorView----------");
                Logger.debugTag("CandidateCursorView", "emoji:" + item);
                Logger.debugTag("CandidateCursorView", "emoji unicode:" + EmojiUtils.toUnicodeEscape(item));
                Logger.debugTag("CandidateCursorView", "emoji是否支持绘制:" + GlyphSupportCache.hasGlyphs(item));
                // The variation-selector form is built only for logging; the commit below uses the
                // item as stored.
                String newEmoji = EmojiUtils.addVariationSelector(item);
                Logger.debugTag("CandidateCursorView", "newEmoji:" + newEmoji);
                Logger.debugTag("CandidateCursorView", "newEmoji unicode:" + EmojiUtils.toUnicodeEscape(newEmoji));
                Logger.debugTag("CandidateCursorView", "newEmoji是否支持绘制:" + GlyphSupportCache.hasGlyphs(newEmoji));
            }
            SessionLogHelper.getInstance().onClear();
            // An empty item commits nothing, but the session log is still cleared above.
            if (!TextUtils.isEmpty(item)) {
                ((InputActionHandler) mIme.getInputSettings()).commitText(item, false, true);
                StatisticManager2.onEvent(100533);
            }
        }
    }

    /**
     * Returns 0.75 in landscape when the real display height is 480. Otherwise it returns 0.75 in
     * landscape or 0.79 in portrait when the compact layout applies, and 1 in all other cases. For
     * example, a portrait compact layout gives 0.79.
     */
    private float getScale(boolean isLandscape) {
        float scale = 1f;
        if (isLandscape && DisplayUtils.getRealHeight() == 480) {
            return 0.75f;
        }

        if (shouldUseCompactLayout()) {
            scale = isLandscape ? 0.75f : 0.79f;
        }
        return scale;
    }

    /**
     * Scales the content width to 0.8 in landscape or 0.9 in portrait under the compact layout,
     * and keeps 1 otherwise.
     */
    private float getContentScale(boolean isLandScape) {
        return shouldUseCompactLayout() ? (isLandScape?0.8f:0.9f) : 1f;
    }

    /**
     * The layout is compact when the displayed keyboard height is below the default input height
     * for the current orientation; for example, 600 against 700 gives true.
     */
    private boolean shouldUseCompactLayout() {
        float freeSpace = DisplayUtils.isLandscape(App.requireInstance()) ? KeyboardSizeManager.getLandscapeDefaultInputHeight(App.requireInstance()) : KeyboardSizeManager.getPortraitDefaultInputHeight(App.requireInstance());
        int clipboardHeight = KeyboardSizeManager.getDisplayKeyboardHeight(App.requireInstance());
        return clipboardHeight < freeSpace;
    }

    /**
     * Looks up every child view and wires the listeners; the other methods use these fields, so
     * this must have run before attach.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mContentLayout = (GLRelativeLayout) findViewById(R.id.clipboard_content_layout);
        mAllOrCutButton = (ClipboardButtonView) findViewById(R.id.btn_cursor_all_or_cut);
        mPasteButton = (ClipboardButtonView) findViewById(R.id.btn_cursor_paste);
        mDeleteButton = (ClipboardButtonClickRepeatView) findViewById(R.id.btn_cursor_delete);
        mCopyButton = (ClipboardButtonView) findViewById(R.id.btn_cursor_copy);

        mSelectButton = (GLTextView) findViewById(R.id.btn_cursor_select);

        mLeftButton = (RepeatClickImageView) findViewById(R.id.btn_cursor_left);
        mUpButton = (RepeatClickImageView) findViewById(R.id.btn_cursor_up);
        mRightButton = (RepeatClickImageView) findViewById(R.id.btn_cursor_right);
        mDownButton = (RepeatClickImageView) findViewById(R.id.btn_cursor_down);

        mSlidingDrawer = (SimpleSlidingDrawer) findViewById(R.id.simple_sliding_drawer);

        mHandleText = (GLTextView) findViewById(R.id.handle_text);
        mHandleIcon = (GLImageView) findViewById(R.id.handle_icon);

        mHandleDownLayout = (GLLinearLayout) findViewById(R.id.handle_down_layout);
        mHandleUpLayout = (GLLinearLayout) findViewById(R.id.handle_up_layout);

        mHandleChildUpLayout = (GLLinearLayout) findViewById(R.id.handle_child_up_layout);
        mClipList = (GLRecyclerView) findViewById(R.id.content);

        mGuideLayout = (GLRelativeLayout) findViewById(R.id.guide_layout);

        mSlidingDrawer.setCloseListener(this);
        mSlidingDrawer.setOpenListener(this);
        mSlidingDrawer.setScrollListener(this);

        // The delete button gets no click listener here; onAttachedToWindow gives it a touch
        // listener instead.
        mAllOrCutButton.setOnClickListener(this);

        mPasteButton.setOnClickListener(this);

        mSelectButton.setOnClickListener(this);
        mCopyButton.setOnClickListener(this);

        mGuideLayout.setOnClickListener(this);

        // Each arrow calls onRepeatStart on press, shouldRepeat on each repeat tick and
        // onRepeatEnd on release.
        mLeftButton.setRepeatListener(this);
        mUpButton.setRepeatListener(this);
        mRightButton.setRepeatListener(this);
        mDownButton.setRepeatListener(this);

        mSectorView = (SelectedSectorCircleView) findViewById(R.id.sscv_game_control);
        // Sector position 1 is the resting state, restored by onRepeatEnd and onThemeChanged2.
        mSectorView.setSectorPosition(1);
        // The clip radius is half the select button's size, so the sector circle leaves the center
        // button uncovered; scaleSelectButton resets it with the scaled width.
        mSectorView.setClipRadius(getResources().getDimensionPixelOffset(R.dimen.dimen_clipboard_select_btn_size) / 2);

        mDirectionButtons = new RepeatClickImageView[4];
        mDirectionButtons[0] = mLeftButton;
        mDirectionButtons[1] = mUpButton;
        mDirectionButtons[2] = mRightButton;
        mDirectionButtons[3] = mDownButton;

        // The adapter starts out sharing mClips, and it also serves as the source of the delete
        // and item-click callbacks to this view.
        mClipList.setHasFixedSize(true);
        GLLinearLayoutManager mLayoutManager = new GLLinearLayoutManager(getContext(), 1, false);
        mClipList.setLayoutManager(mLayoutManager);
        mAdapter = new ClipboardAdapter(getContext(), mClips);
        mClipList.setAdapter(mAdapter);
        mAdapter.setDeleteListener(this);
        mAdapter.setItemClickListener(this);
    }


    private GLImageView mHandleIcon;
    private GLTextView mHandleText;
    private GLLinearLayout mHandleDownLayout, mHandleUpLayout;
    private GLLinearLayout mHandleChildUpLayout;
    /**
     * Registers for theme changes, CLIP_CHANGED events and IME selection callbacks, then takes the
     * IME's current connection. It sets up the delete key's touch handling, themes the views,
     * updates the buttons, shows the guide if needed, starts loading clips and scales the layout.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        StatisticManager2.onEvent(100760);

        ThemeManager.getInstance().addListener(this, true);

        EventDispatcher.getInstance().addListener(this, ImeEventListener.ImeEvent.CLIP_CHANGED);

        mIme = InputViewSwitcher.getInstance().getIme();

        mDeleteTouchListener = new GLVoiceDeleteTouchListener(App.requireInstance(), 0);
        mActionListener = mIme.getInputSettings();
        mDeleteTouchListener.setKeyHandler(mActionListener);
        // Each delete repeat clears the paste button's pressed state and leaves select mode,
        // because the deletion ends the selection that select mode was extending.
        mDeleteTouchListener.setListener(new GLVoiceDeleteTouchListener.RepeatListener() {
            @Override
            public void onRepeatFired() {
                SessionLogHelper.getInstance().onClear();

                mPasteButton.setPressed(false);
                ListenerRegistry.getInstance().onCursorAction();

                if (mIsSelecting) {
                    mIsSelecting = !mIsSelecting;
                    updateSelectState();
                }
            }

            @Override
            public void onPressStart() {
                SessionLogHelper.getInstance().onClear();
                StatisticManager2.onEvent(100375);
            }

        });
        mDeleteButton.setOnTouchListener(mDeleteTouchListener);
        // key code of delete
        mDeleteButton.setTag(-5);

        // The connection stored here can become outdated; onClick refreshes it whenever the IME's
        // current connection differs.
        if (mIme != null) {
            mInputConnection = mIme.getCurrentInputConnection();
            mIme.addListener(this);
        }
        if (mInputConnection != null) {
            // Select mode starts on when the editor already has selected text at attach time.
            mHasSelection = !TextUtils.isEmpty(mInputConnection.getSelectedText(1));
        }
        mIsSelecting = mHasSelection;
        boolean isLandscape = DisplayUtils.isLandscape(App.requireInstance());

        // applyTheme must come before updateAllOrCutButton and updateSelectState, because it
        // builds the drawables and colors that those two methods read.
        applyTheme(isLandscape, ThemeManager.getInstance().getTheme());
        updateAllOrCutButton();
        updateSelectState();
        showGuideIfNeeded();
        loadClips();
        updateAdjacentText();

        // The scales are computed once per attach from the current orientation and keyboard size.
        float scale = getScale(isLandscape);
        float contentScale = getContentScale(isLandscape);

        scaleSelectButton(scale);
        updateDirectionPadding(scale);
        updateButtonMargins(scale);
        scaleContent(contentScale);
    }

    /**
     * Consumes every touch that reaches this view, so touches do not pass through to views below
     * the panel.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    public CandidateCursorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    private InputConnection mInputConnection;

    /**
     * Sends one down/up pair of the given key code through the IME. In select mode the pair is
     * wrapped in a left-shift down and up, so the editor extends the selection. Otherwise the
     * keyboard session state is reset first. Nothing is sent without an IME or a current
     * connection.
     */
    private void sendCursorKey(int press) {
        if (mIme == null) return;
        InputConnection connection = mIme.getCurrentInputConnection();
        if (connection == null) return;

        // in select mode, hold shift so the cursor move extends the selection
        if (mIsSelecting) {
            KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT);
            mIme.getCurrentInputConnection().sendKeyEvent(event);
        } else {
            mIme.getKeyboardState().resetSession();
        }
        if (mIme != null) {
            mIme.sendDownUpKeyEvents(press);
        }
        if (mIsSelecting && mIme != null) {
            KeyEvent event = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SHIFT_LEFT);
            mIme.getCurrentInputConnection().sendKeyEvent(event);
        }
    }

    @Override
    public void onRepeatStart(GLView view) {
        view.setPressed(true);
        switch (view.getId()) {
            case R.id.btn_cursor_down:
                SessionLogHelper.getInstance().onClear();
                StatisticManager2.onEvent(100370);
                mSectorView.setSectorPosition(5);
                break;
            case R.id.btn_cursor_left:
                SessionLogHelper.getInstance().onClear();
                StatisticManager2.onEvent(100379);
                mSectorView.setSectorPosition(2);
                break;
            case R.id.btn_cursor_right:
                SessionLogHelper.getInstance().onClear();
                StatisticManager2.onEvent(100369);
                mSectorView.setSectorPosition(4);
                break;
            case R.id.btn_cursor_up:
                SessionLogHelper.getInstance().onClear();
                StatisticManager2.onEvent(100368);
                mSectorView.setSectorPosition(3);
                break;
        }
    }

    @Override
    public void onRepeatEnd(GLView view) {
        mSectorView.setSectorPosition(1);
        view.setPressed(false);
    }

    @Override
    public boolean shouldRepeat(GLView view) {
        ListenerRegistry.getInstance().onCursorAction();
        boolean hasSelectedText = mHasSelection || mInputConnection instanceof TextViewInputConnection;
        switch (view.getId()) {
            case R.id.btn_cursor_down:
                SessionLogHelper.getInstance().onClear();
                if (!hasSelectedText && !mHasTextAfter) return true;
                sendCursorKey(KeyEvent.KEYCODE_DPAD_DOWN);
                updateAllOrCutButton();
                break;
            case R.id.btn_cursor_left:
                SessionLogHelper.getInstance().onClear();
                if (!hasSelectedText && !mHasTextBefore) return true;
                sendCursorKey(KeyEvent.KEYCODE_DPAD_LEFT);
                updateAllOrCutButton();
                break;
            case R.id.btn_cursor_right:
                SessionLogHelper.getInstance().onClear();
                if (!hasSelectedText && !mHasTextAfter) return true;
                sendCursorKey(KeyEvent.KEYCODE_DPAD_RIGHT);
                updateAllOrCutButton();
                break;
            case R.id.btn_cursor_up:
                SessionLogHelper.getInstance().onClear();
                if (!hasSelectedText && !mHasTextBefore) return true;
                sendCursorKey(KeyEvent.KEYCODE_DPAD_UP);
                updateAllOrCutButton();
                break;
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        mIme.removeListener(this);

        ThemeManager.getInstance().removeListener(this);

        EventDispatcher.getInstance().removeListener(this, ImeEventListener.ImeEvent.CLIP_CHANGED);

        mIsSelecting = false;
        mHasSelection = false;
        mSelectionStart = 0;
        mSelectionEnd = 0;
        if (mSectorView != null) {
            mSectorView.clearCache();
        }
        if (mSlidingDrawer != null) {
            mSlidingDrawer.snapClosed();
        }

    }

    @Override
    public void onSelectionChanged(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd,
                                   int candidatesStart, int candidatesEnd) {
        updateAdjacentText();

        mSelectionStart = newSelStart;
        mSelectionEnd = newSelEnd;
        mHasSelection = mSelectionStart != mSelectionEnd;
        updateAllOrCutButton();


    }

    /**
     * Sets the handle for one of three states and always hides the guide: 0 is closed (down layout
     * shown, up icon), 1 is opened (up layout shown, down icon), and 2 is dragging from closed (up
     * layout shown, up icon).
     */
    private void updateHandleState(int state) {
        mGuideLayout.setVisibility(GONE);
        switch (state) {
            case 0: {
                mHandleIcon.setImageResource(R.drawable.ic_clipboard_up);
                mHandleUpLayout.setVisibility(INVISIBLE);
                mHandleDownLayout.setVisibility(VISIBLE);
                break;
            }
            case 1: {
                mHandleIcon.setImageResource(R.drawable.ic_clipboard_down);
                mHandleUpLayout.setVisibility(VISIBLE);
                mHandleDownLayout.setVisibility(INVISIBLE);
                break;
            }
            case 2: {
                mHandleIcon.setImageResource(R.drawable.ic_clipboard_up);
                mHandleUpLayout.setVisibility(VISIBLE);
                mHandleDownLayout.setVisibility(INVISIBLE);
                break;
            }
        }
    }

    @Override
    public void onScrollStarted() {
        if (!mIsDrawerOpened) {
            updateHandleState(2);
        }
    }

    @Override
    public void onScrollEnded() {

    }

    @Override
    public void onDrawerOpened() {
        mClipList.scrollToPosition(0);
        mIsDrawerOpened = true;
        updateHandleState(1);
        UserPreference.putInt(App.requireInstance(), "key_residue_degree_will_display_clipboard", -1);

        StatisticManager2.onEvent(100531);

        int count = mClips.size();
        if (count >= 5) {
            StatisticManager2.onEvent(100534);

            if(count >= 15) {
                StatisticManager2.onEvent(100757);
            }
        }

    }

    @Override
    public void onDrawerClosed() {
        mIsDrawerOpened = false;
        updateHandleState(0);

        StatisticManager2.onEvent(100532);
    }


    /**
     * Shows Cut when the editor has a selection and Select all otherwise; onClick picks its action
     * from the same mHasSelection flag.
     */
    private void updateAllOrCutButton() {
        if (mHasSelection) {
            mAllOrCutButton.setIcon(mCutDrawable, false);
            mAllOrCutButton.setLabel(getResources().getString(R.string.clipboard_cut_text));
        } else {
            mAllOrCutButton.setLabel(getResources().getString(R.string.clipboard_select_all_text));
            mAllOrCutButton.setIcon(mSelectAllDrawable, false);
        }
    }

    /**
     * Paints the select button and the four arrows for select mode on or off. The drawable arrays
     * come from applyTheme, so this must run after it.
     */
    private void updateSelectState() {
        int color = mIsSelecting ? mHighlightColor : mSettingBgColor;
        Drawable[] drawables = mIsSelecting ? mSelectedDirectionDrawables : mDirectionDrawables;
        int textColor = mIsSelecting ? mPressedTextColor : mIconColor;
        ((GradientDrawable) mSelectButton.getBackground()).setColor(color);
        mSelectButton.setTextColor(textColor);
        for (int i = 0, length = mDirectionButtons.length; i < length; i++) {
            mDirectionButtons[i].setImageDrawable(drawables[i]);
        }
    }

    /**
     * Takes all panel colors and drawables from the theme. Theme types 2 and 5 count as image
     * themes and get fixed clip-background and pressed-text colors. For theme types other than 1,
     * a bitmap background is cropped so its top strip can back the handle.
     */
    private void applyTheme(boolean isLandscape, ThemeConfig config) {
        int type = ThemeManager.getInstance().getThemeType();
        boolean isImageTheme = type == 2 || type == 5;
        int settingIconColor = config.getColor("convenient", "setting_icon_color");
        int highlightColor = config.getColor("candidate", "highlight_color");
        int clipBgColor;
        int commaTextColor;
        if (isImageTheme) {
            clipBgColor = Color.parseColor("#1f000000");
            mPressedTextColor = Color.parseColor("#6a4100");
        } else {
            clipBgColor = config.getColor("convenient", "bottom_background");
            mPressedTextColor = config.getColor("convenient", "convenient_btn_press_text_color");
        }
        int settingBgColor = config.getColor("convenient", "setting_icon_background_color");
        mIconColor = settingIconColor;
        mSettingBgColor = settingBgColor;
        mHighlightColor = highlightColor;
        mSectorView.setBaseColor(clipBgColor);
        mSectorView.setHighlightColor(highlightColor);
        ((GradientDrawable) mSelectButton.getBackground()).setColor(settingBgColor);


        mBackgroundDrawable = config.loadDrawable("convenient", "background");

        Bitmap bitmap = null;

        int color = config.getColor("convenient", "aa_item_background");
        if (type != 1) {
            if (mBackgroundDrawable instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable) mBackgroundDrawable).getBitmap();
                if (bitmap != null) {
                    // crop the top of the background image to the handle's height
                    int width = bitmap.getWidth();
                    float scale = 1.0F * width / (isLandscape ? DisplayUtils.getScreenHeight() : DisplayUtils.getScreenWidth());
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, (int) (App.requireInstance().getResources().getDimension(R.dimen.dimen_clipboard_handle_layout_height) * scale));
                }
            }
        }
        setHandleBackground(color, bitmap);

        // Arrow and cut/select-all icons use the highlight color when pressed and the setting icon
        // color otherwise.
        mIconColorStateList = new ColorStateList(new int[][]{{android.R.attr.state_pressed}, new int[0]}, new int[] { highlightColor, settingIconColor });

        mCutDrawable = new TintedDrawableLite(getResources().getDrawable(R.drawable.icn_cut), mIconColorStateList);
        mSelectAllDrawable = new TintedDrawableLite(getResources().getDrawable(R.drawable.icn_select_all), mIconColorStateList);

        mAllOrCutButton.setIconTint(mIconColorStateList);
        mCopyButton.setIconColors(getResources().getDrawable(R.drawable.icn_copy), settingIconColor, highlightColor);
        mPasteButton.setIconColors(getResources().getDrawable(R.drawable.icn_paste), settingIconColor, highlightColor);
        mDeleteButton.setIconColors(getResources().getDrawable(R.drawable.icn_backspace), settingIconColor, highlightColor);
        
        int dividerColor = config.getColor("convenient", "divider_color");
        mAdapter.setBackgroundColor(dividerColor);

        if(mBackgroundDrawable != null) {
            // newDrawable gives the list its own drawable built from the same constant state,
            // separate from mBackgroundDrawable.
            mClipList.setBackgroundDrawable(mBackgroundDrawable.getConstantState().newDrawable());
        }
        mHandleIcon.setImageResource(R.drawable.ic_clipboard_up);
        mHandleIcon.setColorFilter(settingIconColor);
        mHandleText.setTextColor(settingIconColor);
        // A white built-in theme gets a fixed grey for clip text; every other theme uses the
        // setting icon color.
        if (config instanceof BuiltInTheme && ((BuiltInTheme) config).isWhite()) {
            commaTextColor = Color.parseColor("#767676");
        } else {
            commaTextColor = settingIconColor;
        }
        mAdapter.setTextColor(commaTextColor);

        // The delete icon on each clip uses the text color at alpha 184 of 255, and the highlight
        // color when pressed.
        ColorStateList state = ColorStateUtils.pressedColorStateList(ColorUtils.withAlpha(commaTextColor, 184), highlightColor);
        mAdapter.setDeleteTint(state);

        // Select-mode arrows use the highlight color in every state, unlike the normal arrows,
        // which change only when pressed.
        ColorStateList colorStateList = new ColorStateList(new int[][]{ new int[0] }, new int[]{ highlightColor });
        mDirectionDrawables = new Drawable[mDirectionIcons.length];
        mSelectedDirectionDrawables = new Drawable[mDirectionIcons.length];
        // Separate drawables are built for the two arrays so that each one can be tinted on its
        // own.
        for (int i = 0, size = mDirectionIcons.length; i < size; i++) {
            int netId = mDirectionIcons[i];
            if (shouldUseCompactLayout()) {
                netId = mDirectionMiniIcons[i];
            }
            Drawable drawable = getResources().getDrawable(netId);
            mSelectedDirectionDrawables[i] = new TintedDrawableLite(drawable, colorStateList);
            mDirectionDrawables[i] = new TintedDrawableLite(getResources().getDrawable(netId), mIconColorStateList);
        }

        // A freshly loaded background is set on the panel itself instead of reusing
        // mBackgroundDrawable, which already feeds the crop and the list.
        this.setBackgroundDrawable(null);
        this.setBackgroundDrawable(config.loadDrawable("convenient", "background"));
    }

    /**
     * Recolors the down layout's GradientDrawable. With a bitmap, the up layout shows the cropped
     * image and its child takes the color; without one, the up layout takes the plain color.
     */
    private void setHandleBackground(int color, Bitmap bitmap) {
        Drawable drawable = mHandleDownLayout.getBackground();
        if(drawable != null && drawable instanceof GradientDrawable) {
            ((GradientDrawable) drawable).setColor(color);
        }

        if (bitmap != null) {
            mHandleUpLayout.setBackgroundDrawable(new BitmapDrawable(bitmap));
            mHandleChildUpLayout.setBackgroundColor(color);
        } else {
            mHandleUpLayout.setBackgroundColor(color);
        }
    }

    @Override
    public void onThemeChanged2(ThemeConfig config) {
        applyTheme(DisplayUtils.isLandscape(App.requireInstance()), config);
        updateAllOrCutButton();
        updateSelectState();

        if (mSectorView != null) {
            mSectorView.clearCache();
            mSectorView.setSectorPosition(1);
        }
    }

    @Override
    public void onClick(GLView v) {
        if (mIme != null && mInputConnection != mIme.getCurrentInputConnection()) {
            mInputConnection = mIme.getCurrentInputConnection();
        }
        switch (v.getId()) {
            case R.id.btn_cursor_copy: {
                SessionLogHelper.getInstance().onClear();

                ListenerRegistry.getInstance().onCursorAction();
                mPasteButton.setPressed(false);
                // In the emoji search editor, each button only shows a "not supported" toast and
                // does nothing else.
                if (InputViewSwitcher.getInstance().isEmojiSearchEditor()) {
                    ToastHelper.getInstance().show2(getResources().getString(R.string.translate_no_support, "COPY", "\ud83d\ude2d"));
                    return;
                }
                if (mInputConnection != null) {
                    StatisticManager2.onEvent(100373);
                    if (mHasSelection) {
                        // Copies the selection, shows paste as pressed, then collapses the cursor
                        // to the selection start.
                        mInputConnection.performContextMenuAction(android.R.id.copy);
                        mPasteButton.setPressed(true);

                        if (mSelectionStart != 0 || mSelectionEnd != 0) {
                            if (mIme != null) {
                                mInputConnection.setSelection(mSelectionStart, mSelectionStart);
                            }
                        }

                    }

                    // Copying ends select mode, so later arrow presses move the cursor without
                    // extending a selection.
                    if (mIsSelecting) {
                        mIsSelecting = !mIsSelecting;
                        updateSelectState();
                    }
                }
                break;
            }
            case R.id.btn_cursor_paste: {
                SessionLogHelper.getInstance().onClear();

                ListenerRegistry.getInstance().onCursorAction();
                mPasteButton.setPressed(false);
                if (InputViewSwitcher.getInstance().isEmojiSearchEditor()) {
                    ToastHelper.getInstance().show2(getResources().getString(R.string.translate_no_support, "PASTE", "\ud83d\ude2d"));
                    return;
                }
                // Paste commits the clip helper's lastText through the IME's input handler; when
                // that text is null, nothing is inserted.
                if (mIme != null) {
                    ClipboardHandler handler = mIme.getController().getClipHelper();
                    CharSequence text = handler.lastText;
                    if (text != null) {
                        ((InputActionHandler) mIme.getInputSettings()).commitText(text, false, true);
                    }
                }
                break;
            }
            case R.id.btn_cursor_all_or_cut: {
                SessionLogHelper.getInstance().onClear();

                ListenerRegistry.getInstance().onCursorAction();
                mPasteButton.setPressed(false);
                if (InputViewSwitcher.getInstance().isEmojiSearchEditor()) {
                    ToastHelper.getInstance().show2(getResources().getString(R.string.translate_no_support, "SELECT ALL", "\ud83d\ude2d"));
                    return;
                }
                if (mInputConnection != null) {
                    if (mHasSelection && mIme != null) {
                        StatisticManager2.onEvent(100372);
                        // Cuts the selection, leaves select mode, shows paste as pressed and
                        // clears the keyboard state.
                        mInputConnection.performContextMenuAction(android.R.id.cut);
                        mIsSelecting = false;
                        updateSelectState();
                        mPasteButton.setPressed(true);
                        if (mIme != null) {
                            mIme.getKeyboardState().clearAll();
                        }
                    } else {
                        StatisticManager2.onEvent(100371);
                        // Select mode turns on only when the field has text next to the cursor,
                        // but selectAll is sent in either case.
                        if (!isInputEmpty()) {
                            mIsSelecting = true;
                            updateSelectState();
                        }
                        mInputConnection.performContextMenuAction(android.R.id.selectAll);
                    }
                }
                break;
            }
            case R.id.btn_cursor_select: {
                SessionLogHelper.getInstance().onClear();

                ListenerRegistry.getInstance().onCursorAction();
                mPasteButton.setPressed(false);
                if (InputViewSwitcher.getInstance().isEmojiSearchEditor()) {
                    ToastHelper.getInstance().show2(getResources().getString(R.string.translate_no_support, "SELECT", "\ud83d\ude2d"));
                    return;
                }
                if (mIsSelecting) {
                    StatisticManager2.onEvent(100378);
                } else {
                    StatisticManager2.onEvent(100377);
                }
                // Turning select mode off while text is selected collapses the cursor to the
                // selection start.
                mIsSelecting = !mIsSelecting;
                updateSelectState();
                if(!mIsSelecting&&mHasSelection){
                    mInputConnection.setSelection(mSelectionStart,mSelectionStart);
                }
                break;
            }
            case R.id.guide_layout: {
                // Closes the guide only after more than 1000 ms from when it was shown, so a tap
                // right away does not close it.
                if ((System.currentTimeMillis() - mGuideShownTime) > 1000) {
                    mGuideLayout.setVisibility(GONE);
                }
                break;
            }
        }
    }

    /**
     * Counts down a stored value that defaults to 2 and shows the guide when the value reads 0.
     * Trace: 2 hides the guide and stores 1; 1 hides it and stores 0; 0 shows it and stores -1;
     * from -1 on, it stays hidden and nothing more is written. Landscape returns before any
     * change, and onDrawerOpened writes -1 directly.
     */
    private void showGuideIfNeeded() {
        if (DisplayUtils.isLandscape(App.requireInstance())) {
            return;
        }
        int degreeCount = UserPreference.getInt(App.requireInstance(), "key_residue_degree_will_display_clipboard", 2);
        if (degreeCount == 0 && !DisplayUtils.isLandscape(App.requireInstance())) {
            mGuideShownTime = System.currentTimeMillis();
            mGuideLayout.setVisibility(VISIBLE);
            StatisticManager2.onEvent(100535);
        } else {
            mGuideLayout.setVisibility(GONE);
        }
        if (degreeCount >= 0) {
            UserPreference.putInt(App.requireInstance(), "key_residue_degree_will_display_clipboard", --degreeCount);
        }
    }

    /**
     * Makes the select button a square of the dimension times scale, sizes the sector circle the
     * same way, and sets its clip radius to half the button width; for example, a 60 px button at
     * 0.79 becomes 47 px with radius 23.
     */
    private void scaleSelectButton(float scale) {
        GLViewGroup.LayoutParams params = mSelectButton.getLayoutParams();
        int width = (int) (getResources().getDimension(R.dimen.dimen_clipboard_select_btn_size) * scale);
        params.width = width;
        params.height = width;
        mSectorView.requestLayout();

        params = mSectorView.getLayoutParams();
        params.height = params.width = (int) (getResources().getDimension(R.dimen.dimen_clipboard_direction_circle_width) * scale);
        mSectorView.setClipRadius(width / 2);
        mSectorView.requestLayout();
    }

    /**
     * Reads the clips off the UI thread and applies them on the UI thread. mClips is always
     * replaced by the result, and the adapter is updated with any non-null list, even an empty one.
     */
    private void loadClips() {

        // The database read runs on a background thread, and the result is applied on the UI
        // thread executor.
        Task.callInBackground(new Callable<List<String>>() {
            @Override
            public List<String> call() {
                return ClipDatabaseHelper.getInstance(App.requireInstance()).getClips();
            }
        }).onSuccess(new Continuation<List<String>, Void>() {

            @Override
            public Void then(Task<List<String>> task) {
                mClips = task.getResult();
                if (mAdapter != null && mClips != null) {
                    mAdapter.setItems(mClips);
                    // The list returns to its first clip after each reload.
                    mClipList.scrollToPosition(0);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    public void onEvent(ImeEventListener.ImeEvent event) {
        if(event == ImeEventListener.ImeEvent.CLIP_CHANGED){
            loadClips();
        }
    }

    /**
     * Each arrow gets the large padding on its outer side, the small one on the side facing the
     * center button, and the double margin on the other two sides, all multiplied by scale; for
     * example, the left arrow gets large left and small right padding.
     */
    private void updateDirectionPadding(float scale) {
        int padding = (int) (getResources().getDimension(R.dimen.dimen_clipboard_direction_btn_margin_double) * scale);
        int bigger = (int) (getResources().getDimension(R.dimen.dimen_clipboard_direction_btn_margin_big) * scale);
        int small = (int) (getResources().getDimension(R.dimen.dimen_clipboard_direction_btn_margin_small) * scale);

        mLeftButton.setPadding(bigger, padding, small, padding);
        mUpButton.setPadding(padding, bigger, padding, small);
        mDownButton.setPadding(padding, small, padding, bigger);
        mRightButton.setPadding(small, padding, bigger, padding);
    }

    /**
     * Sets the margins of the four clipboard buttons, with the top/bottom margin doubled when
     * scale is exactly 0.75. This is the case in landscape with a 480 real height or under the
     * compact layout. The literals compare exactly.
     */
    private void updateButtonMargins(float scale) {
        int clipboardBottomMargin = (int) getResources().getDimension(R.dimen.dimen_clipboard_border_margin_top);
        if (scale == 0.75f) clipboardBottomMargin = clipboardBottomMargin * 2;
        GLRelativeLayout.LayoutParams clipboardParams = (GLRelativeLayout.LayoutParams) mAllOrCutButton.getLayoutParams();
        clipboardParams.setMargins(0, clipboardBottomMargin, 0, 0);
        mAllOrCutButton.requestLayout();

        clipboardParams = (GLRelativeLayout.LayoutParams) mCopyButton.getLayoutParams();
        clipboardParams.setMargins(0, clipboardBottomMargin, 0, clipboardBottomMargin);
        mCopyButton.requestLayout();

        clipboardParams = (GLRelativeLayout.LayoutParams) mPasteButton.getLayoutParams();
        clipboardParams.setMargins(0, clipboardBottomMargin, 0, 0);
        mPasteButton.requestLayout();

        clipboardParams = (GLRelativeLayout.LayoutParams) mDeleteButton.getLayoutParams();
        clipboardParams.setMargins(0, 0, 0, clipboardBottomMargin);
        mDeleteButton.requestLayout();

    }
    /**
     * Only the content width is scaled; the height keeps its layout value.
     */
    private void scaleContent(float contentScale) {
        GLViewGroup.LayoutParams contentLayoutParams = mContentLayout.getLayoutParams();
        contentLayoutParams.width = (int) (getResources().getDimension(R.dimen.dimen_clipboard_content_width) * contentScale);
        mContentLayout.requestLayout();

    }
}
