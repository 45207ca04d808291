// Stand-in for FamiliarRecyclerView (library not served): a RecyclerView that reports clicks on its items.
package cn.iwgang.familiarrecyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class FamiliarRecyclerView extends RecyclerView {
	public interface OnItemClickListener {
		void onItemClick(FamiliarRecyclerView familiarRecyclerView, View view, int position);
	}

	private OnItemClickListener onItemClickListener;

	/** A layout without app:layoutManager gets a vertical list. */
	public FamiliarRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (getLayoutManager() == null) {
			setLayoutManager(new LinearLayoutManager(context));
		}
		addOnChildAttachStateChangeListener(new OnChildAttachStateChangeListener() {
			@Override
			public void onChildViewAttachedToWindow(View view) {
				if (onItemClickListener != null) {
					view.setOnClickListener(v -> onItemClickListener.onItemClick(FamiliarRecyclerView.this, v,
							getChildAdapterPosition(v)));
				}
			}

			@Override
			public void onChildViewDetachedFromWindow(View view) {
			}
		});
	}

	/** Items laid out from now on report their clicks. */
	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
	}
}
