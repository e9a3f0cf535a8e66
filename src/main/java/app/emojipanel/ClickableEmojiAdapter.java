/*
 * Adds emoji skin selection on top of the base adapter. Each bind shows the skin replacement when
 * skins are available and the emoji has one, and tags the item with its position and original
 * text. Skinnable items get a corner triangle and a shared TouchHandler. In the handler, a press
 * held 300 ms fires a long click and a shorter press fires a normal click. A long click opens the
 * skin popup and blocks touches on the parent while the popup is open. On dismissal the item is
 * rebound and the parent unblocked.
 */
package app.emojipanel;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import app.dialog.DialogManager;
import app.emoji.filter.EmojiScene;
import app.ui.color.TintedDrawableLite;
import app.util2.ColorUtils;
import util.ColorStateUtils;

import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.facemoji.glframework.viewsystem.view.GLViewParent;
import com.baidu.simeji.SimejiIME;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.theme.ThemeConfig;
import com.baidu.simeji.theme.ThemeManager;
import com.facemoji.lite.indian.R;

import emoji.EmojiSkinConfig;
import emoji.EmojiSkinPopup;

public abstract class ClickableEmojiAdapter extends BaseEmojiAdapter {
    /**
     * Built lazily at the first skinnable bind while a theme exists, then reused for every later
     * item. It stays null if no theme is available.
     */
    private Drawable triangleIcon;
    // swallows all touches on the parent while the skin dialog is shown
    private GLView.OnTouchListener blockingTouchListener = new GLView.OnTouchListener() {
        @Override
        public boolean onTouch(GLView v, MotionEvent event) {
            return true;
        }
    };

    /**
     * A single handler instance serves every skinnable item, so it tracks only one pressed view at
     * a time.
     */
    private GLView.OnTouchListener pressListener = new TouchHandler();

