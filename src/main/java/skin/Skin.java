/*
 * Root type of every skin: a fixed id, a user-facing label, an enabled flag, and the abstract
 * operations for applying, previewing, sharing and showing a skin. Two skins are equal when their
 * ids are equal, whatever their subclass.
 */
package skin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import app.share.ShareListener;

import com.baidu.facemoji.glframework.viewsystem.widget.GLImageView;

public abstract class Skin {
    public final String id;
    protected boolean enabled = false;
    public String label;

    public Skin(String id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object object) {
        // TextUtils.equals treats two null ids as equal.
        return object != null && object instanceof Skin && TextUtils.equals(((Skin) object).id, this.id);
    }

    /**
     * The default kind is 0; CustomSkin and GallerySkin return 1.
     */
    public int getType() {
        return 0;
    }

    public abstract void applySkin(Context context, int source);

    public abstract boolean isPreviewable();

    public abstract void removeSkin(Context context);

    public abstract Drawable loadBackground();

    public abstract String getName(Context context);

    public abstract boolean isApplied(Context context);

    public abstract void download(Context context, String packageName, ShareListener listener);

    public abstract void loadIcon(GLImageView imageView);

    public abstract void loadBox(ImageView imageView);

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
