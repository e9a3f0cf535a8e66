/*
 * Shows a list of clipboard strings in a GL recycler view, or a single empty-state row when the
 * list is empty. setItems stores the list and refreshes, getItemCount and getItemViewType choose
 * between the two row kinds, onCreateViewHolder inflates the matching layout and onBindViewHolder
 * fills it. Colors, the delete-icon tint and both listeners sit in fields that are read at bind
 * time or at tap time, so they must be set before binding or followed by a refresh for rows to
 * pick them up.
 */
package app.clipboard2;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.TextUtils;

import com.baidu.facemoji.glframework.viewsystem.v7.widget.GLRecyclerView;
import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.facemoji.glframework.viewsystem.view.GLViewGroup;
import com.baidu.facemoji.glframework.viewsystem.view.LayoutInflater;
import com.baidu.facemoji.glframework.viewsystem.widget.GLImageButton;
import com.baidu.facemoji.glframework.viewsystem.widget.GLLinearLayout;
import com.baidu.facemoji.glframework.viewsystem.widget.GLTextView;
import com.facemoji.lite.indian.R;

import app.emoji.filter.EmojiScene;
import app.ui.color.ItemBinder;
import app.ui.color.HolderCallback;
import app.ui.color.TintedDrawableLite;

import emoji.EmojiConvenient;
import emoji.EmojiSpans;

import java.util.ArrayList;
import java.util.List;

public class ClipboardAdapter extends GLRecyclerView.Adapter<GLRecyclerView.ViewHolder> {

    /**
     * View-type codes: getItemViewType returns only these two, and onCreateViewHolder picks a
     * layout by them.
     */
    private final int ITEM_EMPTY_VIEW = 1;
    private final int ITEM_ITEM_VIEW = 2;

    /**
     * Never null after construction, because setItems swaps null for an empty list; the given list
     * is kept by reference, so later changes to it show only after a refresh.
     */
    private List<String> items;
    private Context context;
    private LayoutInflater inflater;
    private int textColor;
    private int backgroundColor;
    /**
     * Loaded once in the constructor and used on every bind to turn emoji in a row's text into
     * spans.
     */
    private EmojiScene spanProvider;

    private ColorStateList deleteTint;
    private HolderCallback itemClickListener;
    private ItemBinder deleteListener;

