/*
 * Renders one entry of a bottom navigation bar as an icon, a label and a red-dot badge, inflated
 * from a portrait or landscape layout. A menu presenter calls initialize with a MenuItemImpl,
 * which copies the item's checkable, checked, enabled, icon, title and id into the child views.
 * setChecked and onCreateDrawableState then show the checked state through drawable states and
 * view selection. updateBadge drives the badge, and every draw moves it to the icon's top corner
 * through positionHintRedDot, so it follows the icon after layout changes.
 */
package com.garberex.appcompat.widget.navigation;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.PointerIcon;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.view.menu.MenuView;
import androidx.appcompat.widget.TooltipCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.PointerIconCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.animation.PathInterpolatorCompat;

import com.garberex.appcompat.util.ScreenUtil;
import com.garberex.appcompat.widget.COUIHintRedDot;

import coui.support.appcompat.R;

public class COUINavigationItemView extends FrameLayout implements MenuView.ItemView {

    public static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

    public ImageView iconView;

    public final TextView textView;

    public MenuItemImpl itemData;

    public COUIHintRedDot hintRedDot;

    public ScaleAnimation hideAnimation;
    /**
     * Stays -1 until setItemPosition assigns an index; nothing in this class reads it.
     */
    public int itemPosition = -1;

    public COUINavigationItemView(Context context) {
        this(context, null);
    }

