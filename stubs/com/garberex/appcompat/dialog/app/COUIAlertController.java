/*
 * In this stub, COUIAlertParams gathers builder settings, and apply() copies them onto an
 * AlertController. It copies the title or custom title, the icon, the message, and each button
 * that has text or an icon. It builds a ListView when items, a cursor or an adapter is given, and
 * adds a custom view or an inflated resource with optional padding. The list's row layout and
 * choice mode follow the multi-choice and single-choice flags. A multi-choice click updates
 * checkedItems and does not dismiss. A single-choice click also keeps the dialog open, while a
 * plain click dismisses it.
 */
package com.garberex.appcompat.dialog.app;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

/**
 * Stand-in for the COUI UI library's alert controller of a COUIAlertDialog, with the params that
 * COUIAlertDialog.Builder collects and applies to it.
 */
public class COUIAlertController extends AlertController {

    public COUIAlertController(Context context, COUIAlertDialog dialog, Window window) {
        super(context, dialog, window);
    }

    /** What a COUIAlertDialog.Builder collects; apply() hands it to the dialog's controller. */
    public static class COUIAlertParams {
        public final Context context;
        public ListAdapter adapter;
        public DialogInterface.OnClickListener itemsClickListener;
        public DialogInterface.OnClickListener positiveButtonListener;
        public DialogInterface.OnClickListener negativeButtonListener;
        public DialogInterface.OnClickListener neutralButtonListener;
        public boolean cancelable = true;
        public boolean inverseBackground;
        public boolean isMultiChoice;
        public boolean isSingleChoice;
        public boolean recycleOnMeasure = true;
        public boolean viewSpacingSpecified;
        public Cursor cursor;
        public String labelColumn;
        public String isCheckedColumn;
        public View customTitleView;
        public View customView;
        public int layout;
        public int iconId;
        public int checkedItem = -1;
        public int customViewRes;
        public int viewSpacingLeft;
        public int viewSpacingTop;
        public int viewSpacingRight;
        public int viewSpacingBottom;
        public Drawable icon;
        public Drawable positiveButtonIcon;
        public Drawable negativeButtonIcon;
        public Drawable neutralButtonIcon;
        public CharSequence[] items;
        public CharSequence[] itemValues;
        public CharSequence message;
        public CharSequence title;
        public CharSequence positiveButtonText;
        public CharSequence negativeButtonText;
        public CharSequence neutralButtonText;
        public DialogInterface.OnMultiChoiceClickListener multiChoiceListener;
        public boolean[] checkedItems;
        public DialogInterface.OnCancelListener onCancelListener;
        public DialogInterface.OnDismissListener onDismissListener;
        public AdapterView.OnItemSelectedListener onItemSelectedListener;
        public DialogInterface.OnKeyListener onKeyListener;

        public COUIAlertParams(Context context) {
            this.context = context;
        }

        public void apply(AlertController controller) {
            controller.layout = layout;
            if (customTitleView != null) {
                controller.setCustomTitle(customTitleView);
            } else {
                controller.setTitle(title);
                if (icon != null) {
                    controller.setIconDrawable(icon);
                } else {
                    controller.setIcon(iconId);
                }
            }
            controller.setMessage(message);
            setButton(controller, DialogInterface.BUTTON_POSITIVE, positiveButtonText, positiveButtonListener,
                    positiveButtonIcon);
            setButton(controller, DialogInterface.BUTTON_NEGATIVE, negativeButtonText, negativeButtonListener,
                    negativeButtonIcon);
            setButton(controller, DialogInterface.BUTTON_NEUTRAL, neutralButtonText, neutralButtonListener,
                    neutralButtonIcon);
            if (items != null || cursor != null || adapter != null) {
                controller.listView = createList(controller);
            }
            View view = customView != null ? customView
                    : customViewRes != 0 ? LayoutInflater.from(context).inflate(customViewRes, null) : null;
            if (view != null && viewSpacingSpecified) {
                controller.setView(view, viewSpacingLeft, viewSpacingTop, viewSpacingRight, viewSpacingBottom);
            } else if (view != null) {
                controller.setView(view);
            }
        }

        private static void setButton(AlertController controller, int which, CharSequence text,
                                      DialogInterface.OnClickListener listener, Drawable icon) {
            if (text != null || icon != null) {
                controller.setButton(which, text, listener, null, icon);
            }
        }

        private ListView createList(AlertController controller) {
            ListView list = new ListView(context);
            int row = isMultiChoice ? android.R.layout.simple_list_item_multiple_choice
                    : isSingleChoice ? android.R.layout.simple_list_item_single_choice
                    : android.R.layout.simple_list_item_1;
            ListAdapter listAdapter = adapter;
            if (listAdapter == null && cursor != null) {
                listAdapter = new SimpleCursorAdapter(context, row, cursor, new String[]{labelColumn},
                        new int[]{android.R.id.text1}, 0);
            } else if (listAdapter == null) {
                listAdapter = new ArrayAdapter<>(context, row, android.R.id.text1, items);
            }
            list.setAdapter(listAdapter);
            list.setChoiceMode(isMultiChoice ? ListView.CHOICE_MODE_MULTIPLE
                    : isSingleChoice ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_NONE);
            if (checkedItems != null) {
                for (int i = 0; i < checkedItems.length; i++) {
                    list.setItemChecked(i, checkedItems[i]);
                }
            } else if (checkedItem >= 0) {
                list.setItemChecked(checkedItem, true);
            } else if (isCheckedColumn != null && cursor != null && cursor.moveToFirst()) {
                do {
                    list.setItemChecked(cursor.getPosition(),
                            cursor.getInt(cursor.getColumnIndexOrThrow(isCheckedColumn)) == 1);
                } while (cursor.moveToNext());
            }
            list.setOnItemClickListener((parent, v, position, id) -> {
                if (isMultiChoice) {
                    if (checkedItems != null) {
                        checkedItems[position] = list.isItemChecked(position);
                    }
                    if (multiChoiceListener != null) {
                        multiChoiceListener.onClick(controller.dialog, position, list.isItemChecked(position));
                    }
                    return;
                }
                if (itemsClickListener != null) {
                    itemsClickListener.onClick(controller.dialog, position);
                }
                if (!isSingleChoice) {
                    controller.dialog.dismiss();
                }
            });
            list.setOnItemSelectedListener(onItemSelectedListener);
            return list;
        }
    }
}
