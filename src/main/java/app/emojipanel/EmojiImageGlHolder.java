/*
 * A GL holder that shows an emoji as the drawable the scene's emoji style returns for the bound
 * string.
 */
package app.emojipanel;

import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.facemoji.glframework.viewsystem.widget.GLImageView;
import com.facemoji.lite.indian.R;

import app.emoji.filter.EmojiScene;

public class EmojiImageGlHolder extends BaseGlEmojiHolder {
    private final GLImageView image;
    private final EmojiScene source;

    public EmojiImageGlHolder(GLView itemView, EmojiScene source, GLView.OnClickListener clickListener) {
        super(itemView, clickListener);
        image = (GLImageView) itemView.findViewById(R.id.item_emoji_page_image);
        this.source = source;
    }

    /**
     * The drawable is looked up for the bound string, which can be a skin replacement rather than
     * the original emoji.
     */
    @Override
    public void bind(String data) {
        super.bind(data);
        image.setImageDrawable(source.getEmojiStyle().getDrawable(data));
    }
}