    /**
     * Acts only on views tagged with an EmojiTag. It returns true in every case, so the long click
     * is always consumed.
     */
    private GLView.OnLongClickListener longClickListener = new GLView.OnLongClickListener() {
        @Override
        public boolean onLongClick(final GLView v) {
            final Object tag = v.getTag();
            if (tag instanceof EmojiTag) {
                // Touches are blocked before the popup is shown. Each path that cannot show it
                // unblocks right away, and the shown path unblocks in onDismiss.
                updateParentTouch(ClickableEmojiAdapter.this, v, false);
                StatisticManager2.onEvent(100457);
                Dialog dialog = new EmojiSkinPopup().showPopup(v.getContext(), v, ((EmojiTag) tag).emoji);
                Dialog finalDialog = dialog;
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Rebinding runs onBindViewHolder again, which re-reads the skin
                        // replacement for this emoji.
                        notifyItemChanged(((EmojiTag) tag).position);
                        updateParentTouch(ClickableEmojiAdapter.this, v, true);
                    }
                });
                SimejiIME ime = InputViewSwitcher.getInstance().getIme();
                if (ime != null)
                {
                    DialogManager dialogManager = ime.getStateHelper();
                    if (dialogManager != null)
                        dialogManager.showDialog(finalDialog);
                    else
                        updateParentTouch(ClickableEmojiAdapter.this, v, true);
                } else {
                    updateParentTouch(ClickableEmojiAdapter.this, v, true);
                }
            }
            return true;
        }
    };

    /**
     * Passing visible=false blocks touches on the view's parent; passing true restores them.
     */
    static void updateParentTouch(ClickableEmojiAdapter adapter, GLView v, boolean visible) {
        adapter.setParentTouchBlocked(v, visible);
    }

    /**
     * Does nothing when the parent is not a GLView. Blocking installs the swallow-all listener and
     * asks the grandparent not to intercept touch events; unblocking removes the listener and
     * lifts that request.
     */
    private void setParentTouchBlocked(GLView v, boolean visible) {
        GLViewParent parent = v.getParent();
        if (!(parent instanceof GLView)) {
            return;
        }
        if (!visible) {
            ((GLView) parent).setOnTouchListener(blockingTouchListener);
            GLViewParent grandParent = parent.getParent();
            if (grandParent != null) {
                grandParent.requestDisallowInterceptTouchEvent(true);
            }
        } else {
            ((GLView) parent).setOnTouchListener(null);
            GLViewParent grandParent = parent.getParent();
            if (grandParent != null) {
                grandParent.requestDisallowInterceptTouchEvent(false);
            }
        }
    }

    public ClickableEmojiAdapter(Context context, EmojiScene dataSource, GLView.OnClickListener clickListener) {
        super(context, dataSource, clickListener);
    }

    @Override
    public void onBindViewHolder(BaseGlEmojiHolder holder, int position) {
        String text = getItemText(position);
        boolean skinAvailable = EmojiSkinConfig.getInstance().isSkinAvailable();
        boolean hasKey = EmojiSkinConfig.getInstance().hasKey(text);
        // When skins are on and the emoji has a key, the replacement string is bound; otherwise
        // the original text is bound.
        holder.bind((skinAvailable && hasKey) ? EmojiSkinConfig.getInstance().getReplacement(text) : text);
        // This replaces the string tag set by bind, so the long-click handler gets the position
        // and the original, unreplaced emoji.
        holder.itemView.setTag(new EmojiTag(position, text));
        if (skinAvailable && hasKey) { // is skinable
            ThemeConfig theme = ThemeManager.getInstance().getTheme();
            if (triangleIcon == null && theme != null) {
                int tabIconColor = theme.getConfigColorStateList("convenient", "tab_icon_color").getDefaultColor();
                // Scales the existing alpha to 30%; for example, alpha 255 becomes (int)76.5 = 76.
                tabIconColor = ColorUtils.withAlpha(tabIconColor, (int) (Color.alpha(tabIconColor) * 0.3));
                ColorStateList colorStateList = ColorStateUtils.solidColorStateList(tabIconColor);
                Resources resources = this.context.getResources();
                triangleIcon = new TintedDrawableLite(resources.getDrawable(R.drawable.icn_more_triangle), colorStateList);
            }
            holder.cornerIcon.setVisibility(View.VISIBLE);
            holder.cornerIcon.setImageDrawable(triangleIcon);
            holder.itemView.setOnLongClickListener(longClickListener);
            holder.itemView.setOnTouchListener(pressListener);
        } else {
            // Clears the skin listeners, since a recycled holder may still have them from an
            // earlier skinnable item.
            holder.cornerIcon.setVisibility(View.GONE);
            holder.itemView.setOnLongClickListener(null);
            holder.itemView.setOnTouchListener(null);
        }
    }

    /**
     * Returns true for every event, so this listener alone turns presses into clicks. ACTION_DOWN
     * arms a 300 ms message. ACTION_UP before that message fires performs a click. If the message
     * fired first, the long click has already run, and ACTION_UP only releases. ACTION_CANCEL
     * releases, and other actions such as moves change nothing.
     */
    class TouchHandler implements GLView.OnTouchListener, DelayHandler.LongPressCallback {
        private boolean longPressed;
        private GLView pressedView;
        private DelayHandler delayHandler = new DelayHandler();

        public TouchHandler() {
            delayHandler.setCallback(this);
        }

        private void release() {
            delayHandler.cancelPending();
            pressedView = null;
        }

        private void armPress() {
            longPressed = false;
            delayHandler.postLongPress();
        }

        @Override
        public void onLongPress() {
            // Guards against a message that is delivered after the press was released.
            if (pressedView == null) {
                return;
            }
            pressedView.performLongClick();
            longPressed = true;
        }

        @Override
        public boolean onTouch(GLView v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    pressedView = v;
                    armPress();
                    break;

                case MotionEvent.ACTION_CANCEL:
                    release();
                    break;

                case MotionEvent.ACTION_UP:
                    if (!longPressed) {
                        longPressed = true;
                        v.performClick();
                    }
                    release();
                    break;
            }
            return true;
        }
    };

    /**
     * Built with the no-argument Handler constructor, so its messages run on the looper of the
     * thread that creates the adapter.
     */
    static class DelayHandler extends Handler {
        interface LongPressCallback {
            void onLongPress();
        }
        private LongPressCallback callback;

        public void setCallback(LongPressCallback callback) {
            this.callback = callback;
        }

        /**
         * Cancels first so that only one long-press message is ever pending; message 17 fires 300
         * ms later.
         */
        public void postLongPress() {
            cancelPending();
            sendEmptyMessageDelayed(17, 300);
        }

        public void cancelPending() {
            // A null token removes every pending message and callback of this handler.
            removeCallbacksAndMessages(null);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 17:
                    if (callback != null) {
                        callback.onLongPress();
                    }
            }
        }
    }
}