    public ClipboardAdapter(Context context, List<String> itemList) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.spanProvider = EmojiConvenient.getInstance().loadAndGetProvider(this.context);
        this.setItems(itemList);
    }


    public String getItem(int index){
        return items.get(index);
    }

    public void setDeleteTint(ColorStateList tint) {
        this.deleteTint = tint;
    }

    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
    }

    public void setDeleteListener(ItemBinder listener) {
        this.deleteListener = listener;
    }

    public void setItemClickListener(HolderCallback listener) {
        this.itemClickListener = listener;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setItems(List<String> items) {
        if (items == null) {
            this.items = new ArrayList<>();
        } else {
            this.items = items;
        }
        // Rebinds every row, including a switch to or from the empty row.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Reports one row for an empty list so the empty-state view appears: 0 items gives count
        // 1, 3 items gives count 3.
        return items.size() > 0 ? items.size() : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With an empty list the only position, 0, is the empty row; otherwise every position is a
        // clipboard item.
        if (items.size() == 0) {
            return ITEM_EMPTY_VIEW;
        }
        return ITEM_ITEM_VIEW;
    }

    @Override
    public void onBindViewHolder(GLRecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof ClipboardViewHolder) {
            String item = items.get(position);
            CharSequence text = item;
            // Texts longer than 100 chars are cut before span conversion, so a 250-char clip shows
            // only chars 0 to 99.
            if (item.length() > 100) {
                item = item.substring(0, 100);
                text = item;
            }

            // When span conversion yields null, the plain, possibly cut, string is shown instead.
            Spannable spannable = EmojiSpans.toSpannable(spanProvider, item);
            if (spannable != null) {
                text = spannable;
            }

            GLTextView textView = ClipboardViewHolder.getTextView((ClipboardViewHolder) viewHolder);
            if (!TextUtils.isEmpty(text)){
                textView.setText(text);
            }
            // Zero stands for no color set, so a color value of 0 is never applied, here or for
            // the background and empty row.
            if (textColor != 0) {
                textView.setTextColor(textColor);
            }

            GLView decorationLayout = ClipboardViewHolder.getDecorationLayout((ClipboardViewHolder) viewHolder);
            if (backgroundColor != 0) {
                decorationLayout.setBackgroundColor(backgroundColor);
            }

            GLImageButton deleteButton = ClipboardViewHolder.getDeleteButton((ClipboardViewHolder) viewHolder);
            // Without a tint the layout's own icon stays; with one, a new tinted drawable is built
            // on each bind.
            if (deleteTint != null) {
                Drawable drawable = context.getResources().getDrawable(R.drawable.ic_clip_delete);
                deleteButton.setImageDrawable(new TintedDrawableLite(drawable, deleteTint));
            }

            // A tap on the delete button passes the holder to the HolderCallback's
            // onHolderAttached; the listener is read at tap time, so one set after binding still
            // applies.
            deleteButton.setOnClickListener(new GLView.OnClickListener() {
                @Override
                public void onClick(GLView v) {
                    if (getItemClickListener(ClipboardAdapter.this) != null) {
                        getItemClickListener(ClipboardAdapter.this).onHolderAttached(viewHolder);
                    }
                }
            });
        } else {
            // Empty row: only the text color is bound.
            if (textColor != 0) {
                GLTextView emptyView = EmptyViewHolder.getEmptyView((EmptyViewHolder) viewHolder);
                emptyView.setTextColor(textColor);
            }
        }
    }

    @Override
    public GLRecyclerView.ViewHolder onCreateViewHolder(GLViewGroup viewGroup, int viewType) {
        // getItemViewType yields only the two codes, so one branch always fills the holder.
        GLRecyclerView.ViewHolder viewHolder = null;
        if (viewType == ITEM_EMPTY_VIEW) {
            GLView itemView = inflater.inflate(R.layout.item_empty, viewGroup, false);
            viewHolder = new EmptyViewHolder(itemView);
        } else if (viewType == ITEM_ITEM_VIEW) {
            GLView itemView = inflater.inflate(R.layout.item_clipboard, viewGroup, false);
            viewHolder = new ClipboardViewHolder(itemView);
        }
        return viewHolder;
    }

    static ItemBinder getDeleteListener(ClipboardAdapter adapter) {
        return adapter.deleteListener;
    }

    static HolderCallback getItemClickListener(ClipboardAdapter adapter) {
        return adapter.itemClickListener;
    }

    private class EmptyViewHolder extends GLRecyclerView.ViewHolder {

        private GLTextView emptyView;

        public EmptyViewHolder(GLView itemView) {
            super(itemView);
            emptyView = ((GLTextView) itemView.findViewById(R.id.empty_view));
        }

        static GLTextView getEmptyView(EmptyViewHolder viewHolder) {
            return viewHolder.emptyView;
        }
    }

    /**
     * Clipboard row holder; it registers itself as the click listener of the whole row view in its
     * constructor.
     */
    private class ClipboardViewHolder extends GLRecyclerView.ViewHolder implements GLView.OnClickListener {

        private GLTextView textView;
        private GLImageButton deleteButton;
        private GLLinearLayout decorationLayout;

        public ClipboardViewHolder(GLView itemView) {
            super(itemView);
            textView = (GLTextView) itemView.findViewById(R.id.text_view);
            deleteButton = (GLImageButton) itemView.findViewById(R.id.delete_image_btn);
            decorationLayout = (GLLinearLayout) itemView.findViewById(R.id.item_decoration);
            itemView.setOnClickListener(this);
        }

        static GLImageButton getDeleteButton(ClipboardViewHolder viewHolder) {
            return viewHolder.deleteButton;
        }

        static GLLinearLayout getDecorationLayout(ClipboardViewHolder viewHolder) {
            return viewHolder.decorationLayout;
        }

        static GLTextView getTextView(ClipboardViewHolder viewHolder) {
            return viewHolder.textView;
        }

        /**
         * A row tap sends the clicked view and the holder's current adapter position to the
         * ItemBinder's bindItem.
         */
        @Override
        public void onClick(GLView v) {
            if (getDeleteListener(ClipboardAdapter.this) != null) {
                int position = getAdapterPosition();
                // -1: holder is no longer bound to a position
                if (position == -1) {
                    return;
                }
                getDeleteListener(ClipboardAdapter.this).bindItem(v, position);
            }
        }
    }

}
