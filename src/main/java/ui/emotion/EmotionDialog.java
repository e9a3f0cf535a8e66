/*
 * Dialog anchored to the bottom of the screen that lists emoticon suggestions over the keyboard.
 * It is sized to the keyboard and styled from the current ThemeConfig. init inflates the layout
 * and wires a RecyclerView with EmotionSuggestionAdapter and a divider decoration. show scrolls to
 * the top and recomputes the window attributes from KeyboardSizeManager before displaying. While
 * attached, the dialog listens for theme changes and hides anchorView. On detach it shows the
 * anchor again and resets the keyboard container and candidate backgrounds when theme drawables
 * were stored. Losing window focus dismisses the dialog, as does a click anywhere except the top
 * strip.
 */
package ui.emotion;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.inputview.KeyboardContainer;
import com.baidu.simeji.inputview.KeyboardSizeManager;
import com.baidu.simeji.theme.ThemeConfig;
import com.baidu.simeji.theme.ThemeManager;
import com.facemoji.lite.indian.R;

import app.ui.color.DividerDecoration;
import app.ui.color.TintedDrawable;

import java.util.List;

import app.keyboard.action.CandidateActionListener;

public class EmotionDialog extends Dialog implements ThemeManager.ThemeChangeListener, View.OnClickListener {

  private EmotionSuggestionAdapter adapter;
  private RecyclerView recyclerView;
  private ImageView emotionButton;
  private DividerDecoration deleteDecoration;
  private View topContainer;
  private Drawable candidateBackground;
  private Drawable convenientBackground;
  private View contentView;
  private View anchorView;

  public EmotionDialog(@NonNull Context context, View anchorView) {
    super(context, R.style.dialogNoTitle);
    this.anchorView = anchorView;
    init(context);
  }

  private void init(Context context) {
    contentView = LayoutInflater.from(context).inflate(R.layout.dialog_emotion_list, null);
    contentView.setOnClickListener(this);
    setContentView(contentView);
    setCanceledOnTouchOutside(true);
    recyclerView = (RecyclerView) findViewById(R.id.recycler);
    recyclerView.setLayoutManager(new LinearLayoutManager(context));
    adapter = new EmotionSuggestionAdapter(context);
    recyclerView.setAdapter(adapter);
    deleteDecoration = new DividerDecoration();
    recyclerView.addItemDecoration(deleteDecoration);
    recyclerView.setPadding(0, 0, 0, 0);
    // This grey is the default background until onThemeChanged2 applies the theme's convenient
    // background.
    recyclerView.setBackgroundColor(Color.parseColor("#eeeeee"));

    emotionButton = (ImageView) findViewById(R.id.emotion_button);
    emotionButton.setOnClickListener(this);

    topContainer = findViewById(R.id.top_container);
    // The top strip is as wide as the keyboard and as tall as its bottom padding. updateWindow
    // sets the same sizes again on every show.
    LinearLayout.LayoutParams topContainerParams = new LinearLayout.LayoutParams(KeyboardSizeManager.getLastKeyboardWidth(context), KeyboardSizeManager.getBottomPadding(context));
    topContainer.setLayoutParams(topContainerParams);
    topContainer.setOnClickListener(this);
  }

  private void updateWindow() {
    Window window = getWindow();
    if (window == null) {
      return;
    }
    window.setWindowAnimations(0);
    GLView glView = InputViewSwitcher.getInstance().getMainKeyboardView();
    WindowManager.LayoutParams layoutParams = window.getAttributes();
    // The window uses the keyboard view's window token, which TYPE_APPLICATION_ATTACHED_DIALOG
    // needs to attach to a parent window.
    layoutParams.token = glView.getWindowToken();
    layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
    layoutParams.gravity = Gravity.BOTTOM;
    // The flags are assigned rather than OR-ed in, so they replace every flag the dialog window
    // had. NOT_FOCUSABLE keeps key focus away from this window.
    layoutParams.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
    layoutParams.width = KeyboardSizeManager.getLastKeyboardWidth(getContext());
    // The height covers the input area plus the bottom padding. For example, 600 + 120 gives a 720
    // px window, and the top strip below takes the 120.
    layoutParams.height = KeyboardSizeManager.getSizedInputHeight(getContext()) + KeyboardSizeManager.getBottomPadding(getContext());
    window.setAttributes(layoutParams);
    ViewGroup.LayoutParams contentParams = contentView.getLayoutParams();
    contentParams.height = layoutParams.height;
    contentParams.width = layoutParams.width;

    ViewGroup.LayoutParams topParams = topContainer.getLayoutParams();
    topParams.height = KeyboardSizeManager.getBottomPadding(getContext());
    topParams.width = layoutParams.width;
  }

