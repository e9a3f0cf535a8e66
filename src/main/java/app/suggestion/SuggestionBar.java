/*
 * Shows the expanded suggestion list as a popup the size of the keyboard. Rows come from a
 * SuggestionAdapter, and a top strip holds an arrow button. show() sizes the bar and passes it to
 * InputManager; while attached, the bar follows theme changes and keeps the linked
 * MainSuggestionView invisible. On detach it makes that view visible again and resets container
 * backgrounds. Clicks on the root or arrow, and loss of window focus, ask the linked view to
 * dismiss its popup.
 */
package app.suggestion;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

import com.android.inputmethod.latin.SuggestedWords;
import com.baidu.facemoji.glframework.viewsystem.v7.widget.GLLinearLayoutManager;
import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.facemoji.glframework.viewsystem.view.GLViewGroup;
import com.baidu.facemoji.glframework.viewsystem.view.LayoutInflater;
import com.baidu.facemoji.glframework.viewsystem.widget.GLFrameLayout;
import com.baidu.facemoji.glframework.viewsystem.widget.GLImageView;
import com.baidu.facemoji.keyboard.R;
import com.baidu.simeji.inputview.KeyboardContainer;
import com.baidu.simeji.inputview.KeyboardSizeManager;
import com.baidu.simeji.inputview.KeyboardViewUtils;
import com.baidu.simeji.inputview.suggestions.MainSuggestionView;
import com.baidu.simeji.theme.ThemeConfig;
import com.baidu.simeji.theme.ThemeManager;
import com.baidu.simeji.widget.GLScrollbarControlRecyclerView;

import input.InputManager;
import app.keyboard.action.CandidateActionListener;
import app.ui.color.DividerDecoration2;
import app.ui.color.TintedDrawable;

