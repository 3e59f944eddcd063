package com.garberex.appcompat.dialog.app;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.annotation.ArrayRes;
import androidx.annotation.AttrRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;
import androidx.appcompat.app.AlertDialog;

import coui.support.appcompat.R;

/**
 * A subclass of Dialog that can display one, two or three buttons. If you only want to
 * display a String in this dialog box, use the setMessage() method.
 *
 * <pre class="prettyprint">
 * new COUIAlertDialog.Builder(context)
 *     ...
 *     .setView(...)
 *     .show();
 * </pre>
 */
public class COUIAlertDialog extends AlertDialog implements DialogInterface {
    /**
     * Every content, button and key call on this dialog is forwarded here. It is final and set
     * once in the constructor, and Builder.create() writes its collected params into it before the
     * dialog is shown.
     */
    public final AlertController alertController;

    /**
     * Creates an alert dialog using the default theme.
     *
     * @param context the parent context.
     */
    public COUIAlertDialog(@NonNull Context context) {
        this(context, 0);
    }
    /**
     * Creates a alert dialog that uses an explicit theme resource.
     *
     * @param context the parent context.
     * @param themeResId The style resource describing the theme to use in the alert dialog.
     */
    public COUIAlertDialog(@NonNull Context context, @StyleRes int themeResId) {
        // The theme has to be resolved before super runs, because the base dialog builds its
        // themed context from it. The controller is created afterwards because getContext() and
        // getWindow() are only usable once the base dialog exists. The context passed here is the
        // themed one, not the caller's.
        super(context, resolveDialogTheme(context, themeResId));
        this.alertController = new COUIAlertController(getContext(), this, getWindow());
    }
    /**
     * Resolve which style to use based on {@code themeResId}.
     *
     * @param context the parent context.
     * @param themeResId the style to resolve. Explicitly set themes are returned
     *               as they are; otherwise the {@code couiAlertDialogTheme}
     *               attribute value is resolved.
     * @return the theme resource identifier.
     */
    public static int resolveDialogTheme(@NonNull Context context, @StyleRes int themeResId) {
        // The top byte of a resource id is its package id, and 0 in that byte means no real
        // resource was passed. >>> binds tighter than &, so this reads as (themeResId >>> 24) &
        // 0xff, which is always in 0..255, even for ids with the sign bit set. For example,
        // 0x7f0f0123 gives 0x7f and is returned as it is, while 0 gives 0 and falls through to the
        // attribute lookup.
        final int PACKAGE_ID_SHIFT = 24;
        final int MASK = 0xff;
        if ((themeResId >>> PACKAGE_ID_SHIFT & MASK) >= 0x01) {
            return themeResId;
        } else {
            final TypedValue outValue = new TypedValue();
            // The attribute is resolved against the caller's context theme, with references
            // followed. If couiAlertDialogTheme is not defined there, resolveAttribute returns
            // false and resourceId keeps its default of 0, so 0 is returned.
            context.getTheme().resolveAttribute(R.attr.couiAlertDialogTheme, outValue, true);

            return outValue.resourceId;
        }
    }

    /**
     * Returns the button for one of the following identifiers:
     * <ul>
     * <li>{@link DialogInterface#BUTTON_POSITIVE}</li>
     * <li>{@link DialogInterface#BUTTON_NEGATIVE}</li>
     * <li>{@link DialogInterface#BUTTON_NEUTRAL}</li>
     * </ul>
     *
     * @param whichButton which button to return
     * @return The button from the dialog
     */
    @Override
    public Button getButton(int whichButton) {
        return alertController.getButton(whichButton);
    }

