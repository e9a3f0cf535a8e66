/*
 * Shows a search bar in a PopupWindow placed over the keyboard and routes the IME's typing into
 * its SybeZaEditText. The bar's view is inflated once, wired with cancel, clear, tap, focus and
 * length-limit listeners, and kept only through a weak reference, so obtainView rebuilds it after
 * it has been collected and reapplies theme colors on every call. show sizes and places the
 * window, then clears and focuses the field. Gaining focus while the GIF or emoticon view is
 * showing calls openGifPanel, which puts the IME into SybeZa search mode with an input connection
 * wrapping the field. dismiss closes the window and clears per-show state, and updatePosition
 * moves the window when its computed offset changes.
 */
package app.ui.color;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputConnection;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;

import util.ThemeViewUtils;
import util.ToastHelper;

import app.util2.DisplayUtils;

import com.baidu.facemoji.glframework.viewsystem.widget.GLImageView;
import com.baidu.simeji.App;
import com.baidu.simeji.SimejiIME;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.inputview.KeyboardSizeManager;
import com.baidu.simeji.inputview.KeyboardViewUtils;
import com.baidu.simeji.inputview.convenient.gif.SybeZaEditText;
import com.baidu.simeji.inputview.convenient.gif.TextViewInputConnection;
import com.baidu.simeji.theme.ThemeConfig;
import com.baidu.simeji.theme.ThemeManager;
import com.facemoji.lite.indian.R;

import java.lang.ref.WeakReference;

public class SybeZaPopup {
    /**
     * Static, so one flag serves all instances; here it is only read and written through isShown
     * and setShown.
     */
    private static boolean shown;
    /**
     * Public and static, shared by all instances; the cancel button resets it to 0.
     */
    public static int sessionCount = 0;
    private String searchText;
    /**
     * Armed by show and cleared by the first full-text toast, so the limit toast appears at most
     * once per show.
     */
    private boolean toastPending;
    /**
     * Background taken from the theme in obtainView; together with backgroundColor, it is passed
     * to showBackgroundForDuration in show and dismiss.
     */
    private Drawable backgroundDrawable;
    private SimejiIME ime;

    private PopupWindow popupWindow;
    /**
     * Weak, so the inflated bar can be collected; obtainView inflates a new one when get returns
     * null.
     */
    private WeakReference<View> viewRef;
    /**
     * Weak cache of the connection that openGifPanel hands to the IME, rebuilt around the search
     * field once it is cleared.
     */
    private WeakReference<InputConnection> connectionRef;
    /**
     * Set from the keyboard's bottom padding in show and reset to 0 by dismiss.
     */
    private int popupHeight;
    private View anchorView;

