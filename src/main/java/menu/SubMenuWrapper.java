/*
 * Adapts a SupportSubMenu to the platform SubMenu interface by forwarding each call to the wrapped
 * object, which is also passed to the MenuWrapper base. Setters return this wrapper, not the
 * wrapped menu's return value, so chained calls stay on the platform-facing object.
 */
package menu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import androidx.annotation.RestrictTo;

import androidx.core.internal.view.SupportSubMenu;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
class SubMenuWrapper extends MenuWrapper implements SubMenu {
    /**
     * Kept here as the narrower SupportSubMenu type so the header and icon calls reach it without
     * casts.
     */
    private final SupportSubMenu wrapped;

    SubMenuWrapper(Context context, SupportSubMenu wrapped) {
        super(context, wrapped);
        this.wrapped = wrapped;
    }

    @Override
    public void clearHeader() {
        this.wrapped.clearHeader();
    }

    @Override
    public MenuItem getItem() {
        // The wrapped menu's item goes through the inherited wrapMenuItem, so callers receive a
        // platform MenuItem.
        return this.wrapMenuItem(this.wrapped.getItem());
    }

    @Override
    public SubMenu setHeaderIcon(int iconRes) {
        this.wrapped.setHeaderIcon(iconRes);
        // Returning this rather than the wrapped result keeps callers holding the wrapper.
        return this;
    }

    @Override
    public SubMenu setHeaderTitle(int titleRes) {
        this.wrapped.setHeaderTitle(titleRes);
        return this;
    }

    @Override
    public SubMenu setHeaderView(View view) {
        this.wrapped.setHeaderView(view);
        return this;
    }

    @Override
    public SubMenu setIcon(int iconRes) {
        this.wrapped.setIcon(iconRes);
        return this;
    }

    @Override
    public SubMenu setHeaderIcon(Drawable icon) {
        this.wrapped.setHeaderIcon(icon);
        return this;
    }

    @Override
    public SubMenu setHeaderTitle(CharSequence title) {
        this.wrapped.setHeaderTitle(title);
        return this;
    }

    @Override
    public SubMenu setIcon(Drawable icon) {
        this.wrapped.setIcon(icon);
        return this;
    }
}
