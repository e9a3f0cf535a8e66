/*
 * An adapter over a replaceable list of emoji strings. setEmojis builds a fresh list, filtered by
 * the scene when the scene is enabled, and dispatches a diff between the previous list and the new
 * one. Only the rows that differ are then notified, instead of refreshing everything.
 */
package app.emojipanel;

import android.content.Context;

import com.baidu.facemoji.glframework.viewsystem.view.GLView;

import java.util.ArrayList;
import java.util.List;

import app.emoji.filter.EmojiScene;
import diff.GLDiffUtil;

public class ListEmojiAdapter extends ClickableEmojiAdapter {
    private List<String> emojis = new ArrayList<>();
    public ListEmojiAdapter(Context context, EmojiScene dataSource, GLView.OnClickListener clickListener) {
        super(context, dataSource, clickListener);
    }

    @Override
    protected String getItemText(int position) {
        return emojis.get(position);
    }

    public void setEmojis(List<String> data) {
        // A new list is built rather than changing the old one in place, so the diff compares two
        // intact snapshots. Changing the old list first would make both sides equal.
        List<String> tmp = emojis;
        emojis = new ArrayList<>();
        if (dataSource.isEnabled()) {
            for (int i = 0; i < data.size(); i++) {
                String emoji = data.get(i);
                if (!dataSource.shouldFilter(emoji)) {
                    emojis.add(emoji);
                }
            }
        } else {
            emojis.addAll(data);
        }
        // The diff must be dispatched after emojis points to the new list, because getItemCount
        // and getItemText read that field while updates are applied.
        GLDiffUtil.calculateDiff(new EmojiDiffCallback(tmp,emojis)).dispatchUpdatesTo(this);
    }

    @Override
    public int getItemCount() {
        return emojis != null ? emojis.size() : 0;
    }

    /**
     * Both checks compare plain strings, so identity and content are the same test. Two equal
     * strings are treated as the same item.
     */
    public static class EmojiDiffCallback extends GLDiffUtil.Callback {
        List<String> oldList;
        List<String> newList;

        /**
         * Keeps references to both lists, so neither may change while the diff runs.
         */
        public EmojiDiffCallback(List<String> old, List<String> data) {
            this.oldList = old;
            this.newList = data;
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            return oldList.get(oldItemPosition).equals(newList.get(newItemPosition));
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            return oldList.get(oldItemPosition).equals(newList.get(newItemPosition));
        }

        @Override
        public int getNewListSize() {
            return newList.size();
        }

        @Override
        public int getOldListSize() {
            return oldList.size();
        }
    }
}