public class SuggestionBar extends GLFrameLayout implements ThemeManager.ThemeChangeListener,
        GLView.OnClickListener {
    private GLScrollbarControlRecyclerView recyclerView;
    private SuggestionAdapter adapter;
    private DividerDecoration2 deleteHelper;
    /**
     * background is set only when the theme gives a drawable instead of a color;
     * candidateBackground is set on every applied theme. onDetachedFromWindow uses each being
     * non-null to decide which containers to reset.
     */
    private Drawable background, candidateBackground;
    private GLView topContainer;
    private GLImageView arrowButton;
    /**
     * The strip this bar was opened from; it may be null, and every use checks for that.
     */
    private MainSuggestionView suggestionView;

    public SuggestionBar(Context context) {
        this(context, null);
    }

    public SuggestionBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SuggestionBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    /**
     * The layout is inflated without a parent; both the root and the arrow route clicks to
     * onClick. The top strip takes the keyboard's bottom padding as height, the same height
     * SuggestionAdapter gives each row.
     */
    private void init(Context context) {
        GLView inflate = LayoutInflater.from(context).inflate(R.layout
                .dialog_suggestion_list, null);
        inflate.setOnClickListener(this);
        recyclerView = (GLScrollbarControlRecyclerView) inflate.findViewById(R.id.recycler_list);
        GLLinearLayoutManager layoutManager = new GLLinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SuggestionAdapter(context);
        recyclerView.setAdapter(adapter);
        deleteHelper = new DividerDecoration2();
        recyclerView.addItemDecoration(deleteHelper);
        recyclerView.setPadding(0, 0, 0, 0);
        // Light gray is only the starting color; onThemeChanged2 replaces it.
        recyclerView.setBackgroundColor(Color.parseColor("#eeeeee"));

        arrowButton = (GLImageView) inflate.findViewById(R.id.emotion_button);
        arrowButton.setOnClickListener(this);

        topContainer = inflate.findViewById(R.id.top_container);
        GLViewGroup.LayoutParams params = topContainer.getLayoutParams();
        params.height = KeyboardSizeManager.getBottomPadding(context);
        topContainer.setLayoutParams(params);

        addView(inflate, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Scrolls back to the first row so a reopened bar starts at the top, then takes the last
     * keyboard width and the total keyboard height.
     */
    public void show() {
        recyclerView.scrollToPosition(0);
        int width = KeyboardSizeManager.getLastKeyboardWidth(getContext());
        int height = KeyboardSizeManager.getTotalKeyboardHeight(getContext());
        GLViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            params = new LayoutParams(width, height);
        } else {
            params.width = width;
            params.height = height;
        }
        setLayoutParams(params);
        int verticalOffset =
                KeyboardViewUtils.getBottomOffset();
        // Shown with horizontal offset 0 and the keyboard's bottom offset as vertical offset.
        InputManager.getInstance().showPopupView(this, null, 0, verticalOffset);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with removeListener in onDetachedFromWindow.
        ThemeManager.getInstance().addListener(this, true);

        // While the bar is up the strip is hidden but given the same full list, so it is current
        // when detach makes it visible again.
        if (suggestionView != null) {
            suggestionView.setVisibility(GLView.INVISIBLE);
            suggestionView.setSuggestions(adapter.getSuggestions());
        }
    }

    @Override
    public void onClick(GLView view) {
        if (suggestionView != null) {
            suggestionView.dismissPopup();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ThemeManager.getInstance().removeListener(this);

        if (suggestionView != null) {
            suggestionView.setVisibility(GLView.VISIBLE);
        }

        // Containers are reset only if a theme drawable was applied: the drawable is cleared and
        // the container's own background drawing is turned back on.
        if (background != null) {
            KeyboardContainer container = InputManager.getInstance().getKeyboardContainer();
            if (container != null) {
                container.setBackgroundDrawable(null);
                container.setDrawBackground(true);
            }
        }

        // The candidate container gets the same reset, with its theme re-enabled.
        if (candidateBackground != null) {
            InputManager.getInstance().getCandidateContainer().setBackgroundDrawable(null);
            InputManager.getInstance().getCandidateContainer().setThemeEnabled(true);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        try {
            // Only loss of focus dismisses; any exception from the dismissal is caught and
            // dropped.
            if (!hasWindowFocus && suggestionView != null) {
                suggestionView.dismissPopup();
            }
        } catch (Exception e) {
        }
    }

    /**
     * A non-zero convenient color wins over the drawable, so a theme color of 0 counts as unset
     * and the drawable is used instead.
     */
    @Override
    public void onThemeChanged2(ThemeConfig theme) {
        if (theme != null) {
            candidateBackground = theme.getDrawable("candidate", "background");
            topContainer.setBackgroundDrawable(candidateBackground);
            int bg = theme.getColor("convenient", "background");

            if (bg != 0) {
                recyclerView.setBackgroundColor(bg);
            } else {
                background = theme.getDrawable("convenient", "background");
                recyclerView.setBackgroundDrawable(background);
            }
            deleteHelper.setColor(theme.getColor("convenient",
                    "delete_background"));
            ColorStateList candidates = theme.getColorStateList("candidate",
                    "suggestion_text_color");
            // Missing states fall back to color 0.
            int normal = candidates.getColorForState(new int[]{android.R.attr.state_enabled}, 0);
            int[] color = {candidates.getColorForState(new int[]{android.R.attr.state_selected},
                    0), normal};
            // Pressed comes first because ColorStateList takes the first matching state set, so a
            // pressed, enabled arrow gets the selected color and an unpressed one gets the normal
            // color.
            int[][] state =
                    {
                            {android.R.attr.state_pressed},
                            {android.R.attr.state_enabled},//可用,未被选择
                    };

            ColorStateList createCandidateSelector = new ColorStateList(state, color);
            Drawable raw = getContext().getResources().getDrawable(R.drawable.icon_arrow_up);
            TintedDrawable drawable = new TintedDrawable(raw,createCandidateSelector);
            arrowButton.setImageDrawable(drawable);
        }
    }

    /**
     * True while the bar has a parent.
     */
    public boolean isAttached() {
        return getParent() != null;
    }

    /**
     * Replaces the data and rebinds every row; the linked strip only gets the new list on the next
     * attach.
     */
    public void setSuggestions(SuggestedWords data) {
        adapter.setSuggestions(data);
        adapter.notifyDataSetChanged();
    }

    public void setCandidateListener(@NonNull CandidateActionListener listener) {
        adapter.setCandidateListener(listener);
    }

    /**
     * Must be set for the hide, restore and dismiss behaviour to reach the strip.
     */
    public void setSuggestionView(MainSuggestionView suggestionView) {
        this.suggestionView = suggestionView;
    }
}
