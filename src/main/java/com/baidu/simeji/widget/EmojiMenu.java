/*
 * Shows a fan of five recent emoji that slides out from the keyboard's bottom-right corner when
 * onKeyboardChanged is called. It follows the pointer that opened it to enlarge the item under it,
 * and commits that item when onScrollStart arrives for the same pointer. onFinishInflate runs
 * onReset once to set the item size, arc radius and corner origin, and onKeyboardChanged reruns it
 * when the number-row state changes. Items slide between the corner and the arc with translate
 * animations whose end callbacks apply the final margins. The isAnimatingIn and isAnimatingOut
 * flags make a late callback from a superseded show or hide do nothing. A committed emoji, unless
 * the scene filters it, moves to the front of the recent list, which is saved after a delay.
 */
package com.baidu.simeji.widget;

import app.emoji.filter.EmojiScene;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.android.inputmethod.keyboard.PointerTracker;
import com.android.inputmethod.latin.ListenerRegistry;
import com.android.inputmethod.latin.utils.InputUtils;
import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.facemoji.glframework.viewsystem.widget.GLImageView;
import com.baidu.facemoji.glframework.viewsystem.widget.GLRelativeLayout;
import com.baidu.simeji.App;
import com.baidu.simeji.SimejiIME;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.inputview.convenient.emoji.GLEmojiTextView;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.inputview.KeyboardSizeManager;
import com.facemoji.lite.indian.R;

import emojimenu.TouchDelegate;
import app.sampling.SessionLogHelper;
import app.keyboard.action.CandidateActionListener;
import app.util2.DisplayUtils;
import app.dialog2.DefaultImePopup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import prefs.AppVersionPreference;
import prefs.MainProcessPrefs;
import prefs.UserPreference;

import emoji.EmojiConvenient;
import emoji.EmojiMenuDatabase;
import emoji.EmojiSkinConfig;
import emoji.EmojiUtils;
import emoji.RecentEmojiPanel;

public class EmojiMenu extends TouchDelegate {
    private Context context;
    /**
     * Top-left margin of every item while collapsed: the keyboard's right and bottom edges minus
     * one item size, set in onReset.
     */
    private int originX = 0;
    private int originY = 0;
    private int screenWidth;
    private int keyboardHeight;
    /**
     * Item size in dp; onReset replaces it with 28 or 34 depending on keyboard height.
     */
    private float itemDp = 34f;
    private int itemSize;
    /**
     * Distance in pixels from the collapsed corner position to each item's place on the arc.
     */
    private int radius;
    /**
     * Width in pixels of the bottom-right square inside which a drag keeps the current selection.
     */
    private int touchMargin;
    /**
     * Set once in onFinishInflate. With five items angleOffset is PI/24, angleStep is (PI - PI/6)
     * / 8 = 5PI/48 and startAngle is 3PI/2 + PI/24, so the items sit from PI/24 to 11PI/24 past
     * 3PI/2.
     */
    private float angleStep;
    private float startAngle;
    private float angleOffset;
    private final int defaultWidth = 200;
    private final int defaultHeight = 200;
    private GLView[] emojiViews;
    private boolean isShowing = false;
    /**
     * Index of the enlarged item, or -1 when none is selected.
     */
    private int selectedIndex = -1;
    /**
     * Pointer that opened the menu; events from other pointers are ignored, and hide sets it to
     * -1.
     */
    private int activePointerId;
    /**
     * Last drag position for the small-move filter; -1 means nothing recorded since the last
     * commit.
     */
    private int lastX = -1;
    private int lastY = -1;
    /**
     * Set when a show or hide starts and cleared when a matching slide ends; selection changes are
     * blocked while either is true.
     */
    private boolean isAnimatingIn = false;
    private boolean isAnimatingOut = false;
    private EmojiMenuDatabase recentStore;
    /**
     * In-memory recent list, reloaded on each show; commits move entries to its front before
     * saving.
     */
    private ArrayList<String> recentEmojis;
    private float scaleGap = 0;
    /**
     * 1 or 0 for the number-row state used by the last onReset; -1 until onReset first runs.
     */
    int numberRowEnabled = -1;

    public EmojiMenu(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
    }

    /**
     * Moves chr to index 0, removing an earlier copy so it appears once; the list has no size cap.
     * Does nothing before a show has loaded the list.
     */
    private void addToRecent(String chr) {
        if (recentEmojis == null) {
            return;
        }
        if (recentEmojis.contains(chr)) {
            recentEmojis.remove(chr);
        }
        recentEmojis.add(0, chr);
    }

