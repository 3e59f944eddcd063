/*
 * Holds the menu model behind the navigation bar. Every item added through addInternal becomes
 * exclusively checkable, so checking one item unchecks the others in its group. Adding a submenu
 * throws.
 */
package com.garberex.appcompat.widget.navigation;

import android.view.MenuItem;
import android.view.SubMenu;

import androidx.annotation.RestrictTo;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class COUINavigationMenu extends MenuBuilder {
    protected COUINavigationMenu() {
        super(null);
    }

    @Override
    public MenuItem addInternal(int group, int id, int categoryOrder, CharSequence title) {
        // Dispatch is paused so that observers see one change, after the item is fully configured.
        stopDispatchingItemsChanged();
        MenuItem item = super.addInternal(group, id, categoryOrder, title);
        if (item instanceof MenuItemImpl) {
            ((MenuItemImpl) item).setExclusiveCheckable(true);
        }
        startDispatchingItemsChanged();
        return item;
    }

    @Override
    public SubMenu addSubMenu(int group, int id, int categoryOrder, CharSequence title) {
        throw new UnsupportedOperationException("BottomNavigationView does not support submenus");
    }
}