    public COUINavigationItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public COUINavigationItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Orientation is checked only once, here, so switching between the two layouts needs a new
        // view. Inflating with attachToRoot true makes this frame the parent, so the findViewById
        // lookups below search the inflated children.
        View root = LayoutInflater.from(context).inflate(ScreenUtil.isPortrait(context) ? R.layout.coui_navigation_item_layout : R.layout.coui_navigation_item_layout_land, this, true);
        this.iconView = root.findViewById(R.id.icon);
        this.textView = root.findViewById(R.id.normalLable);
        this.hintRedDot = root.findViewById(R.id.tips);
        // FrameLayout skips onDraw by default; turning drawing on is what lets onDraw reposition
        // the badge.
        this.setWillNotDraw(false);
    }

    public final void createHideAnimation() {
        // Shrinks the badge from full size to nothing around its own centre.
        this.hideAnimation = new ScaleAnimation(1.0f,0.0f,1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        this.hideAnimation.setDuration(400);
        if (Build.VERSION.SDK_INT > 21) {
            this.hideAnimation.setInterpolator(PathInterpolatorCompat.create(1.0f, 0.4f, 0.0f ,0.0f));
        }
        this.hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            // Hiding only after the shrink ends keeps the dot visible while it animates; a later
            // updateBadge with mode 1 or 2 makes it visible again.
            public void onAnimationEnd(Animation animation) {
                COUINavigationItemView.this.hintRedDot.setVisibility(View.GONE);
            }

            public void onAnimationRepeat(Animation animation) {
            }
        });

    }

    public final boolean isRtl(Context context) {
        if (context == null) {
            return false;
        }
        // Returns false for a null context.
        return Build.VERSION.SDK_INT > 16 && context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Centres the badge on the icon's top-right corner, or on its top-left corner in right-to-left
     * layouts. Example: an icon at left 40 that is 24 wide, with a 10-wide dot, gives x = 40 - 5 +
     * 24 = 59 left-to-right and 35 right-to-left.
     */
    public final void positionHintRedDot() {
        int x;
        if (isRtl(this.getContext())) {
            x = iconView.getLeft() - this.hintRedDot.getWidth() / 2;
        } else {
            x = iconView.getLeft() - this.hintRedDot.getWidth() / 2 + this.iconView.getWidth();
        }
        int y = iconView.getTop() - this.hintRedDot.getHeight() / 2;
        this.hintRedDot.setX(x);
        this.hintRedDot.setY(y);

    }

    /**
     * Mode 1 shows the dot alone, mode 2 shows it with pointNumber, and mode 3 animates it away;
     * negative modes and any other value change nothing.
     */
    public void updateBadge (int pointNumber, int pointMode) {
        if (pointMode < 0) {
            return;
        }
        if (pointMode == 3) {
            // A dot that is already gone is left alone, so the shrink is not replayed on something
            // that isn't shown.
            if (this.hintRedDot.getVisibility() == View.GONE) {
                return;
            }
            // The animation is built on the first hide and reused after that.
            if (this.hideAnimation ==  null) {
                this.createHideAnimation();
            }
            this.hintRedDot.startAnimation(this.hideAnimation);
        } else if (pointMode == 1) {
            this.hintRedDot.setPointMode(1);
            this.hintRedDot.setVisibility(View.VISIBLE);
        } else if (pointMode == 2) {
            this.hintRedDot.setPointNumber(pointNumber);
            this.hintRedDot.setPointMode(2);
            this.hintRedDot.setVisibility(View.VISIBLE);
        }
    }

    public ImageView getIcon() {
        return this.iconView;
    }

    public TextView getTextView() {
        return this.textView;
    }

    @Override
    public void initialize(@NonNull MenuItemImpl itemData, int menuType) {
         this.itemData = itemData;
         this.setCheckable(itemData.isCheckable());
         this.setChecked(itemData.isChecked());
         this.setEnabled(itemData.isEnabled());
         this.setIcon(itemData.getIcon());
         this.setTitle(itemData.getTitle());
         this.setId(itemData.getItemId());
         // Content description and tooltip are copied only on API 26 and above.
         if (Build.VERSION.SDK_INT >= 26) {
             this.setContentDescription(itemData.getContentDescription());
             TooltipCompat.setTooltipText(this, itemData.getTooltipText());
         }
    }

    @Override
    public boolean showsIcon() {
        return true;
    }

    @Override
    public boolean prefersCondensedTitle() {
        return false;
    }

    @Override
    public void setShortcut(boolean showShortcut, char shortcutKey) {

    }

    /**
     * Sets whether this item should possess a checkable state.
     *
     * @param checkable {@code true} to make the item checkable, or {@code false}
     *                  otherwise
     */
    @Override
    public void setCheckable(boolean checkable) {
        refreshDrawableState();
    }

    @Nullable
    @Override
    public MenuItemImpl getItemData() {
        return itemData;
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Asks for one extra slot so that mergeDrawableStates can append state_checked without
        // overflowing the array.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        // The checked state is read from itemData rather than from a field, so the refresh calls
        // in setChecked and setCheckable depend on itemData already holding the new value.
        if (itemData != null && itemData.isCheckable() && itemData.isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Runs on every draw because the badge position depends on the icon's laid-out bounds.
        positionHintRedDot();
    }

    /**
     * Sets the checked state of this item.
     *
     * @param checked The item's new checked state.
     */
    @Override
    public void setChecked(boolean checked) {
        refreshDrawableState();
        this.iconView.setSelected(checked);
        this.textView.setSelected(checked);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        this.iconView.setEnabled(enabled);
        this.textView.setEnabled(enabled);
        if (enabled) {
            // Enabled items show a hand pointer; disabled items fall back to the default pointer.
            ViewCompat.setPointerIcon(this, PointerIconCompat.getSystemIcon(getContext(), PointerIcon.TYPE_HAND));
        } else {
            ViewCompat.setPointerIcon(this,null);
        }
    }

    @Override
    public void setIcon(@Nullable Drawable icon) {
        if (icon != null) {
            this.iconView.setVisibility(VISIBLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && icon instanceof StateListDrawable) {
                // A negative attribute in a state set means that state is absent, so this picks
                // the checked or the unchecked image of a StateListDrawable. Passing true merges
                // it with the view's own states.
                int[] stateSet = {android.R.attr.state_checked * (itemData.isChecked() ? 1 : -1)};
                this.iconView.setImageState(stateSet, true);
            }
        } else {
            this.iconView.setVisibility(GONE);
            // Without an icon, the label may use two lines.
            this.textView.setMaxLines(2);
        }
        this.iconView.setImageDrawable(icon);
    }

    @Deprecated
    public void setIconTintList(ColorStateList tint) {
        // The tint argument is not used; the icon is applied again from the item.
        if (itemData != null) {
            setIcon(itemData.getIcon());
        }
    }

    @Override
    public void setTitle(@Nullable CharSequence title) {
        // Null or empty titles hide the label instead of leaving blank space.
        if (title == null || title.toString().isEmpty()) {
            this.textView.setVisibility(View.GONE);
        } else {
            this.textView.setVisibility(View.VISIBLE);
            this.textView.setText(title);
        }

    }

    public void setItemBackground(int backgroundId) {
        // An id of zero clears the background.
        ViewCompat.setBackground(this, backgroundId == 0 ? null : ContextCompat.getDrawable(getContext(), backgroundId));
    }

    public void setTextSize(int textSize) {
        // The size is taken in raw pixels, not scaled units.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    public void setTextColor(ColorStateList colorStateList) {
        if (colorStateList == null) {
            return;
        }
        this.textView.setTextColor(colorStateList);
    }

    public void setMaxTextWidth(int maxWidth) {
        // Zero or negative widths leave the current maximum unchanged.
        if (maxWidth <= 0) {
            return;
        }
        textView.setMaxWidth(maxWidth);
    }

    public void setItemPosition(int position) {
        this.itemPosition = position;
    }

    public int getItemPosition() {
        return this.itemPosition;
    }

    public void setIcon(ImageView icon) {
        this.iconView = icon;
    }
}