    private SybeZaEditText searchEditText;
    /**
     * Window coordinates of the search field; dispatchTouchEvent treats an x of 0 as not yet
     * measured.
     */
    private int[] location = new int[2];

    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // If focus is gained while the GIF or emoticon view is showing, search mode is opened.
            // In every other case, including focus loss or openGifPanel returning false,
            // enterSearchMode is called with a null connection and a null mode.
            boolean show = false;
            if (hasFocus && (InputViewSwitcher.getInstance().isShowing(InputViewSwitcher.VIEW_GIF) ||
                    InputViewSwitcher.getInstance().isShowing(InputViewSwitcher.VIEW_EMOTICON))) {
                show = openGifPanel();
            }
            if (!show) {
                if (ime != null) {
                    ime.enterSearchMode(null, null);
                }
            }
        }
    };

    private int popupWidth;
    private int backgroundColor;
    /**
     * Last y offset at which the window was shown or updated; updatePosition moves the window only
     * when a new offset differs.
     */
    private int yOffset;

    public SybeZaPopup(SimejiIME simejiIME, View anchor) {
        ime = simejiIME;
        anchorView = anchor;
        // From the VANILLA_ICE_CREAM API level on, landscape uses the keyboard's last width;
        // otherwise the popup spans the display's full pixel width.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM && DisplayUtils.isLandscape(App.requireInstance())) {
            popupWidth = KeyboardSizeManager.getLastKeyboardWidth(App.requireInstance());
        } else {
            popupWidth = simejiIME.getResources().getDisplayMetrics().widthPixels;
        }
    }


    @NonNull
    private View obtainView() {
        View result = null;
        if (viewRef != null) {
            result = viewRef.get();
        }
        if (result == null) {
            result = LayoutInflater.from(ime)
                    .inflate(R.layout.layout_candidate_gif_search, null, false);
            ImageView cancelIcon = (ImageView) result.findViewById(R.id.control_gif_search_cancel);
            cancelIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Records a statistic event, then sends the back code through the input
                    // settings as a key press followed by a release, before resetting sessionCount
                    // and closing the popup.
                    StatisticManager2.onEvent(100361);
                    ime.getInputSettings().onCodeInput(InputViewSwitcher.CODE_BACK, 0, 0, false);
                    ime.getInputSettings().onReleaseKey(InputViewSwitcher.CODE_BACK, false);
                    SybeZaPopup.sessionCount = 0;
                    dismiss();
                }
            });

            SybeZaEditText editText = (SybeZaEditText) result.findViewById(R.id.search);
            editText.setOnFocusChangeListener(focusListener);
            editText.setListener(new SybeZaEditText.DrawableClickListener() {
                @Override
                public void onDrawableClick() {
                    // Looks the field up again through viewRef, and does nothing if the view has
                    // been collected. Clearing returns the field to editing state, forgets
                    // searchText and reopens search mode.
                    if (viewRef != null) {
                        View v = viewRef.get();
                        if (v != null) {
                            SybeZaEditText edit = (SybeZaEditText) v.findViewById(R.id.search);
                            if (edit != null) {
                                edit.setText(null);
                                edit.setCursorVisible(true);
                                edit.setTextClickable(false);
                                searchText = null;
                                StatisticManager2.onEvent(100362);
                                openGifPanel();
                            }
                        }
                    }
                }

                @Override
                public void onTextClick() {
                    // Acts only in landscape. A clickable field is switched back to editing with
                    // its text kept and its clear control enabled; then search mode and the mask
                    // are shown, even if the field wasn't clickable.
                    Configuration configuration = App.requireInstance().getResources().getConfiguration();
                    if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        View view = null;
                        if (viewRef != null) {
                            view = viewRef.get();
                        }
                        if (view != null) {
                            SybeZaEditText edit = view.findViewById(R.id.search);
                            if (edit.isTextClickable()) {
                                edit.setText(edit.getText().toString());
                                edit.setTextClickable(false);
                                searchText = edit.getText().toString();
                                edit.setCursorVisible(true);
                                edit.setClearDisabled(false);
                            }
                        }
                        openGifPanel();
                        InputViewSwitcher.getInstance().showMask();
                    }
                }
            });
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Measures the text's length, leaving out a pair of surrounding quotes: a
                    // 52-character quoted string counts as 50 and is kept, while 51 unquoted
                    // characters are cut.
                    Editable editable = editText.getText();
                    String spString = editable.toString();
                    int len = editable.length();
                    // Surrounding quotes don't count toward the limit
                    if (spString.startsWith("\"") && spString.endsWith("\"")) {
                        len -= 2;
                    }
                    // Cutting calls setText, which runs this watcher again; the new text has at
                    // most 50 characters, so that second pass cuts nothing. A caret that was at 51
                    // ends at 50, the new end.
                    if (len > 50) {
                        showTextFullToast();
                        int selEndIndex = Selection.getSelectionEnd(editable);
                        String str = editable.toString();
                        //截取新字符串
                        String newStr = str.substring(0, 50);
                        editText.setText(newStr);
                        editable = editText.getText();

                        //新字符串的长度
                        int newLen = editable.length();
                        //旧光标位置超过字符串长度
                        if (selEndIndex > newLen) {
                            selEndIndex = editable.length();
                        }
                        //设置新光标所在的位置
                        Selection.setSelection(editable, selEndIndex);

                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            viewRef = new WeakReference<>(result);
        }

        ImageView cancelIcon = result.findViewById(R.id.control_gif_search_cancel);
        ThemeConfig theme = ThemeManager.getInstance().getTheme();
        if (theme != null) {
            // A nonzero theme color wins; the theme drawable is consulted only when that color is
            // 0.
            int backgroundColor = theme.getThemeColor("convenient", "background");
            if (backgroundColor != 0) {
                result.setBackgroundColor(backgroundColor);
                this.backgroundColor = backgroundColor;
            } else {
                Drawable background = theme.getThemeDrawable("convenient", "background");
                if (background != null) {
                    if (background instanceof BitmapDrawable) {
                        // Bitmap.getPixel throws IllegalArgumentException for coordinates outside
                        // the bitmap, which can happen when the intrinsic size differs from the
                        // bitmap's own size; the drawable itself then becomes the background.
                        try {
                            BitmapDrawable backgroundBitmapDrawable = (BitmapDrawable) background;
                            Bitmap bitmap = backgroundBitmapDrawable.getBitmap();
                            if (bitmap != null) {
                                // Use the color of the center pixel as a solid background
                                int pixel = bitmap.getPixel(background.getIntrinsicWidth() / 2, background.getIntrinsicHeight() / 2);
                                int color = Color.argb(Color.alpha(pixel), Color.red(pixel), Color.green(pixel), Color.blue(pixel));
                                result.setBackgroundColor(color);
                                this.backgroundColor = color;
                            }
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                            result.setBackgroundDrawable(background);
                            this.backgroundDrawable = background;
                        }
                    } else {
                        // Non-bitmap drawables are applied as they are.
                        result.setBackgroundDrawable(background);
                        this.backgroundDrawable = background;
                    }
                }
            }

            int deleteColor = theme.getThemeColor("convenient", "delete_color");
            // Tints the cancel icon with the theme's delete color through CompatColorFilterCache.
            cancelIcon.setColorFilter(CompatColorFilterCache.getColorFilter(deleteColor));
        }

        searchEditText = result.findViewById(R.id.search);
        // The caret goes to the start and is made visible, and the field's window position is
        // refreshed for dispatchTouchEvent.
        searchEditText.setSelection(0);
        searchEditText.setCursorVisible(true);
        searchEditText.getLocationInWindow(location);
        return result;
    }

    public static boolean isShown() {
        return shown;
    }

    public static void setShown(boolean shown) {
        SybeZaPopup.shown = shown;
    }

    private void showTextFullToast() {
        if (toastPending) {
            toastPending = false;
            ToastHelper.getInstance().showResource(R.string.gif_searc_textfull_tost);
        }
    }

    private boolean openGifPanel() {
        // The connection is reused while the weak reference still holds one; otherwise a new
        // TextViewInputConnection is built around the current search field.
        View view = obtainView();
        if (view == null) {
            return false;
        }
        InputConnection ic = null;
        if (connectionRef != null) {
            ic = connectionRef.get();
        }
        if (ic == null) {
            SybeZaEditText editText = (SybeZaEditText) view.findViewById(R.id.search);
            ic = new TextViewInputConnection(editText);
            connectionRef = new WeakReference<>(ic);
        }
        SimejiIME simejiIME = ime;
        if (simejiIME != null) {
            // Enters SybeZa search mode with that connection, then sends code -25 through the
            // input settings as a press and a release.
            simejiIME.enterSearchMode(ic, SimejiIME.SearchMode.SybeZa);
            simejiIME.getInputSettings().onCodeInput(-25, 0, 0, false);
            simejiIME.getInputSettings().onReleaseKey(-25, false);
        }
        return true;
    }

    public void dismiss() {
        // Outside landscape, the popup compat view gets the popup's area, color and drawable with
        // a duration argument of 150 before the window closes.
        if(!DisplayUtils.isLandscape(App.requireInstance())) {
            GLImageView view = InputViewSwitcher.getInstance().getPopupCompatView();
            KeyboardViewUtils.showBackgroundForDuration(view, 0, yOffset, -1, popupHeight, backgroundColor, backgroundDrawable, 150);
        }
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
                // Preview mode is switched off only when a showing window was dismissed, pairing
                // with setPreviewMode(true) in show.
                KeyboardViewUtils.setPreviewMode(false);
            }
            // Dropping the window makes the next show build a new one with the width and height
            // current at that time.
            popupWindow = null;
        }
        popupHeight = 0;
        // With the field cleared, dispatchTouchEvent ignores events until obtainView runs again.
        searchEditText = null;
    }

    public int getPopupHeight() {
        // Reports 0 when the bar has been collected or isn't VISIBLE, whatever height show stored.
        if (viewRef == null || viewRef.get() == null || viewRef.get().getVisibility() != View.VISIBLE) {
            return 0;
        }
        return popupHeight;
    }

    public View getView() {
        return (viewRef != null) ? viewRef.get() : null;
    }

    public void dispatchTouchEvent(MotionEvent event) {
        // Forwards a touch delivered elsewhere to the bar. Any event left of the field's x,
        // whatever its action, clicks the cancel button. Other events are shifted in place into
        // the field's coordinates: a touch at x 300 on a field at x 120 arrives at x 180.
        if (event == null || searchEditText == null) return;
        if (location[0] == 0) {
            searchEditText.getLocationInWindow(location);
        }
        // Touches left of the search field go to the cancel button
        if (event.getX() < location[0]) {
            View canelView = getView();
            canelView.findViewById(R.id.control_gif_search_cancel).performClick();
        } else {
            searchEditText.getLocationInWindow(location);
            event.offsetLocation(-location[0], 0);
            searchEditText.onTouchEvent(event);
        }
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public void show() {
        // The height is read before the anchor check, so it is updated even when showing is
        // skipped because the anchor isn't attached to a window.
        popupHeight = KeyboardSizeManager.getBottomPadding(ime);
        if (anchorView == null || anchorView.getWindowToken() == null) {
            return;
        }
        toastPending = true;
        View view = obtainView();

        // The window is built once with the current width and height, and later calls reuse it
        // until dismiss drops it.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(view, popupWidth, popupHeight);
            popupWindow.setAnimationStyle(R.style.StyleDelayEmptyPopupWindow);
            ThemeViewUtils.setWindowLayoutType(popupWindow, 1001);
        }

        if (!popupWindow.isShowing()) {
            // Portrait places the window at the anchor's height minus the full keyboard height,
            // e.g. 2000 - 800 = 1200; landscape uses the IME view height minus the keyboard height
            // and the bottom inset.
            if (ime.getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_PORTRAIT) {
                int kbHeightWithSugar = KeyboardSizeManager.getTotalKeyboardHeight(ime);
                yOffset = anchorView.getHeight() - kbHeightWithSugar;

            } else {
                yOffset = ime.getViewHeight() - KeyboardSizeManager.getTotalKeyboardHeight(ime) - ime.getBottomInset();
            }

            // From API level M on, the window type is set to TYPE_APPLICATION_ATTACHED_DIALOG just
            // before showing.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                popupWindow.setWindowLayoutType(WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG);
            }

            popupWindow.showAtLocation(anchorView, Gravity.TOP, 0, yOffset);
            // Preview mode is turned on, and the popup compat view's background is shown with a
            // duration argument of 100 in landscape or 300 otherwise.
            KeyboardViewUtils.setPreviewMode(true);
            GLImageView popupView = InputViewSwitcher.getInstance().getPopupCompatView();
            KeyboardViewUtils.showBackgroundForDuration(popupView, 0, yOffset, -1, popupHeight, backgroundColor, backgroundDrawable, DisplayUtils.isLandscape(ime) ? 100 : 300);
        }

        // Runs on every show, even when the window was already showing: the field is re-themed,
        // emptied and focused. Newly gaining focus triggers focusListener, which opens search mode
        // when the GIF or emoticon view is showing.
        SybeZaEditText editText = (SybeZaEditText) view.findViewById(R.id.search);
        if (editText != null) {
            editText.onThemeChanged2(ThemeManager.getInstance().getTheme());
            editText.setText(null);
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();
        }
    }

    public void updatePosition() {
        if (popupWindow != null && anchorView != null && anchorView.getWindowToken() != null) {
            // Always uses the landscape formula from show, e.g. 2400 - 900 - 100 = 1400, and
            // updates only when that differs from the stored offset; after the move, the mask is
            // hidden and then shown again.
            int yOffset = ime.getViewHeight() - KeyboardSizeManager.getTotalKeyboardHeight(ime) - ime.getBottomInset();
            if (yOffset != this.yOffset) {
                this.yOffset = yOffset;
                popupWindow.update(0, yOffset, popupWidth, popupHeight);
                InputViewSwitcher.getInstance().hideMask();
                InputViewSwitcher.getInstance().showMask();
            }
        }
    }
}
