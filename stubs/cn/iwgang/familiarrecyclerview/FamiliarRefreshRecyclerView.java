// Stand-in for FamiliarRefreshRecyclerView (library not served): a FamiliarRecyclerView whose refresh and load-more are off.
package cn.iwgang.familiarrecyclerview;

import android.content.Context;
import android.util.AttributeSet;

/** The callers only switch pull-refresh and load-more off, so this list has neither. */
public class FamiliarRefreshRecyclerView extends FamiliarRecyclerView {

	public FamiliarRefreshRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPullRefreshEnabled(boolean enabled) {
	}

	public void setLoadMoreEnabled(boolean enabled) {
	}
}