    /**
     * Scales around the view's centre over 200 ms; fillAfter keeps the end scale after the
     * animation, which is how a selected item stays enlarged.
     */
    private Animation createScaleAnimation(float fromX, float fromY, float toX, float toY) {
        Animation scaleAnimation = new ScaleAnimation(fromX, toX, fromY, toY, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setInterpolator(context, android.R.anim.accelerate_decelerate_interpolator);
        scaleAnimation.setDuration(200);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        return scaleAnimation;
    }

    /**
     * Slides by (x, y) from the current position; left and top are the margins applied when the
     * slide ends, because a TranslateAnimation moves only the drawing, not the layout.
     */
    private Animation createTranslateAnimation(float x, float y, final int left, final int top, final GLView view, long duration, final boolean show) {
        Animation transAnim = new TranslateAnimation(0, x, 0, y);
        transAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A show slide ending after a hide has begun, or a hide slide ending after a new
                // show has begun, must not overwrite the newer state, so it leaves margins and
                // flags alone.
                if (show && isAnimatingOut || (!show && isAnimatingIn)) {
                    return;
                }
                // Clearing the animation leaves the new margins alone to decide where the view is
                // drawn.
                view.clearAnimation();
                GLRelativeLayout.LayoutParams params = new GLRelativeLayout.LayoutParams(0, 0);
                params.height = itemSize;
                params.width = itemSize;
                params.setMargins(left, top, 0, 0);
                view.setLayoutParams(params);
                if (show) {
                    isAnimatingIn = false;
                    // After a show, item 0 is selected when its own slide ends, so the menu opens
                    // with the first emoji enlarged.
                    if (view == emojiViews[0]) {
                        selectItem(0);
                    }
                } else {
                    isAnimatingOut = false;
                    // Any hide slide that ends hides the whole menu, taking the other items with
                    // it.
                    EmojiMenu.this.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        transAnim.setDuration(duration);
        return transAnim;
    }

    /**
     * Shrinks the previous item from 1.7x back to 1x and grows the new one to 1.7x; index -1 only
     * shrinks the previous one. A repeated index, or a call during a show or hide, returns early
     * and leaves selectedIndex unchanged.
     */
    private void selectItem(int index) {
        if (selectedIndex == index) {
            return;
        }
        if (isAnimatingOut || isAnimatingIn) {
            return;
        }
        if (selectedIndex != -1) {
            emojiViews[selectedIndex].startAnimation(createScaleAnimation(1.7f, 1.7f, 1f, 1f));
        }
        for (int i = 0; i < emojiViews.length; i++) {
            if (i == index) {
                emojiViews[i].startAnimation(createScaleAnimation(1f, 1f, 1.7f, 1.7f));
                ListenerRegistry.getInstance().register(emojiViews[i].getHostView());
            }
        }
        selectedIndex = index;
    }

    /**
     * Reads the saved list as a ':::'-joined string; an empty value yields
     * RecentEmojiPanel.DEFAULT_EMOJIS. Both cases return a new ArrayList so addToRecent can
     * reorder it.
     */
    private ArrayList<String> loadRecentEmojis() {
        String emojiStr = AppVersionPreference.getString(App.requireInstance(), "key_recently_emoji", "");
        if (emojiStr.isEmpty()) {
            return new ArrayList<String>(Arrays.asList(RecentEmojiPanel.DEFAULT_EMOJIS));
        } else {
            String[] emojis = emojiStr.split(":::");
            return new ArrayList<String>(Arrays.asList(emojis));
        }
    }

    /**
     * Picks five emoji for the five views. It takes entries from recentStore, skips those the
     * scene filters and those that are not exactly one emoji, then pads from built-in defaults.
     */
    private void fillEmojiItems() {

        int len = 5;
        ArrayList<String> emojis = new ArrayList<String>();
        String s = recentStore.getRecentEmojis();
        EmojiScene emojiScene = EmojiConvenient.getInstance().loadAndGetProvider(App.requireInstance());

        if (!s.isEmpty()) {
            String[] emojiStrings = s.split(":::");
            ArrayList<String> emojiList = new ArrayList<String>(Arrays.asList(emojiStrings));

            emojis = new ArrayList<String>();
            for (String emoji : emojiList) {
                if (emojiScene.isEnabled() && emojiScene.shouldFilter(emoji)) {
                    continue;
                }
                // An entry is kept only when getEmojiLength covers its whole length, so strings
                // holding extra characters are dropped.
                int emojiLength = EmojiUtils.getEmojiLength(emoji);
                if (emojiLength > 0 && emojiLength == emoji.length()) {
                    emojis.add(emoji);
                }
            }

        }

        // The five built-in defaults are distinct. With fewer than five entries, skipping
        // duplicates still leaves enough to reach five, so emojis.get(i) below has an element for
        // every view. Recents beyond the fifth are not shown.
        if (emojis.size() < len) {
            String[] emojiStrings = "\ud83d\ude02:::\u2764:::\ud83d\ude0d:::\ud83d\ude2d:::\ud83d\ude12".split(":::");
            List<String> emojiList = Arrays.asList(emojiStrings);
            for (String emoji : emojiList) {
                if (emojis.size() >= len) {
                    break;
                }
                if (emojis.contains(emoji)) {
                    continue;
                }
                emojis.add(emoji);
            }
        }


        for (int i = 0; i < emojiViews.length; i++) {

            GLEmojiTextView textView = (GLEmojiTextView) emojiViews[i].findViewById(R.id.text);
            GLImageView imageView = (GLImageView) emojiViews[i].findViewById(R.id.image);
            String text = emojis.get(i);
            // The tag keeps the unreplaced emoji, which onScrollStart commits; the skin
            // replacement changes only what is displayed.
            emojiViews[i].setTag(text);
            if (EmojiSkinConfig.getInstance().isSkinAvailable() && EmojiSkinConfig.getInstance().hasKey(text)) {
                text = EmojiSkinConfig.getInstance().getReplacement(text);
            }
            // An emoji with a drawable in the current style shows as an image, otherwise as text,
            // and the other view is set GONE.
            if (emojiScene.getEmojiStyle().hasDrawable(text)) {
                imageView.setImageDrawable(emojiScene.getEmojiStyle().getDrawable(text));
                imageView.setVisibility(View.VISIBLE);
                textView.setVisibility(View.GONE);
            } else {
                textView.setText(text);
                imageView.setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);
            }

        }


    }

    /**
     * Joins the list with ':::' now, so later edits do not change what is written. It is stored
     * 400 ms later on the IME handler under the key loadRecentEmojis reads.
     */
    private void saveRecentEmojis() {
        if (recentEmojis == null) {
            return;
        }
        final StringBuffer buffer = new StringBuffer();
        boolean start = true;
        for (String s : recentEmojis) {
            if (start) {
                start = false;
            } else {
                buffer.append(":::");
            }
            buffer.append(s);
        }

        InputViewSwitcher.getInstance().getIme().handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AppVersionPreference.putString(App.requireInstance(), "key_recently_emoji", buffer.toString());
            }
        }, 400);

    }

    /**
     * Checking isShowing again under the class lock keeps two concurrent calls from starting the
     * hide twice. Each item slides by (-x, y), the reverse of its show slide, back to originX,
     * originY. Clearing activePointerId makes later events for the old pointer return early.
     */
    public void hide() {
        if (isShowing) {
            synchronized (EmojiMenu.class) {
                if (isShowing) {
                    isAnimatingIn = false;
                    isAnimatingOut = true;
                    activePointerId = -1;
                    isShowing = false;
                    for (int i = 0; i < emojiViews.length; i++) {
                        // Same x and y as onKeyboardChanged computes for item i, so the reverse
                        // offset lands on the collapsed position.
                        double x = radius * Math.sin(startAngle + i * angleStep);
                        double y = radius * Math.cos(startAngle + i * angleStep);

                        GLView view = emojiViews[i];
                        view.startAnimation(createTranslateAnimation((float) (-x), (float) y, originX, originY, view, 200, false));
                    }
                }
            }
        }
    }


    /**
     * For the pointer that opened the menu, commits the selected emoji if there is one, then hides
     * the menu in every case.
     */
    @Override
    public void onScrollStart(int x, int y, int pointerId, long time) {
        if (activePointerId != pointerId) {
            return;
        }

        // Resets the small-move filter so the next opening starts by recording a fresh position.
        lastX = -1;
        lastY = -1;

        if (selectedIndex != -1) {
            Object object = emojiViews[selectedIndex].getTag();
            CandidateActionListener controller = null;
            if (InputViewSwitcher.getInstance().getIme() != null) {
                controller = InputViewSwitcher.getInstance().getIme().getInputSettings();
            }
            if (object != null && object instanceof String && controller != null) {
                StatisticManager2.onEvent(100293);
                SessionLogHelper.getInstance().onKeyUp("long_enter_emoji", -1, -1, -1L);
                String key = (String) object;
                EmojiUtils.commitPickedEmojiQuiet(controller, key, emojiViews[selectedIndex], "emojimenu", false);
                // Emoji the scene filters are still committed but are not added to the recent
                // list.
                if (!EmojiConvenient.getInstance().loadAndGetProvider(App.requireInstance()).shouldFilter(key)) {
                    addToRecent(key);
                    saveRecentEmojis();
                }
            }
        }
        hide();
        // Cleared so the next show starts with no selection; otherwise selectItem(0) after the
        // next show could return early as a repeated index.
        selectedIndex = -1;
    }

    /**
     * Binds the five item views in arc order, computes the fixed angles and a 43 dp corner margin,
     * then runs onReset for the first layout.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        emojiViews = new GLView[5];
        emojiViews[0] = findViewById(R.id.emoji_1);
        emojiViews[1] = findViewById(R.id.emoji_2);
        emojiViews[2] = findViewById(R.id.emoji_3);
        emojiViews[3] = findViewById(R.id.emoji_4);
        emojiViews[4] = findViewById(R.id.emoji_5);
        recentStore = EmojiMenuDatabase.getInstance(getContext());

        angleOffset = (float) Math.PI / 24;
        angleStep = (float) (Math.PI - 4 * angleOffset) / (2 * (emojiViews.length - 1));
        startAngle = (float) (Math.PI * 3 / 2 + angleOffset);
        scaleGap = getContext().getResources().getDimension(R.dimen.emojimenu_scale_gap);
        touchMargin = DisplayUtils.dpToPx(getContext(), 43);

        onReset();
    }


    /**
     * Maps a drag position to an item by its angle from the keyboard's bottom-right corner;
     * ignored for other pointers and while animating.
     */
    @Override
    public void onScrollEnd(int x, int y, int pointerId, long time) {
        if (activePointerId != pointerId) {
            return;
        }
        if (isAnimatingOut || isAnimatingIn) {
            return;
        }

        // The first event only records its position; later ones moving less than 7 px on both axes
        // are ignored so small jitter does not change the selection.
        if (lastX > 0 && lastY > 0) {
            if (Math.abs(lastX - x) < 7 && Math.abs(lastY - y) < 7) {
                return;
            }
        } else {
            lastX = x;
            lastY = y;
            return;
        }

        lastX = x;
        lastY = y;
        // Above the keyboard, or left of a square as wide as the keyboard height at the right
        // edge, nothing is selected.
        if (y < 0 || x < screenWidth - keyboardHeight) {
            selectItem(-1);
        } else if (y <= keyboardHeight - touchMargin || x <= screenWidth - touchMargin) {
            // inside the bottom-right corner the current selection is kept
            double angle = Math.atan((float) (keyboardHeight - y) / (screenWidth - x));
            // The float cast avoids integer division in the slope. Example: keyboardHeight 600,
            // screenWidth 1080, touch (780, 300) gives atan(1) = 0.785, and (0.785 - 0.196) /
            // 0.393 + 1 = 2.5 truncates to index 2. Small angles give item 0 near the horizontal
            // and large ones item 4 near the vertical, matching the arc order.
            int index;
            double offset = Math.PI / 16;
            if (angle < 0.2454369260617026) {
                index = 0;
            } else if (angle > 1.325359400733194) {
                index = 4;
            } else {
                index = (int) ((angle - offset) / (2 * offset) + 1);
            }
            // Guards the array index against values the formula could put outside 0..4.
            if (index >= 0 && index < emojiViews.length) {
                selectItem(index);
            }

        }
    }

    /**
     * While the menu is shown, key events from any pointer other than the one that opened it are
     * intercepted.
     */
    @Override
    public boolean onInterceptKey(int pointerId) {
        return isShown() && pointerId != activePointerId;
    }

    /**
     * Recomputes sizes from the current keyboard and moves every item back to the corner;
     * numberRowEnabled records the number-row state this layout used.
     */
    @Override
    public void onReset() {
        boolean numberRowUI = UserPreference.getBoolean(getContext(), "key_number_row_enabled", false);
        boolean numberRowActive = UserPreference.getBoolean(App.requireInstance(), "key_keyboard_dynamic", false);
        numberRowEnabled = InputUtils.isNumberRowSupported(SimejiIME.sActiveCount) && (numberRowUI || numberRowActive) ? 1 : 0;

        screenWidth = KeyboardSizeManager.getLastKeyboardWidth(App.requireInstance());
        keyboardHeight = KeyboardSizeManager.getSizedInputHeight(App.requireInstance());

        float emojiTextSize = 22.7f;
        // Keyboards shorter than the emojimenu_scale_gap dimension get 28 dp items with smaller
        // text instead of 34 dp.
        if (keyboardHeight < scaleGap) {
            itemDp = 28f;
            emojiTextSize = 20.33f;
        } else {
            itemDp = 34f;
        }
        itemSize = DisplayUtils.dpToPx(getContext(), itemDp);
        // Example: keyboardHeight 800 and itemSize 102 give 800 * 34 / 40 - 102 = 578; multiplying
        // before dividing keeps integer precision. Landscape uses the full height minus the item
        // size.
        radius = keyboardHeight * 34 / 40 - itemSize;
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            radius = keyboardHeight - itemSize;
        }
        originX = KeyboardSizeManager.getLastKeyboardWidth(App.requireInstance()) - itemSize;
        // originY depends on numberRowUI through getHeightWithPadding, which is why
        // onKeyboardChanged reruns onReset when that state changes.
        originY = KeyboardSizeManager.getHeightWithPadding(App.requireInstance(), numberRowUI) - itemSize;

        for (int i = 0; i < emojiViews.length; i++) {
            GLRelativeLayout.LayoutParams params = new GLRelativeLayout.LayoutParams(0, 0);
            params.height = itemSize;
            params.width = itemSize;
            params.setMargins(originX, originY, 0, 0);
            emojiViews[i].setLayoutParams(params);
            ((GLEmojiTextView) emojiViews[i].findViewById(R.id.text)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, emojiTextSize);
        }
    }

    /**
     * Opens the menu for the pointer in event. First it reruns onReset if the number-row state
     * differs from the last layout, and records dialog and popup state. It stores the guide show
     * time only when none is saved yet.
     */
    @Override
    public void onKeyboardChanged(PointerTracker event) {
        PointerTracker.clearState();
        boolean numberRowUI = UserPreference.getBoolean(getContext(), "key_number_row_enabled", false);
        boolean numberRowActive = UserPreference.getBoolean(App.requireInstance(), "key_keyboard_dynamic", false);
        int enabled = InputUtils.isNumberRowSupported(SimejiIME.sActiveCount) && (numberRowUI || numberRowActive) ? 1 : 0;
        if (numberRowEnabled != enabled) {
            onReset();
        }
        MainProcessPrefs.putInt(getContext(), "key_emoji_menu_dialog_state", 2);
        DefaultImePopup.markDefaultImePopupDone();
        long time = UserPreference.getLong(App.requireInstance(), "emoji_guide_show_time", 0);
        if (time == 0) {
            UserPreference.putLong(App.requireInstance(), "emoji_guide_show_time", System.currentTimeMillis());
        }
        StatisticManager2.onEvent(100294);

        // Checking isShowing again under the class lock keeps two calls from opening the menu
        // twice or replacing activePointerId while it is shown.
        if (isShowing) {
            return;
        }

        synchronized (EmojiMenu.class) {
            if (isShowing) {
                return;
            }
            recentEmojis = loadRecentEmojis();
            isAnimatingIn = true;
            isAnimatingOut = false;
            fillEmojiItems();
            setVisibility(View.VISIBLE);
            // From here only events carrying this pointer id are handled by onScrollEnd and
            // onScrollStart.
            activePointerId = event.mPointerId;
            event.attachView(this);
            isShowing = true;

            // Each item slides from the corner by (x, -y) and is then laid out at originX + x,
            // originY - y. Example with radius 578: item 0 gives x about -573 and y about 75,
            // moving far left and slightly up; item 4 gives x about -75 and y about 573, moving
            // mostly up.
            for (int i = 0; i < emojiViews.length; i++) {
                float x = (float) (radius * Math.sin(startAngle + i * angleStep));
                float y = (float) (radius * Math.cos(startAngle + i * angleStep));
                GLView view = emojiViews[i];
                // The slide offsets are measured from the corner, so each item is first put back
                // at originX, originY whatever margins it had.
                GLRelativeLayout.LayoutParams params = (GLRelativeLayout.LayoutParams) view.getLayoutParams();
                params.height = itemSize;
                params.width = itemSize;
                params.setMargins(originX, originY, 0, 0);
                view.setLayoutParams(params);

                Animation anim = createTranslateAnimation(x, -y, originX + (int) x, originY - (int) y, view, 200, true);
                view.startAnimation(anim);
            }
        }

    }

}
