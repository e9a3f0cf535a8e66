/*
 * Shows a tail of a suggestion list as a keyboard-sized popup with four words per row, fed through
 * a SuggestionLineAdapter. show() sizes and places the panel. Clicks reaching the panel, loss of
 * window focus, or dismiss() remove it from its parent. Rows report dismissal to onDismiss, which
 * forwards it to the listener from setListener. While attached, theme changes set the background
 * and divider colors.
 */
package app.suggestion;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

import com.android.inputmethod.latin.SuggestedWords;
import com.baidu.facemoji.glframework.viewsystem.v7.widget.GLLinearLayoutManager;
import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.facemoji.glframework.viewsystem.view.GLViewGroup;
import com.baidu.facemoji.glframework.viewsystem.widget.GLFrameLayout;
import com.baidu.facemoji.keyboard.R;
import com.baidu.simeji.inputview.KeyboardContainer;
import com.baidu.simeji.inputview.KeyboardSizeManager;
import com.baidu.simeji.inputview.KeyboardViewUtils;
import com.baidu.simeji.theme.ThemeConfig;
import com.baidu.simeji.theme.ThemeManager;
import com.baidu.simeji.widget.GLScrollbarControlRecyclerView;

import input.InputManager;
import app.keyboard.action.CandidateActionListener;
import app.ui.color.DividerDecoration2;
import app.util2.DisplayUtils;
import app.util2.ViewUtils2;

import java.util.ArrayList;

public class SuggestionPanel extends GLFrameLayout implements ThemeManager.ThemeChangeListener,
        GLView.OnClickListener, SuggestionDismissListener{
    private GLScrollbarControlRecyclerView recyclerView;
    private SuggestionLineAdapter adapter;
    private DividerDecoration2 deleteHelper;
    /**
     * Set only when a theme supplies a drawable instead of a color; detach then resets the
     * keyboard container.
     */
    private Drawable background;
    /**
     * Receives row dismissals; when null they are dropped.
     */
    private SuggestionDismissListener listener;

    public SuggestionPanel(Context context) {
        this(context, null);
    }

    public SuggestionPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SuggestionPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Clicks that reach the panel itself close it, through onClick.
        setOnClickListener(this);
        initViews(context);
    }

    private void initViews(Context context) {
        // The inflated layout's root is the recycler itself; it gets 4 dp of bottom padding and
        // gray until a theme applies.
        recyclerView = (GLScrollbarControlRecyclerView) GLView.inflate(context,
                R.layout.dialog_suggestion_list_cn, null);
        recyclerView.setLayoutManager(new GLLinearLayoutManager(context));
        recyclerView.setPadding(0, 0, 0, DisplayUtils.dpToPx(context, 4.0f));
        recyclerView.setBackgroundColor(Color.parseColor("#eeeeee"));
        adapter = new SuggestionLineAdapter(context, this);
        recyclerView.setAdapter(adapter);
        deleteHelper = new DividerDecoration2();
        recyclerView.addItemDecoration(deleteHelper);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setListener(SuggestionDismissListener listener) {
        this.listener  = listener;
    }

    public void show() {
        recyclerView.scrollToPosition(0);
        int width = KeyboardSizeManager.getLastKeyboardWidth(getContext());
        // Height is the sized input height, not the total keyboard height that SuggestionBar uses.
        int height = KeyboardSizeManager.getSizedInputHeight(getContext());
        GLViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            params = new LayoutParams(width, height);
        } else {
            params.width = width;
            params.height = height;
        }
        setLayoutParams(params);
        // The popup lies the keyboard's bottom offset and its bottom padding down the input view.
        int verticalOffset =
                KeyboardViewUtils.getBottomOffset()
                        + KeyboardSizeManager.getBottomPadding(getContext());
        InputManager.getInstance().showPopupView(this, null, 0, verticalOffset);
    }

    /** Closes the panel: it removes itself from the keyboard. */
    public void dismiss() {
        // Calling dismiss on a panel that is already detached does nothing.
        if (getParent() != null) {
            ViewUtils2.removeFromParent(this);
        }
    }

    @Override
    public void onDismiss() {
        if (listener != null) {
            listener.onDismiss();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        ThemeManager.getInstance().addListener(this, true);
    }

    @Override
    public void onClick(GLView view) {
        // Clicks from a view with the top_container id are ignored; any other click closes the
        // panel.
        if (view.getId() == R.id.top_container) {
            return;
        }
        if (getParent() != null) {
            ViewUtils2.removeFromParent(this);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ThemeManager.getInstance().removeListener(this);
        // The keyboard container is reset only if a theme drawable was applied.
        if (background != null) {
            KeyboardContainer container = InputManager.getInstance().getKeyboardContainer();
            if (container != null) {
                container.setBackgroundDrawable(null);
                container.setDrawBackground(true);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        try {
            // Losing focus removes the panel; any exception from the removal is caught and
            // dropped.
            if (!hasWindowFocus) {
                ViewUtils2.removeFromParent(this);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onThemeChanged2(ThemeConfig theme) {
        if (theme != null) {
            int bg = theme.getColor("convenient", "background");

            // A theme color of 0 counts as unset, so the drawable is used instead.
            if (bg != 0) {
                recyclerView.setBackgroundColor(bg);
            } else {
                background = theme.getDrawable("convenient", "background");
                recyclerView.setBackgroundDrawable(background);
            }
            deleteHelper.setColor(theme.getColor("convenient",
                    "delete_background"));
        }
    }

    public boolean isAttached() {
        return getParent() != null;
    }

    /**
     * Copies words from index start to the end of data, so the first start words are left out. A
     * start at or past getSuggestionCount() gives an empty list.
     */
    public void setSuggestions(SuggestedWords data, int start) {
        ArrayList<SuggestedWords.SuggestedWordInfo> words = new ArrayList<>();
        for (int i = start; i < data.getSuggestionCount(); i++) {
            words.add(data.getInfo(i));
        }

        SuggestedWords suggestions = new SuggestedWords(words, null,
                false,
                false,
                false,
                data.inputStyle);
        // Notifying rebinds every row with the new list.
        adapter.setSuggestions(suggestions);
        adapter.notifyDataSetChanged();
    }

    public void setCandidateListener(@NonNull CandidateActionListener listener) {
        adapter.setCandidateListener(listener);
    }
}
