/*
 * Collects dialog settings through chained setters, and create() turns them into a Dialog.
 * create() picks one body: a custom view, a list backed by an adapter, or the default layout. A
 * custom view returns at once, so width, title, message and buttons are applied only to the list
 * and default bodies. Each button gets a DismissClickListener, which closes the dialog before
 * calling the caller's listener. When listScrollable is set, a scroll listener shows or hides the
 * divider lines at the top and bottom of the list.
 */
package com.baidu.simeji.components;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facemoji.lite.indian.R;

public class DialogBuilder {
    private Context context;
    private View customView;
    private BaseAdapter adapter;
    private CharSequence message;
    private CharSequence title;
    private CharSequence middleText;
    private CharSequence negativeText;
    private CharSequence positiveText;
    private AdapterView.OnItemClickListener itemClickListener;
    private View.OnClickListener positiveListener;
    private View.OnClickListener middleListener;
    private View.OnClickListener negativeListener;
    /**
     * When true, the whole button row is hidden, but the positive button is still configured.
     */
    private boolean buttonsHidden;
    /**
     * Applied to the title only when a title is set. NO_GRAVITY leaves the alignment at its plain
     * default.
     */
    private int titleGravity = Gravity.NO_GRAVITY;
    /**
     * Both colours stay null unless assigned, and create() applies a colour only when it is
     * non-null.
     */
    private Integer positiveTextColor;
    private Integer cancelTextColor;
    /**
     * A value of 0 keeps the selector from the dialog_list layout.
     */
    private int listSelector;
    private boolean listScrollable;
    /**
     * Checked in the anonymous Dialog's onWindowFocusChanged, so it takes effect for every focus
     * change after create().
     */
    private boolean dismissOnFocusLost;
    /**
     * Written by create() when the list is taller than its maximum height, and then read by the
     * scroll listener.
     */
    private boolean bottomLineVisible;
    /**
     * Only a positive size overrides the message text size, so 0 keeps the layout's size.
     */
    private int messageTextSize;

    /**
     * @param dismissOnFocusLost 失去焦点时是否关闭Dialog
     */
    public DialogBuilder setDismissOnFocusLost(boolean dismissOnFocusLost) {
        this.dismissOnFocusLost = dismissOnFocusLost;
        return this;
    }

    public DialogBuilder(Context context) {
        this.context = context;
    }

    public DialogBuilder setListScrollable(boolean listScrollable) {
        this.listScrollable = listScrollable;
        return this;
    }