  public void setEmotions(List<String> data) {
    // setData only swaps the list reference, so the adapter must be told to rebind its rows.
    adapter.setData(data);
    adapter.notifyDataSetChanged();
  }

  public void setListener(@NonNull CandidateActionListener listener) {
    adapter.setListener(listener);
  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
    ThemeManager.getInstance().addListener(this, true);
    if (anchorView != null) {
      // The anchor stays hidden while the dialog covers it; onDetachedFromWindow makes it visible
      // again.
      anchorView.setVisibility(View.INVISIBLE);
    }
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    // The emotion button logs an event and then falls through to dismiss. The top strip returns
    // without dismissing. Any other source, such as the content background, dismisses.
    if (id == R.id.emotion_button) {
      StatisticManager2.onEvent(100394);
    } else if (id == R.id.top_container) {
      return;
    }
    if (isShowing()) {
      dismiss();
    }
  }

  @Override
  public void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    ThemeManager.getInstance().removeListener(this);
    if (anchorView != null) {
      anchorView.setVisibility(View.VISIBLE);
    }
    // These resets act on the keyboard container and candidate controller. They run only if
    // onThemeChanged2 stored the matching drawable.
    if (convenientBackground != null) {
      KeyboardContainer keyboardContainer = InputViewSwitcher.getInstance().getKeyboardContainer();
      if (keyboardContainer != null) {
        keyboardContainer.setBackgroundDrawable(null);
        keyboardContainer.setDrawBackground(true);
      }
    }
    if (candidateBackground != null) {
      InputViewSwitcher.getInstance().getCandidateController().setCandidateBackground(null);
      InputViewSwitcher.getInstance().getCandidateController().setCandidateInteractive(true);
    }
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    if (!hasFocus) {
      // Any exception thrown while dismissing on focus loss is ignored.
      try {
        if (isShowing()) {
          dismiss();
        }
      } catch (Exception e) {
        //ignore
      }
    }
  }

  @Override
  public void show() {
    recyclerView.scrollToPosition(0);
    // Window sizes are recomputed on every show, so a keyboard resize since the last show is
    // applied.
    updateWindow();
    super.show();
  }

  @Override
  public void onThemeChanged2(ThemeConfig themeConfig) {
    if (themeConfig != null) {
      candidateBackground = themeConfig.getDrawable("candidate", "background");
      topContainer.setBackgroundDrawable(candidateBackground);
      int color = themeConfig.getColor("convenient", "background");
      // A color of 0 is treated as no color, so a fully transparent value also takes the drawable
      // branch, and only that branch stores convenientBackground.
      if (color != 0) {
        recyclerView.setBackgroundColor(color);
      } else {
        convenientBackground = themeConfig.getDrawable("convenient", "background");
        recyclerView.setBackgroundDrawable(convenientBackground);
      }

      deleteDecoration.setColor(themeConfig.getColor("convenient", "delete_background"));

      ColorStateList colorStateList = themeConfig.getColorStateList("candidate", "suggestion_text_color");
      int normalColor = colorStateList.getColorForState(new int[]{android.R.attr.state_enabled}, 0);
      int selectedColor = colorStateList.getColorForState(new int[]{android.R.attr.state_selected}, 0);
      int[] colors = {selectedColor, normalColor};
      // ColorStateList takes the first matching state set, so pressed is listed first. The arrow
      // uses the selected text color when pressed and the enabled color otherwise.
      int[][] states = {new int[]{android.R.attr.state_pressed}, new int[]{android.R.attr.state_enabled}};
      ColorStateList filterColorList = new ColorStateList(states, colors);
      Drawable drawable = getContext().getResources().getDrawable(R.drawable.icon_arrow_up);
      Drawable tintDrawable = new TintedDrawable(drawable, filterColorList);
      emotionButton.setImageDrawable(tintDrawable);
    }
  }
}