    /**
     * Get the ListView of this dialog.
     *
     * @return The {@link ListView} from the dialog.
     */
    @Override
    public ListView getListView() {
        return alertController.getListView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Content is built by alertController alone. Builder.create() applies its params before
        // returning, so when this runs the controller already holds the title, message, buttons
        // and views set through the builder.
        alertController.installContent();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The controller gets the first look at each key. When it consumes the event, the base
        // dialog never sees it.
        if (alertController.onKeyDown(keyCode, event))
            return true;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Same order as onKeyDown: the controller goes first, and the base class handles only
        // events the controller did not consume.
        if (alertController.onKeyUp(keyCode, event))
            return true;
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Set a listener to be invoked when the given button of the dialog is pressed.
     *
     * @param whichButton Which button to set the listener on, can be one of
     *                    {@link DialogInterface#BUTTON_POSITIVE},
     *                    {@link DialogInterface#BUTTON_NEGATIVE},
     *                    {@link DialogInterface#BUTTON_NEUTRAL}.
     * @param text        The text to display in the button.
     * @param listener    The {@link DialogInterface.OnClickListener} to use.
     */
    @Override
    public void setButton(int whichButton, CharSequence text, DialogInterface.OnClickListener listener) {
        // Listener variant, with no Message and no icon. A listener and a Message are
        // alternatives, and each setButton overload passes null for whatever it does not take.
        alertController.setButton(whichButton, text, listener, null, null);

    }

    /**
     * Set a listener to be invoked when the given button of the dialog is pressed.
     *
     * @param whichButton Which button to set the listener on, can be one of
     *                    {@link DialogInterface#BUTTON_POSITIVE},
     *                    {@link DialogInterface#BUTTON_NEGATIVE},
     *                    {@link DialogInterface#BUTTON_NEUTRAL}.
     * @param text        The text to display in the button.
     * @param icon        The icon to display in the button.
     * @param listener    The {@link DialogInterface.OnClickListener} to use.
     */
    @Override
    public void setButton(int whichButton, CharSequence text,
                          Drawable icon, DialogInterface.OnClickListener listener) {
        // The icon goes in the last argument, and Message is null because a listener is given.
        alertController.setButton(whichButton, text, listener, null, icon);

    }

    /**
     * Set a message to be sent when the given button of the dialog is pressed.
     *
     * @param whichButton Which button to set the message on, can be one of
     *                    {@link DialogInterface#BUTTON_POSITIVE},
     *                    {@link DialogInterface#BUTTON_NEGATIVE},
     *                    {@link DialogInterface#BUTTON_NEUTRAL}.
     * @param text        The text to display in the button.
     * @param msg         The {@link Message} to be sent when clicked.
     */
    @Override
    public void setButton(int whichButton, CharSequence text, Message msg) {
        // Message variant: the listener is null, so a click is reported only by sending msg.
        alertController.setButton(whichButton, text, null, msg, null);

    }

    /**
     * Set the view to use as the custom title of the dialog.
     */
    @Override
    public void setCustomTitle(View customTitleView) {
        alertController.setCustomTitle(customTitleView);
    }

    /**
     * Set the resource id of the {@link Drawable} to be used in the title.
     *
     * @param resId the resource identifier of the drawable to use as the icon
     */
    @Override
    public void setIcon(int resId) {
        // This overload takes a resource id. A Drawable goes through setIconDrawable instead, so
        // the two overloads reach different controller methods.
        alertController.setIcon(resId);
    }

    /**
     * Set the Drawable to be used in the title.
     *
     * @param icon the Drawable to use as the icon
     */
    @Override
    public void setIcon(Drawable icon) {
        alertController.setIconDrawable(icon);
    }

    /**
     * Set an icon as supplied by a theme attribute. e.g.
     * android.R.attr.alertDialogIcon.
     *
     * @param attrId ID of a theme attribute that points to a drawable resource.
     */
    @Override
    public void setIconAttribute(int attrId) {
        // The attribute is resolved against the dialog's own themed context, not the caller's. An
        // attribute missing from the theme leaves resourceId at 0, and 0 is what the controller
        // then receives.
        TypedValue out = new TypedValue();
        getContext().getTheme().resolveAttribute(attrId, out, true);
        alertController.setIcon(out.resourceId);
    }

    /**
     * Set the message to display.
     */
    @Override
    public void setMessage(CharSequence message) {
        alertController.setMessage(message);

    }

    @Override
    public void setTitle(CharSequence title) {
        // Both the base dialog and the controller receive the title, so the base class's title
        // handling and the COUI layout stay in step.
        super.setTitle(title);
        alertController.setTitle(title);

    }

    /**
     * Sets the view to be embedded in the dialog.
     *
     * @param view The view to embed.
     */
    @Override
    public void setView(View view) {
        alertController.setView(view);

    }

    /**
     * Sets the view to be embedded in the dialog with the given spacing around it.
     *
     * @param view              The view to embed.
     * @param viewSpacingLeft   The spacing on the left of the view.
     * @param viewSpacingTop    The spacing on the top of the view.
     * @param viewSpacingRight  The spacing on the right of the view.
     * @param viewSpacingBottom The spacing on the bottom of the view.
     */
    @Override
    public void setView(View view, int viewSpacingLeft, int viewSpacingTop,
                        int viewSpacingRight, int viewSpacingBottom) {
        // Spacing values are passed through unchanged, in left, top, right, bottom order.
        alertController.setView(view, viewSpacingLeft, viewSpacingTop, viewSpacingRight, viewSpacingBottom);

    }

    /**
     * Builder that collects everything in params and builds a COUIAlertDialog in create(). Every
     * set* override forwards to the matching with* method and never calls super. create() reads
     * only params and theme, so nothing stored in the base builder's own state reaches the dialog.
     */
    public static class Builder extends AlertDialog.Builder {
        /**
         * This holds all builder state until create(). Its context is the themed wrapper, and
         * every resource lookup in this builder goes through it.
         */
        public final COUIAlertController.COUIAlertParams params;
        /**
         * This keeps the value as passed to the constructor, unresolved. create() hands it to the
         * COUIAlertDialog constructor, which resolves it again. When it is 0, that second
         * resolution runs against params.context, which is already the themed wrapper.
         */
        public final int theme;

        /**
         * Default Builder constructor.
         *
         * @param context the parent context of the built alert dialog.
         */
        public Builder(@NonNull Context context) {
            // The theme is resolved up front, so theme holds a concrete id. The exception is when
            // couiAlertDialogTheme is missing, in which case theme is 0 again.
            this(context, COUIAlertDialog.resolveDialogTheme(context, 0));
        }

        /**
         * Default Builder constructor.
         *
         * @param context    the parent context of the built alert dialog.
         * @param themeResId the style resource defining the theme for
         *                   the built alert dialog, or 0 to resolve from
         *                   the {@code couiAlertDialogTheme} attribute.
         */
        public Builder(@NonNull Context context, @StyleRes int themeResId) {
            // The base builder gets the raw value, while params gets a context wrapped with the
            // resolved theme. params has to exist before any with* call, since they all read or
            // write it.
            super(context, themeResId);
            this.params = new COUIAlertController.COUIAlertParams(new ContextThemeWrapper(
                    context, resolveDialogTheme(context, themeResId)));
            this.theme = themeResId;
        }

        /**
         * Sets the adapter providing the list items and the listener notified on an item click.
         */
        public Builder withAdapter(ListAdapter adapter, DialogInterface.OnClickListener listener) {
            // The adapter and click listener are stored as a pair. Other list sources set earlier,
            // such as items or a cursor, are not cleared, so params.apply has to choose between
            // them.
            params.adapter = adapter;
            params.itemsClickListener = listener;
            return this;
        }

        /**
         * Sets whether the dialog is cancelable or not.
         *
         * @return This Builder object to allow for chaining of calls to set
         * methods.
         */
        public Builder withCancelable(boolean cancelable) {
            // Read by create(), which sets the dialog's cancelable flag and, when it is true, also
            // enables cancel-on-touch-outside.
            params.cancelable = cancelable;
            return this;
        }

        /**
         * Sets the cursor providing the list items.
         *
         * @param cursor        the cursor providing the items.
         * @param listener      the listener that is wired to listen to the item click
         * @param labelColumn   the column name on the cursor containing the string to display in the label.
         * @return This Builder object to allow for chaining of calls to set methods.
         */
        public Builder withCursor(Cursor cursor, DialogInterface.OnClickListener listener,
                                  String labelColumn) {
            // labelColumn names the cursor column shown as the label. The listener shares its
            // field with items and adapters, so the last call wins.
            params.cursor = cursor;
            params.labelColumn = labelColumn;
            params.itemsClickListener = listener;
            return this;
        }

        /**
         * Sets the custom title view of the dialog.
         *
         * @param title the view which should be displayed as the title.
         * @return This Builder object to allow for chaining of calls to set methods.
         */
        public COUIAlertDialog.Builder withCustomTitle(@Nullable View title) {
            params.customTitleView = title;
            return this;
        }

        /**
         * Set a custom layout for this dialog.
         *
         * @param layoutResId resource ID of the layout
         * @return this Builder object for chaining calls
         */
        public Builder withLayout(int layoutResId) {
            params.layout = layoutResId;
            return this;
        }

        /**
         * Sets the resource id for the Drawable to be used as the icon
         * in the title.
         *
         * @param iconId the resource id for the icon
         * @return This Builder object to allow for chaining of calls to set
         * methods.
         */
        public Builder withIconRes(@DrawableRes int iconId) {
            params.iconId = iconId;
            return this;
        }

        @NonNull
        @Override
        public Context getContext() {
            // Returns the themed wrapper rather than the caller's context, so anything inflated
            // with it picks up the dialog theme.
            return params.context;
        }

        /**
         * Sets the icon to be used for the title.
         *
         * @param icon the Drawable to be used as the icon in the title
         * @return This Builder object to allow for chaining of calls to set
         * methods.
         */
        public Builder withIcon(@Nullable Drawable icon) {
            // Stored separately from iconId, and setting one does not clear the other.
            params.icon = icon;
            return this;
        }
        /**
         * Sets an icon for the title by resolving the given theme attribute.
         *
         * @param attrId the theme attribute-id for the icon attribute.
         * @return This Builder object to allow for chaining of calls to set
         * methods.
         */
        public Builder withIconAttribute(@AttrRes int attrId) {
            TypedValue out = new TypedValue();
            // The attribute is resolved right away against the builder's themed context, not later
            // against the dialog. If the theme lacks the attribute, 0 is stored in iconId,
            // replacing any earlier withIconRes value.
            params.context.getTheme().resolveAttribute(attrId, out, true);
            params.iconId = out.resourceId;
            return this;
        }

        /**
         * @param useInverseBackground set whether the background is inverse or not.
         * @return This Builder object to allow for chaining of calls to set methods.
         */
        @Deprecated
        public Builder withInverseBackground(boolean useInverseBackground) {
            params.inverseBackground = useInverseBackground;
            return this;
        }

        /**
         * Set a list of items to be displayed in the dialog as the content, you will be notified
         * of the item due to the listener.
         *
         * @param itemArrayId The location of the {@link CharSequence} resource id array
         *                    for the items to display.
         * @param listener     The listener that will be called when an item is clicked.
         * @return This Builder object to allow for chaining of calls to set methods.
         */
        public Builder withItemsRes(@ArrayRes int itemArrayId, DialogInterface.OnClickListener listener) {
            // The array is looked up at call time, so an unknown array id throws
            // Resources.NotFoundException here rather than in create().
            params.items = params.context.getResources().getTextArray(itemArrayId);
            params.itemsClickListener = listener;
            return this;
        }

        /**
         * Set a list of items to be displayed in the dialog as the content, you will be notified
         * of the item due to the listener.
         *
         * @param items   An array of {@link CharSequence} to display for the items.
         * @param listener The listener that will be called when an item is clicked.
         * @return This Builder object to allow for chaining of calls to set methods.
         */
        public Builder withItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            params.items = items;
            params.itemsClickListener = listener;
            return this;
        }

        /**
         * Set a list of items and their values to be displayed in the dialog as the content,
         * you will be notified of the selected item via the listener.
         *
         * @param items     An array of {@link CharSequence} to display for the items.
         * @param itemValues the values corresponding to items.
         * @param listener  The listener that will be called when an item is clicked.
         * @return This Builder object to allow for chaining of calls to set methods.
         */
        public Builder withItemsAndValues(CharSequence[] items, CharSequence[] itemValues,
                                        DialogInterface.OnClickListener listener) {
            params.items = items;
            // items and itemValues are stored as given, and nothing here checks that they have the
            // same length.
            params.itemValues = itemValues;
            params.itemsClickListener = listener;
            return this;
        }

        /**
         * Sets the resource id for the message to display in the dialog.
         *
         * @param messageId the resource id for the message.
         * @return This Builder object to allow for chaining of calls to set methods.
         */
        public Builder withMessageRes(@StringRes int messageId) {
            // The text is fetched now as a CharSequence, so any styling in the resource is kept.
            // An unknown id throws Resources.NotFoundException at this call.
            params.message = params.context.getText(messageId);
            return this;
        }

        /**
         * Sets the message to display in the dialog.
         *
         * @param message the message.
         * @return This Builder object to allow for chaining of calls to set methods.
         */
        public Builder withMessage(@Nullable CharSequence message) {
            params.message = message;
            return this;
        }
        /**
         * Set a list of multiple choice items to be displayed in the dialog as the content,
         * you will be notified of the selected item via the listener.
         *
         * @param itemArrayId the resource id of an array i.e. R.array.foo
         * @param checkedItems     specifies which items are checked.
         * @param listener    notified when an item on the list is clicked.
         * @return This Builder object to allow for chaining of calls to set methods.
         */
        public Builder withMultiChoiceItemsRes(@ArrayRes int itemArrayId, boolean[]
                checkedItems, DialogInterface.OnMultiChoiceClickListener listener) {
            // Only isMultiChoice is touched here; isSingleChoice keeps whatever an earlier call
            // set.
            params.items = params.context.getResources().getTextArray(itemArrayId);
            params.multiChoiceListener = listener;
            params.checkedItems = checkedItems;
            params.isMultiChoice = true;
            return this;
        }

        /**
         * Set a list of multiple choice items, which are supplied by the given {@link Cursor},
         * to be displayed in the dialog as the content, you will be notified of the
         * selected item via the listener.
         *
         * @param cursor              the cursor used to provide the items.
         * @param isCheckedColumn     specifies the column name on the cursor to use to
         *                            determine whether a checkbox is checked or not.
         * @param labelColumn         The column name on the cursor containing the
         *                            string to display in the label.
         * @param listener            notified when an item on the list is clicked.
         * @return This Builder object to allow for chaining of calls to set methods.
         */
        public Builder withMultiChoiceCursor(Cursor cursor, String isCheckedColumn, String labelColumn,
                                           DialogInterface.OnMultiChoiceClickListener listener) {
            params.cursor = cursor;
            params.multiChoiceListener = listener;
            // isCheckedColumn names the cursor column that decides each checkbox, and labelColumn
            // names the text column.
            params.isCheckedColumn = isCheckedColumn;
            params.labelColumn = labelColumn;
            params.isMultiChoice = true;
            return this;
        }

        /**
         * Set a list of multiple choice items to be displayed in the dialog as the content,
         * you will be notified of the selected item via the listener.
         *
         * @param items     an array of the items to be displayed in the dialog.
         * @param checkedItems     specifies which items are checked.
         * @param listener    notified when an item on the list is clicked.
         * @return This Builder object to allow for chaining of calls to set methods.
         */
        public Builder withMultiChoiceItems(CharSequence[] items, boolean[] checkedItems,
                                           DialogInterface.OnMultiChoiceClickListener listener) {
            params.items = items;
            params.multiChoiceListener = listener;
            params.checkedItems = checkedItems;
            params.isMultiChoice = true;
            return this;
        }
        /**
         * Sets a listener to be called when the negative button of the dialog is pressed.
         *
         * @param textId   The resource id of the text to display in the negative button
         * @param listener The {@link DialogInterface.OnClickListener} to use.
         * @return This Builder object to allow for chaining of calls to set
         * methods.
         */
        public Builder withNegativeButtonRes(@StringRes int textId,
                                           DialogInterface.OnClickListener listener) {
            // Text and listener are set together. The icon is set separately by
            // withNegativeButtonIcon and is kept when the text changes.
            params.negativeButtonText = params.context.getText(textId);
            params.negativeButtonListener = listener;
            return this;
        }

        /**
         * Sets a listener to be called when the negative button of the dialog is pressed.
         *
         * @param text     The text to display in the negative button
         * @param listener The {@link DialogInterface.OnClickListener} to use.
         * @return This Builder object to allow for chaining of calls to set
         * methods.
         */
        public Builder withNegativeButtonText(CharSequence text,
                                            DialogInterface.OnClickListener listener) {
            params.negativeButtonText = text;
            params.negativeButtonListener = listener;
            return this;
        }

        /**
         * Sets the icon of the negative button.
         *
         * @param icon     The icon to display in the negative button
         * @return This Builder object to allow for chaining of calls to set methods.
         */
        public Builder withNegativeButtonIcon(Drawable icon) {
            // This sets only the icon. Text and listener come from withNegativeButtonText or
            // withNegativeButtonRes.
            params.negativeButtonIcon = icon;
            return this;
        }

        /**
         * Sets a listener to be called when the neutral button of the dialog is pressed.
         *
         * @param textId   The resource id of the text to display in the neutral button
         * @param listener The {@link DialogInterface.OnClickListener} to use.
         * @return This Builder object to allow for chaining of calls to set methods.
         */
        public Builder withNeutralButtonRes(@StringRes int textId,
                                          DialogInterface.OnClickListener listener) {
            params.neutralButtonText = params.context.getText(textId);
            params.neutralButtonListener = listener;
            return this;
        }

        /**
         * Sets a listener to be called when the neutral button of the dialog is pressed.
         *
         * @param text     The text to display in the neutral button
         * @param listener The {@link DialogInterface.OnClickListener} to use.
         * @return This Builder object to allow for chaining of calls to set methods.
         */
        public Builder withNeutralButtonText(CharSequence text,
                                           DialogInterface.OnClickListener listener) {
            params.neutralButtonText = text;
            params.neutralButtonListener = listener;
            return this;
        }

        /**
         * Sets the icon of the neutral button.
         *
         * @param icon     The icon to display in the neutral button
         * @return This Builder object to allow for chaining of calls to set methods.
         */
        public Builder withNeutralButtonIcon(Drawable icon) {
            // This sets only the icon. Text and listener come from the withNeutralButton* methods.
            params.neutralButtonIcon = icon;
            return this;
        }
        /**
         * Sets a listener to be called when the dialog is cancelled.
         *
         * @param onCancelListener  a listener to be called when the dialog is cancelled
         * @return This Builder object to allow for chaining of calls to set
         */
        public COUIAlertDialog.Builder withOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
            params.onCancelListener = onCancelListener;
            return this;
        }

        /**
         * Sets a listener to be called when the dialog is dismissed.
         *
         * @param onDismissListener  a listener to be called while dismisses
         * @return This Builder object to allow for chaining of calls to set
         */
        public COUIAlertDialog.Builder withOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
            params.onDismissListener = onDismissListener;
            return this;
        }

        /**
         * Sets a listener to be invoked when an item in the dialog is selected.
         *
         * @param onItemSelectedListener The listener to be invoked.
         * @return This Builder object to allow for chaining of calls to set methods.
         * @see AdapterView.OnItemSelectedListener
         */
        public COUIAlertDialog.Builder withOnItemSelectedListener(AdapterView.OnItemSelectedListener onItemSelectedListener) {
            // Stored for the controller; create() does not set it on the dialog itself.
            params.onItemSelectedListener = onItemSelectedListener;
            return this;
        }

        /**
         * Sets a listener to be called when the dialog receives a key event.
         *
         * @param onKeyListener  a listener to be called for key events dispatched to the dialog
         * @return This Builder object to allow for chaining of calls to set
         */
        public COUIAlertDialog.Builder withOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
            // create() installs this only when it is non-null, so passing null means
            // setOnKeyListener is never called.
            params.onKeyListener = onKeyListener;
            return this;
        }
        /**
         * Sets a listener to be called when the positive button of the dialog is pressed.
         *
         * @param textId  The resource id of the text to display in the positive button
         * @param listener The {@link DialogInterface.OnClickListener} to use.
         * @return This Builder object to allow for chaining of calls to set methods.
         */
        public COUIAlertDialog.Builder withPositiveButtonRes(@StringRes int textId, DialogInterface.OnClickListener listener) {
            params.positiveButtonText = params.context.getText(textId);
            params.positiveButtonListener = listener;
            return this;
        }

        /**
         * Sets a listener to be called when the positive button of the dialog is pressed.
         *
         * @param text       The text to display in the positive button
         * @param listener   The {@link DialogInterface.OnClickListener} to use.
         * @return This Builder object to allow for chaining of calls to set methods.
         */
        public COUIAlertDialog.Builder withPositiveButtonText(CharSequence text,
                                                              DialogInterface.OnClickListener listener) {
            params.positiveButtonText = text;
            params.positiveButtonListener = listener;
            return this;
        }

        /**
         * Sets the icon of the positive button.
         *
         * @param icon     The icon to display in the positive button
         * @return This Builder object to allow for chaining of calls to set methods.
         */
        public COUIAlertDialog.Builder withPositiveButtonIcon(Drawable icon) {
            // This sets only the icon. Text and listener come from the withPositiveButton*
            // methods.
            params.positiveButtonIcon = icon;
            return this;
        }

        /**
         * Set the Recycle on measure enabled.
         *
         * @param enable whether recycling on measure is enabled
         * @return This Builder object to allow for chaining of calls to set methods.
         */
        @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
        public COUIAlertDialog.Builder withRecycleOnMeasure(boolean enable) {
            // Stored in params for the controller; create() itself does not read it.
            params.recycleOnMeasure = enable;
            return this;
        }

        /**
         * Set a list of single choice items to be displayed in the dialog as the content,
         * you will be notified of the selected item via the supplied listener.
         * This should be an array type i.e. R.array.foo
         *
         * @param itemArrayId The location of the {@link CharSequence} resource id array
         *                    for the items to display.
         * @param checkedIndex    specifies which item is checked.
         * @param listener    notified when an item on the list is clicked.
         * @return This Builder object to allow for chaining of calls to set methods.
         */
        public Builder withSingleChoiceItemsRes(@ArrayRes int itemArrayId, int checkedIndex,
                                              DialogInterface.OnClickListener listener) {
            params.items = params.context.getResources().getTextArray(itemArrayId);
            params.itemsClickListener = listener;
            // checkedIndex is stored without a range check and handed on as given.
            params.checkedItem = checkedIndex;
            params.isSingleChoice = true;
            return this;
        }

        /**
         * Set a list of single choice items, which are supplied by the given {@link Cursor},
         * to be displayed in the dialog as the content, you will be notified of the
         * selected item via the supplied listener.
         *
         * @param cursor         the cursor to retrieve the items from.
         * @param checkedIndex    specifies which item is checked.
         * @param labelColumn    The column name on the cursor containing the string to display
         *                       in the label.
         * @param listener       notified when an item on the list is clicked.
         * @return This Builder object to allow for chaining of calls to set methods.
         */
        public Builder withSingleChoiceCursor(Cursor cursor, int checkedIndex,
                                          String labelColumn, DialogInterface.OnClickListener listener) {
            params.cursor = cursor;
            params.itemsClickListener = listener;
            params.checkedItem = checkedIndex;
            params.labelColumn = labelColumn;
            // Only isSingleChoice is touched here; isMultiChoice keeps whatever an earlier call
            // set.
            params.isSingleChoice = true;
            return this;
        }

        /**
         * Set a list of single choice items, which are supplied by the given {@link ListAdapter},
         * to be displayed in the dialog as the content, you will be notified of the
         * selected item via the supplied listener.
         *
         * @param adapter the adapter that provides the items.
         * @param checkedIndex specifies which item is checked.
         * @param listener notified when an item on the list is clicked.
         * @return This Builder object to allow for chaining of calls to set methods.
         */
        public Builder withSingleChoiceAdapter(ListAdapter adapter, int checkedIndex,
                                         DialogInterface.OnClickListener listener) {
            params.adapter = adapter;
            params.itemsClickListener = listener;
            params.checkedItem = checkedIndex;
            params.isSingleChoice = true;
            return this;
        }

        /**
         * Set a list of single choice items to be displayed in the dialog as the content,
         * you will be notified of the selected item via the supplied listener.
         *
         * @param items   an array of the items to be displayed in the dialog.
         * @param checkedIndex specifies which item is checked.
         * @param listener notified when an item on the list is clicked.
         * @return This Builder object to allow for chaining of calls to set methods.
         */
        public Builder withSingleChoiceItemsArray(CharSequence[] items, int checkedIndex,
                                           DialogInterface.OnClickListener listener) {
            params.items = items;
            params.itemsClickListener = listener;
            params.checkedItem = checkedIndex;
            params.isSingleChoice = true;
            return this;
        }

        /**
         * Set the title using the given resource id.
         *
         * @return This Builder object to allow for chaining of calls to set methods.
         */
        public Builder withTitleRes(@StringRes int titleId) {
            // The title is fetched now through the themed context, and an unknown id throws at
            // this call.
            params.title = params.context.getText(titleId);
            return this;
        }

        /**
         * Set title. Returns this Builder object to allow for chaining of calls to set methods
         *
         * @return This Builder object to allow for chaining of calls to set methods.
         */
        public Builder withTitle(@Nullable CharSequence title) {
            params.title = title;
            return this;
        }

        /**
         * Set a custom view resource to be embedded in the dialog.
         *
         * @param viewResId the id of the layout to inflate in the dialog.
         * @return This Builder object to allow for chaining of calls to set methods.
         */
        public Builder withViewRes(int viewResId) {
            // The custom view and the view resource are alternatives, so setting one clears the
            // other. This also switches off any spacing set by an earlier withViewPadding call.
            params.customView = null;
            params.customViewRes = viewResId;
            params.viewSpacingSpecified = false;
            return this;
        }

        /**
         * Set a view to be embedded in the dialog.
         *
         * @param view the view to be embedded in the dialog
         * @return This Builder object to allow for chaining of calls to set methods.
         */
        public Builder withView(View view) {
            // Same exclusion from the other side: customViewRes becomes 0 and spacing is switched
            // off.
            params.customView = view;
            params.customViewRes = 0;
            params.viewSpacingSpecified = false;
            return this;
        }

        /**
         * Set a view to be embedded inside the dialog with the specified view padding.
         *
         * @param v            The view to embed.
         * @param viewSpacingLeft the padding to apply on the left of the view.
         * @param viewSpacingTop the padding to apply on the top of the view.
         * @param viewSpacingRight the padding to apply on the right of the view.
         * @param viewSpacingBottom the padding to apply on the bottom of the view.
         * @return This Builder object to allow for chaining of calls to set methods.
         */
        @Deprecated
        @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
        public Builder withViewPadding(View v, int viewSpacingLeft, int viewSpacingTop,
                                     int viewSpacingRight, int viewSpacingBottom) {
            params.customView = v;
            params.customViewRes = 0;
            // This is the only path that turns spacing on, and a later withView or withViewRes
            // turns it off again.
            params.viewSpacingSpecified = true;
            params.viewSpacingLeft = viewSpacingLeft;
            params.viewSpacingTop = viewSpacingTop;
            params.viewSpacingRight = viewSpacingRight;
            params.viewSpacingBottom = viewSpacingBottom;
            return this;
        }

        /**
         * Show the alert dialog.
         */
        @Override
        public COUIAlertDialog show() {
            // Each call builds and shows a new dialog from the current params.
            final COUIAlertDialog dialog = create();
            dialog.show();
            return dialog;
        }

        /**
         * Create the dialog from the arguments passed in to the set methods.
         *
         * @return a {@link COUIAlertDialog} created from the arguments passed in to set
         * methods.
         */
        @Override
        public COUIAlertDialog create() {
            // params.context is already themed, and theme is resolved again by the constructor.
            // The params have to be applied to the controller before show(), because onCreate
            // builds the content from the controller.
            final COUIAlertDialog dialog = new COUIAlertDialog(params.context, theme);
            params.apply(dialog.alertController);
            dialog.setCancelable(params.cancelable);
            // setCanceledOnTouchOutside(true) also makes a dialog cancelable, so it is called only
            // when cancelable is true. A non-cancelable dialog keeps whatever touch-outside
            // setting its window already has.
            if (params.cancelable) {
                dialog.setCanceledOnTouchOutside(true);
            }
            // Cancel and dismiss listeners are set even when they are null.
            dialog.setOnCancelListener(params.onCancelListener);
            dialog.setOnDismissListener(params.onDismissListener);
            // Unlike cancel and dismiss, the key listener is set only when it is non-null.
            if (params.onKeyListener != null) {
                dialog.setOnKeyListener(params.onKeyListener);
            }
            return dialog;
        }

        /**
         * The set* overrides keep the base return type, AlertDialog.Builder. Chaining past one of
         * them therefore loses the COUI-specific with* methods unless the result is cast. Each
         * override writes only to params, through its with* twin.
         */
        @Override
        public AlertDialog.Builder setAdapter(ListAdapter adapter, DialogInterface.OnClickListener listener) {
            withAdapter(adapter, listener);
            return this;
        }

        @Override
        public AlertDialog.Builder setCancelable(boolean cancelable) {
            withCancelable(cancelable);
            return this;
        }

        @Override
        public AlertDialog.Builder setCursor(Cursor cursor, DialogInterface.OnClickListener listener,
                                             String labelColumn) {
            withCursor(cursor, listener, labelColumn);
            return this;
        }

        @Override
        public AlertDialog.Builder setCustomTitle(@Nullable View customTitleView) {
            withCustomTitle(customTitleView);
            return this;
        }

        @Override
        public AlertDialog.Builder setIcon(@DrawableRes int iconId) {
            withIconRes(iconId);
            return this;
        }

        @Override
        public AlertDialog.Builder setIconAttribute(@AttrRes int attrId) {
            withIconAttribute(attrId);
            return this;
        }

        @Override
        @Deprecated
        public AlertDialog.Builder setInverseBackgroundForced(boolean useInverseBackground) {
            withInverseBackground(useInverseBackground);
            return this;
        }

        @Override
        public AlertDialog.Builder setItems(@ArrayRes int itemsId, DialogInterface.OnClickListener listener) {
            withItemsRes(itemsId, listener);
            return this;
        }

        @Override
        public AlertDialog.Builder setMessage(@StringRes int messageId) {
            withMessageRes(messageId);
            return this;
        }

        @Override
        public AlertDialog.Builder setMultiChoiceItems(@ArrayRes int itemsId, boolean[] checkedItems,
                                                       DialogInterface.OnMultiChoiceClickListener listener) {
            withMultiChoiceItemsRes(itemsId, checkedItems, listener);
            return this;
        }

        @Override
        public AlertDialog.Builder setNegativeButton(@StringRes int textId, DialogInterface.OnClickListener listener) {
            withNegativeButtonRes(textId, listener);
            return this;
        }

        @Override
        public AlertDialog.Builder setNegativeButtonIcon(Drawable icon) {
            withNegativeButtonIcon(icon);
            return this;
        }

        @Override
        public AlertDialog.Builder setNeutralButton(@StringRes int textId, DialogInterface.OnClickListener listener) {
            withNeutralButtonRes(textId, listener);
            return this;
        }

        @Override
        public AlertDialog.Builder setNeutralButtonIcon(Drawable icon) {
            withNeutralButtonIcon(icon);
            return this;
        }

        @Override
        public AlertDialog.Builder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
            withOnCancelListener(onCancelListener);
            return this;
        }