    public Dialog create() {
        // The dialog is final so that the scroll listener and the button listeners created below
        // can refer to it.
        final Dialog dialog = new Dialog(context, R.style.NoTitleDialog) {
            @Override
            public void onWindowFocusChanged(boolean hasFocus) {
                if (!hasFocus && dismissOnFocusLost) {
                    dismiss();
                }
            }
        };
        // A custom view replaces all other content, and returning here skips the width, title,
        // message and button setup.
        if (null != customView) {
            dialog.setContentView(customView);
            return dialog;
        }

        // The list body is chosen only when no custom view is set. Without an adapter, the default
        // layout is used instead.
        if (null != adapter) {
            dialog.setContentView(R.layout.dialog_list);
            ListView lv = (ListView) dialog.findViewById(R.id.dialog_list);
            if (listSelector != 0) {
                lv.setSelector(listSelector);
            }
            lv.setAdapter(adapter);
            lv.setOnItemClickListener(itemClickListener);

            if (listScrollable) {
                int listItemHeight =
                        context.getResources().getDimensionPixelSize(R.dimen.dialog_list_item_height);
                int listMaxHeight =
                        context.getResources().getDimensionPixelSize(R.dimen.dialog_list_max_height);
                // Divider lines are needed only when the items cannot all fit. For example, 10
                // items of 48px make 480px, which is more than a 400px maximum, so the bottom line
                // is shown.
                if (adapter.getCount() * listItemHeight > listMaxHeight) {
                    dialog.findViewById(R.id.line_bottom).setVisibility(View.VISIBLE);
                    bottomLineVisible = true;
                }
                // The scroll listener is attached even when the list fits. In that case
                // bottomLineVisible stays false, and the first onScroll hides both lines.
                lv.setOnScrollListener(new AbsListView.OnScrollListener() {

                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                    }

                    @Override
                    public void onScroll(AbsListView listView, int firstVisibleItem,
                            int visibleItemCount, int totalItemCount) {
                        if (!bottomLineVisible) {
                            dialog.findViewById(R.id.line_bottom).setVisibility(View.GONE);
                            dialog.findViewById(R.id.line)
                                    .setVisibility(View.GONE);
                        } else {
                            // INVISIBLE keeps the space of a line while hiding it, so toggling a
                            // line at the ends of the list does not shift the layout.
                            dialog.findViewById(R.id.line_bottom)
                                    .setVisibility(isListAtBottom(listView) ? View.INVISIBLE : View.VISIBLE);
                            dialog.findViewById(R.id.line)
                                    .setVisibility(isListAtTop(listView) ? View.INVISIBLE : View.VISIBLE);
                        }
                    }

                    /**
                     * @param listView 是否滚动到底部
                     * @return true，滚动到底部
                     */
                    private boolean isListAtBottom(AbsListView listView) {
                        // The list counts as at the bottom only if the last item is visible and
                        // its view ends within the list's height.
                        if (listView.getLastVisiblePosition() == listView.getCount() - 1) {
                            View lastView =
                                    listView.getChildAt(listView.getLastVisiblePosition() - listView.getFirstVisiblePosition());
                            if (listView.getHeight() < lastView.getBottom()) {
                                return false;
                            }
                        } else {
                            return false;
                        }
                        return true;
                    }

                    /**
                     * @param listView 是否滚动到顶部
                     * @return true，滚动到顶部
                     */
                    private boolean isListAtTop(AbsListView listView) {
                        // The list is at the top only if item 0 is visible and its view starts
                        // exactly at the list's top edge. A missing child counts as not at the
                        // top.
                        if (listView.getFirstVisiblePosition() == 0) {
                            View firstView = listView.getChildAt(0);
                            return firstView != null && firstView.getTop() == 0;
                        }
                        return false;
                    }
                });
            }
        } else {
            dialog.setContentView(R.layout.dialog_default);
        }
        Resources res = context.getResources();
        // The width is the screen width minus a margin on each side, capped at a maximum width.
        // For example, a 1080px screen with a 24px margin gives 1032px, and a 900px cap then gives
        // 900px.
        int maxWidth = Math.min(
                res.getDisplayMetrics().widthPixels - res.getDimensionPixelOffset(R.dimen.dialog_default_margin) * 2,
                res.getDimensionPixelOffset(R.dimen.dialog_max_width));
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = maxWidth;
        dialog.getWindow().setAttributes(params);

        // The title and message views stay as the layout defines them unless text is set. Setting
        // text also makes the view visible.
        if (null != title) {
            TextView tv = (TextView) dialog.findViewById(android.R.id.title);
            tv.setText(title);
            tv.setGravity(titleGravity);
            tv.setVisibility(View.VISIBLE);
        }

        if (null != message) {
            TextView tv = (TextView) dialog.findViewById(android.R.id.message);
            tv.setText(message);
            tv.setVisibility(View.VISIBLE);
            if (messageTextSize > 0) {
                tv.setTextSize(messageTextSize);
            }
        }

