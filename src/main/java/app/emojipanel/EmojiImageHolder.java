/*
 * A platform-view holder that shows an emoji as the drawable the scene's emoji style returns for
 * the bound string.
 */
package app.emojipanel;

import android.view.View;
import android.widget.ImageView;

import app.emoji.filter.EmojiScene;

import com.facemoji.lite.indian.R;

public class EmojiImageHolder extends BaseEmojiHolder {
    private final ImageView image;
    private final EmojiScene source;

    public EmojiImageHolder(View itemView, EmojiScene source, View.OnClickListener clickListener) {
        super(itemView, clickListener);
        image = (ImageView) itemView.findViewById(R.id.item_emoji_page_image);
        this.source = source;
    }

    /**
     * The base bind runs first so the view tag is set before the image is looked up.
     */
    @Override
    public void bind(String data) {
        super.bind(data);
        image.setImageDrawable(source.getEmojiStyle().getDrawable(data));
    }
}
