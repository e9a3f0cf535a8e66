/*
 * A GL recycler adapter that shows each emoji either as an image or as text. getItemViewType asks
 * the scene's emoji style whether a drawable exists for the position's text, and
 * onCreateViewHolder inflates the matching layout and holder. Subclasses supply the text per
 * position and do the binding.
 */
package app.emojipanel;

import android.content.Context;

import com.baidu.facemoji.glframework.viewsystem.v7.widget.GLRecyclerView;
import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.facemoji.glframework.viewsystem.view.GLViewGroup;
import com.baidu.facemoji.glframework.viewsystem.view.LayoutInflater;
import com.facemoji.lite.indian.R;

import app.emoji.filter.EmojiScene;

public abstract class BaseEmojiAdapter extends GLRecyclerView.Adapter<BaseGlEmojiHolder> {
    public final Context context;
    public final EmojiScene dataSource;
    public final GLView.OnClickListener clickListener;

    public BaseEmojiAdapter(Context context, EmojiScene dataSource, GLView.OnClickListener clickListener) {
        this.context = context;
        this.dataSource = dataSource;
        this.clickListener = clickListener;
    }

    @Override
    public BaseGlEmojiHolder onCreateViewHolder(GLViewGroup parent, int viewType) {
        // Only view types 1 (image) and 2 (text) exist; any other value throws, so getItemViewType
        // must return only these.
        switch (viewType) {
            case 1: {
                GLView view = LayoutInflater.from(context).inflate(R.layout.gl_item_emoji_image, parent, false);
                return new EmojiImageGlHolder(view, dataSource, clickListener);
            }
            case 2: {
                GLView view = LayoutInflater.from(context).inflate(R.layout.gl_item_emoji_text, parent, false);
                return new EmojiTextGlHolder(view, clickListener);
            }
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * For example, an emoji the style has a drawable for yields 1 and gets an image holder; any
     * other string yields 2 and is drawn as text.
     */
    @Override
    public int getItemViewType(int position) {
        String item = getItemText(position);
        if (dataSource.getEmojiStyle().hasDrawable(item)) {
            return 1;
        }
        return 2;
    }

    protected abstract String getItemText(int position);
}