        // The positive button is shown when either its text or its listener is set. With only a
        // listener, it keeps the text from the layout.
        if (null != positiveText || null != positiveListener) {
            TextView tv = (TextView) dialog.findViewById(R.id.dialog_ok);
            if (positiveText != null) tv.setText(positiveText);
            tv.setOnClickListener(new DismissClickListener(positiveListener, dialog));
            tv.setVisibility(View.VISIBLE);
        }
        // The positive button was already configured above, so hiding the row leaves its listener
        // attached while the other buttons are skipped.
        if (buttonsHidden) {
            dialog.findViewById(R.id.dialog_buttons).setVisibility(View.GONE);
        } else {
            if (positiveTextColor != null) {
                TextView okView = (TextView) dialog.findViewById(R.id.dialog_ok);
                if (positiveTextColor != null) {
                    okView.setTextColor(positiveTextColor);
                }
            }

            if (cancelTextColor != null) {
                TextView cancelView = (TextView) dialog.findViewById(R.id.dialog_cancel);
                if (cancelTextColor != null) {
                    cancelView.setTextColor(cancelTextColor);
                }
            }

            // The middle button appears only when a listener is set. Its text is whatever
            // setMiddleTextResId stored, and it may be null.
            if (null != middleListener) {
                TextView ntv = (TextView) dialog.findViewById(R.id.dialog_middle);
                ntv.setText(middleText);
                ntv.setOnClickListener(new DismissClickListener(middleListener, dialog));
                ntv.setVisibility(View.VISIBLE);
            }

            if (null != negativeText || null != negativeListener) {
                TextView ntv = (TextView) dialog.findViewById(R.id.dialog_cancel);
                if (negativeText != null) ntv.setText(negativeText);
                ntv.setOnClickListener(new DismissClickListener(negativeListener, dialog));
                ntv.setVisibility(View.VISIBLE);
            }
        }
        return dialog;
    }

    /**
     * Wraps a button's listener so that a click first closes the dialog and then runs the
     * listener. Either of them may be null.
     */
    public class DismissClickListener implements View.OnClickListener {
        private final View.OnClickListener listener;
        private final Dialog dialog;

        public DismissClickListener(View.OnClickListener listener, Dialog dialog) {
            this.listener = listener;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            if (dialog != null) dialog.dismiss();
            if (listener != null) listener.onClick(v);
        }
    }

    public DialogBuilder setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        return this;
    }

    public DialogBuilder setCustomView(View customView) {
        this.customView = customView;
        return this;
    }

    public DialogBuilder setListSelector(int listSelector) {
        this.listSelector = listSelector;
        return this;
    }

    /**
     * The resource-id setters resolve the string right away through the builder's context.
     */
    public DialogBuilder setMessageResId(int id) {
        return setMessage(context.getResources().getString(id));
    }

    public DialogBuilder setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    public DialogBuilder setMiddleTextResId(int id) {
        this.middleText = context.getResources().getString(id);
        return this;
    }

    public DialogBuilder setNegativeTextResId(int id) {
        return setNegativeText(context.getResources().getString(id));
    }

    public DialogBuilder setNegativeText(CharSequence negativeText) {
        this.negativeText = negativeText;
        return this;
    }

    public DialogBuilder setButtonsHidden(boolean buttonsHidden) {
        this.buttonsHidden = buttonsHidden;
        return this;
    }

    public DialogBuilder setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        return this;
    }

    public DialogBuilder setMiddleListener(View.OnClickListener middleListener) {
        this.middleListener = middleListener;
        return this;
    }

    public DialogBuilder setNegativeListener(View.OnClickListener negativeListener) {
        this.negativeListener = negativeListener;
        return this;
    }

    public DialogBuilder setPositiveListener(View.OnClickListener positiveListener) {
        this.positiveListener = positiveListener;
        return this;
    }

    public DialogBuilder setPositiveTextResId(int id) {
        return setPositiveText(context.getResources().getString(id));
    }

    public DialogBuilder setPositiveText(CharSequence positiveText) {
        this.positiveText = positiveText;
        return this;
    }

    public DialogBuilder setTitleResId(int id) {
        return setTitle(context.getResources().getString(id));
    }

    public DialogBuilder setTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    public DialogBuilder setTitleWithGravity(CharSequence title, int gravity) {
        this.title = title;
        this.titleGravity = gravity;
        return this;
    }
}
