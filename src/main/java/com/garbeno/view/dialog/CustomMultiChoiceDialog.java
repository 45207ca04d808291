/*
 * Builds a dialog whose body is a vertical list of check boxes made in create(), with the optional
 * select-all box last. The builder's checkedItems array is the state they share: each item box
 * writes its own slot and re-derives the select-all box, and the select-all box writes every slot.
 * setMultiChoiceItems must run before create, which reads items and checkedItems.
 */
package com.garbeno.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

/**
 * Multiple choice dialog (the weekday picker): one check box per item and, when asked for, a
 * "select all" box. The builder keeps its own copy of the checked states; getCheckedItems returns
 * that copy as the user left it, so the caller's array changes only when it takes the result.
 */
public class CustomMultiChoiceDialog extends AlertDialog {

	protected CustomMultiChoiceDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String[] items;
		private boolean[] checkedItems;
		private DialogInterface.OnMultiChoiceClickListener multiChoiceListener;
		private boolean showSelectAll;
		private String positiveText, negativeText;
		private DialogInterface.OnClickListener positiveListener, negativeListener;
		private CheckBox[] boxes;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMultiChoiceItems(String[] items, boolean[] checkedItems,
				DialogInterface.OnMultiChoiceClickListener listener, boolean showSelectAll) {
			this.items = items;
			// A null array throws here. The array needs at least items.length entries, since
			// create reads one per item; any extra entries still count in allChecked.
			this.checkedItems = checkedItems.clone();
			this.multiChoiceListener = listener;
			this.showSelectAll = showSelectAll;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			positiveText = text;
			positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			negativeText = text;
			negativeListener = listener;
			return this;
		}

		public boolean[] getCheckedItems() {
			return checkedItems;
		}

		public CustomMultiChoiceDialog create() {
			final CustomMultiChoiceDialog dialog = new CustomMultiChoiceDialog(context);
			dialog.setTitle(title);
			LinearLayout list = new LinearLayout(context);
			list.setOrientation(LinearLayout.VERTICAL);
			boxes = new CheckBox[items.length];
			// The select-all box exists even when it is not shown, so item clicks can always
			// update it.
			final CheckBox all = new CheckBox(context);
			for (int i = 0; i < items.length; i++) {
				final int which = i;
				boxes[i] = new CheckBox(context);
				boxes[i].setText(items[i]);
				boxes[i].setChecked(checkedItems[i]);
				boxes[i].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The click listener runs after the box has toggled itself, so isChecked
						// already holds the new state.
						checkedItems[which] = boxes[which].isChecked();
						// With seven days and six checked, checking the seventh also ticks
						// select-all; unchecking any day clears it.
						all.setChecked(allChecked());
						if (multiChoiceListener != null) {
							multiChoiceListener.onClick(dialog, which, checkedItems[which]);
						}
					}
				});
				list.addView(boxes[i]);
			}
			if (showSelectAll) {
				all.setText(android.R.string.selectAll);
				all.setChecked(allChecked());
				all.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// setChecked does not fire the item boxes' click listeners, so
						// multiChoiceListener is not told of these changes.
						for (int i = 0; i < boxes.length; i++) {
							checkedItems[i] = all.isChecked();
							boxes[i].setChecked(all.isChecked());
						}
					}
				});
				list.addView(all);
			}
			dialog.setView(list);
			if (positiveText != null) {
				dialog.setButton(BUTTON_POSITIVE, positiveText, positiveListener);
			}
			if (negativeText != null) {
				dialog.setButton(BUTTON_NEGATIVE, negativeText, negativeListener);
			}
			return dialog;
		}

		private boolean allChecked() {
			// Returns true for an empty array, so with no items a shown select-all box starts
			// checked.
			for (boolean checked : checkedItems) {
				if (!checked) {
					return false;
				}
			}
			return true;
		}
	}
}
