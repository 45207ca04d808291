package com.garbeno.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Input dialog: a title above a content layout, with cancel and OK buttons under it. The OK
 * button hands the content view to the positive listener, then closes the dialog.
 */
public class MDDialog extends Dialog {

	public interface ContentViewOperator {
		void operate(View contentView);
	}

	public interface OnMultiClickListener {
		void onClick(View clickedView, View contentView);
	}

	private MDDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public static class Builder {
		private Context context;
		private int contentLayout;
		private ContentViewOperator operator;
		private String title;
		private OnMultiClickListener positiveListener;
		private int widthMaxDp;
		private boolean showButtons = true;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setContentView(int layoutRes) {
			contentLayout = layoutRes;
			return this;
		}

		public Builder setContentViewOperator(ContentViewOperator operator) {
			this.operator = operator;
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setPositiveButtonMultiListener(OnMultiClickListener listener) {
			positiveListener = listener;
			return this;
		}

		public Builder setWidthMaxDp(int dp) {
			widthMaxDp = dp;
			return this;
		}

		public Builder setShowButtons(boolean show) {
			showButtons = show;
			return this;
		}

		public MDDialog create() {
			final MDDialog dialog = new MDDialog(context);
			int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
					context.getResources().getDisplayMetrics());
			LinearLayout root = new LinearLayout(context);
			root.setOrientation(LinearLayout.VERTICAL);
			root.setPadding(pad, pad, pad, pad);
			TextView titleView = new TextView(context);
			titleView.setText(title);
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			root.addView(titleView);
			final View contentView = LayoutInflater.from(context).inflate(contentLayout, root, false);
			root.addView(contentView);
			if (operator != null) {
				operator.operate(contentView);
			}
			if (showButtons) {
				LinearLayout buttons = new LinearLayout(context);
				buttons.setGravity(Gravity.END);
				Button cancel = new Button(context);
				cancel.setText(android.R.string.cancel);
				cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				Button ok = new Button(context);
				ok.setText(android.R.string.ok);
				ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (positiveListener != null) {
							positiveListener.onClick(v, contentView);
						}
						dialog.dismiss();
					}
				});
				buttons.addView(cancel);
				buttons.addView(ok);
				root.addView(buttons);
			}
			dialog.setContentView(root);
			int maxWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, widthMaxDp,
					context.getResources().getDisplayMetrics());
			int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
			dialog.getWindow().setLayout(widthMaxDp > 0 ? Math.min(maxWidth, screenWidth)
					: ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			return dialog;
		}
	}
}