        @Override
        public AlertDialog.Builder setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
            withOnDismissListener(onDismissListener);
            return this;
        }

        @Override
        public AlertDialog.Builder setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
            withOnItemSelectedListener(listener);
            return this;
        }

        @Override
        public AlertDialog.Builder setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
            withOnKeyListener(onKeyListener);
            return this;
        }

        @Override
        public AlertDialog.Builder setPositiveButton(@StringRes int textId, DialogInterface.OnClickListener listener) {
            withPositiveButtonRes(textId, listener);
            return this;
        }

        @Override
        public AlertDialog.Builder setPositiveButtonIcon(Drawable icon) {
            withPositiveButtonIcon(icon);
            return this;
        }

        @Override
        @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
        public AlertDialog.Builder setRecycleOnMeasureEnabled(boolean enabled) {
            withRecycleOnMeasure(enabled);
            return this;
        }

        @Override
        public AlertDialog.Builder setSingleChoiceItems(@ArrayRes int itemsId, int checkedItem,
                                                        DialogInterface.OnClickListener listener) {
            withSingleChoiceItemsRes(itemsId, checkedItem, listener);
            return this;
        }

        @Override
        public AlertDialog.Builder setTitle(@StringRes int titleId) {
            withTitleRes(titleId);
            return this;
        }

        /**
         * This goes to withViewRes, which clears a view set earlier with setView(View).
         */
        @Override
        public AlertDialog.Builder setView(int layoutResId) {
            withViewRes(layoutResId);
            return this;
        }

        @Override
        public AlertDialog.Builder setIcon(@Nullable Drawable icon) {
            withIcon(icon);
            return this;
        }

        @Override
        public AlertDialog.Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            withItems(items, listener);
            return this;
        }

        @Override
        public AlertDialog.Builder setMessage(@Nullable CharSequence message) {
            withMessage(message);
            return this;
        }

        @Override
        public AlertDialog.Builder setMultiChoiceItems(Cursor cursor, String isCheckedColumn, String labelColumn,
                                                       DialogInterface.OnMultiChoiceClickListener listener) {
            withMultiChoiceCursor(cursor, isCheckedColumn, labelColumn, listener);
            return this;
        }

        @Override
        public AlertDialog.Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            withNegativeButtonText(text, listener);
            return this;
        }

        @Override
        public AlertDialog.Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
            withNeutralButtonText(text, listener);
            return this;
        }

        @Override
        public AlertDialog.Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            withPositiveButtonText(text, listener);
            return this;
        }

        @Override
        public AlertDialog.Builder setSingleChoiceItems(Cursor cursor, int checkedItem, String labelColumn,
                                                        DialogInterface.OnClickListener listener) {
            withSingleChoiceCursor(cursor, checkedItem, labelColumn, listener);
            return this;
        }

        @Override
        public AlertDialog.Builder setTitle(@Nullable CharSequence title) {
            withTitle(title);
            return this;
        }

        @Override
        public AlertDialog.Builder setView(View view) {
            withView(view);
            return this;
        }

        @Override
        public AlertDialog.Builder setMultiChoiceItems(CharSequence[] items, boolean[] checkedItems,
                                                       DialogInterface.OnMultiChoiceClickListener listener) {
            withMultiChoiceItems(items, checkedItems, listener);
            return this;
        }

        @Override
        public AlertDialog.Builder setSingleChoiceItems(ListAdapter adapter, int checkedItem,
                                                        DialogInterface.OnClickListener listener) {
            withSingleChoiceAdapter(adapter, checkedItem, listener);
            return this;
        }

        /**
         * This also routes to withViewPadding, so it is the setter that turns view spacing on.
         */
        @Override
        @Deprecated
        @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
        public AlertDialog.Builder setView(View view, int viewSpacingLeft, int viewSpacingTop,
                                           int viewSpacingRight, int viewSpacingBottom) {
            withViewPadding(view, viewSpacingLeft, viewSpacingTop, viewSpacingRight, viewSpacingBottom);
            return this;
        }

        @Override
        public AlertDialog.Builder setSingleChoiceItems(CharSequence[] items, int checkedItem,
                                                        DialogInterface.OnClickListener listener) {
            withSingleChoiceItemsArray(items, checkedItem, listener);
            return this;
        }
    }
}
