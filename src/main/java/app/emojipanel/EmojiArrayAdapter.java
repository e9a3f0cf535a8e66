/*
 * An adapter over a JSONArray of emoji strings. When the scene is enabled, the constructor keeps
 * only the entries the scene does not filter; otherwise it uses the given array instance as is.
 */
package app.emojipanel;

import android.content.Context;

import com.baidu.facemoji.glframework.viewsystem.view.GLView;

import org.json.JSONArray;

import app.emoji.filter.EmojiScene;

public class EmojiArrayAdapter extends ClickableEmojiAdapter {
    private JSONArray emojis;

    public EmojiArrayAdapter(Context context, JSONArray emojis, EmojiScene dataSource, GLView.OnClickListener clickListener) {
        super(context, dataSource, clickListener);
        if (dataSource.isEnabled()) {
            this.emojis = new JSONArray();
            for (int i = 0; i < emojis.length(); i++) {
                String emoji = emojis.optString(i);
                if (!dataSource.shouldFilter(emoji)) {
                    this.emojis.put(emoji);
                }
            }
        } else {
            // Keeps the caller's own array, so later changes to it show through in this adapter.
            this.emojis = emojis;
        }
    }

    /**
     * optString returns "" for a missing or out-of-range index instead of throwing.
     */
    @Override
    protected String getItemText(int position) {
        return emojis.optString(position);
    }

    @Override
    public int getItemCount() {
        return emojis != null ? emojis.length() : 0;
    }
}
