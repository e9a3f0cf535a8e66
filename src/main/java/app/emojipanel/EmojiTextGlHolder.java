/*
 * A GL holder that shows an emoji as text. It can tint that text with the theme's ranking text
 * color, which is applied once, when the holder is created.
 */
package app.emojipanel;

import android.graphics.Color;

import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.facemoji.glframework.viewsystem.widget.GLTextView;
import com.baidu.simeji.theme.ThemeConfig;
import com.baidu.simeji.theme.ThemeManager;
import com.facemoji.lite.indian.R;

public class EmojiTextGlHolder extends BaseGlEmojiHolder {
    public final GLTextView label;

    public EmojiTextGlHolder(GLView itemView, GLView.OnClickListener clickListener) {
        // Defaults to applying the theme color.
        this(itemView, clickListener, true);
    }

    /**
     * Passing false for theme leaves the layout's own text color. Color.rgb rebuilds the theme
     * color without its alpha, so the tinted text is fully opaque.
     */
    public EmojiTextGlHolder(GLView itemView, GLView.OnClickListener clickListener, boolean theme) {
        super(itemView, clickListener);
        label = (GLTextView) itemView.findViewById(R.id.item_emoji_page_text);
        if (theme && ThemeManager.getInstance().getTheme() != null) {
            ThemeConfig config = ThemeManager.getInstance().getTheme();
            if (config != null) {
                int color = config.getConfigColor("convenient", "ranking_text_color");
                if (this.label != null) {
                    this.label.setTextColor(Color.rgb(Color.red(color),
                            Color.green(color), Color.blue(color)));
                }
            }
        }
    }

    /**
     * Sets the text to the bound string, which can be a skin replacement.
     */
    @Override
    public void bind(String data) {
        super.bind(data);
        label.setText(data);
    }
}
