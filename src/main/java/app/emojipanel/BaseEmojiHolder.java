/*
 * A platform RecyclerView holder base that installs the shared click listener on the item view and
 * looks up its corner icon. bind stores the bound string as the view tag so the click listener can
 * read it back.
 */
package app.emojipanel;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.recyclerview.widget.RecyclerView;

import com.facemoji.lite.indian.R;

public abstract class BaseEmojiHolder extends RecyclerView.ViewHolder {
    public final ImageView cornerIcon;

    public BaseEmojiHolder(View itemView, View.OnClickListener clickListener) {
        super(itemView);
        itemView.setOnClickListener(clickListener);
        cornerIcon = (ImageView) itemView.findViewById(R.id.corner);
    }

    /**
     * Subclasses must call through, or the view tag that click handling reads is not set.
     */
    @CallSuper
    public void bind(String data) {
        itemView.setTag(data);
    }

}
