/*
 * The GL view-system counterpart of the holder base: it installs the click listener on the item
 * view, finds the corner icon, and tags the view with the bound string.
 */
package app.emojipanel;

import androidx.annotation.CallSuper;

import com.baidu.facemoji.glframework.viewsystem.v7.widget.GLRecyclerView;
import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.facemoji.glframework.viewsystem.widget.GLImageView;
import com.facemoji.lite.indian.R;

public abstract class BaseGlEmojiHolder extends GLRecyclerView.ViewHolder {
    public final GLImageView cornerIcon;

    public BaseGlEmojiHolder(GLView itemView, GLView.OnClickListener clickListener) {
        super(itemView);
        itemView.setOnClickListener(clickListener);
        cornerIcon = (GLImageView) itemView.findViewById(R.id.corner);
    }

    /**
     * Subclasses must call through. ClickableEmojiAdapter overwrites this tag with an EmojiTag
     * immediately after bind, so views bound there carry an EmojiTag rather than the string.
     */
    @CallSuper
    public void bind(String data) {
        itemView.setTag(data);
    }

}
