/*
 * Builds a single navigation item view from a checked menu item and checks the label, the icon's
 * visibility and selection, the red-dot hint after a badge update, and that an empty title hides
 * the label.
 */
package com.garberex.appcompat.widget.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class COUINavigationItemViewTest {
    @Test
    public void itemShowsIconLabelAndRedDotModes() {
        Context context = RuntimeEnvironment.getApplication();
        // The theme is set before the view is built, so the theme attributes it reads can resolve.
        context.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        // MenuBuilder.add returns a MenuItem, and the cast gives the MenuItemImpl that initialize
        // takes; a checked item makes the icon selected.
        MenuItemImpl item = (MenuItemImpl) new MenuBuilder(context).add(0, 7, 0, "Home")
                .setIcon(new ColorDrawable(0xFF2A7DE1)).setCheckable(true).setChecked(true);
        COUINavigationItemView view = new COUINavigationItemView(context);
        view.initialize(item, 0);
        assertEquals("Home", view.getTextView().getText().toString());
        assertEquals(View.VISIBLE, view.getIcon().getVisibility());
        assertTrue(view.getIcon().isSelected());

        assertEquals(View.GONE, view.hintRedDot.getVisibility());
        // The hint dot starts gone, and updateBadge(5, 2) makes it visible.
        view.updateBadge(5, 2);
        assertEquals(View.VISIBLE, view.hintRedDot.getVisibility());
        // An empty title hides the label entirely instead of showing an empty line.
        view.setTitle("");
        assertEquals(View.GONE, view.getTextView().getVisibility());
    }
}
