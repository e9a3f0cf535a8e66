/*
 * A platform-view holder that shows an emoji as text. It can tint that text with the theme's
 * ranking text color when the holder is created.
 */
package app.emojipanel;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.baidu.simeji.theme.ThemeConfig;
import com.baidu.simeji.theme.ThemeManager;
import com.facemoji.lite.indian.R;

public class EmojiTextHolder extends BaseEmojiHolder {
    public final TextView label;

    /**
     * Defaults to applying the theme color.
     */
    public EmojiTextHolder(View itemView, View.OnClickListener clickListener) {
        this(itemView, clickListener, true);
    }

    /**
     * Passing false for theme skips tinting. The theme color is rebuilt with Color.rgb, which
     * discards its alpha, so the text is opaque.
     */
    public EmojiTextHolder(View itemView, View.OnClickListener clickListener, boolean theme) {
        super(itemView, clickListener);
        label = (TextView) itemView.findViewById(R.id.item_emoji_page_text);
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
     * Shows whatever string was bound, after the base bind sets the tag.
     */
    @Override
    public void bind(String data) {
        super.bind(data);
        label.setText(data);
    }
}
