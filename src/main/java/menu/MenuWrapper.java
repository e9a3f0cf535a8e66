package menu;

import android.content.Context;
import android.view.MenuItem;

import androidx.annotation.RestrictTo;
import androidx.appcompat.view.menu.MenuItemWrapperICS;
import androidx.appcompat.view.menu.MenuWrapperICS;
import androidx.core.internal.view.SupportMenu;
import androidx.core.internal.view.SupportMenuItem;

/**
 * Presents a support-library menu as a platform Menu (AppCompat's MenuWrapperICS); items handed
 * out are wrapped as platform MenuItems.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
class MenuWrapper extends MenuWrapperICS {
    private final Context context;

    MenuWrapper(Context context, SupportMenu wrapped) {
        super(context, wrapped);
        this.context = context;
    }

    MenuItem wrapMenuItem(MenuItem item) {
        return item instanceof SupportMenuItem ? new MenuItemWrapperICS(context, (SupportMenuItem) item) : item;
    }
}
