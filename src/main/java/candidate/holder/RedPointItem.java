/*
 * Contract for an entry shown in a red-point host: it extends EmojiKeyProvider, supplies icons
 * from a context or a theme plus colour key, and binds to a GLView.
 */
package candidate.holder;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.simeji.theme.ThemeConfig;

import app.emoji.EmojiKeyProvider;
import app.keyboard.action.CandidateActionListener;

public interface RedPointItem extends EmojiKeyProvider {
    Drawable getIcon(Context context);

    void bindView(GLView view, CandidateActionListener listener);

    Drawable createIconDrawable(ThemeConfig skin, Context context, String key);
}
