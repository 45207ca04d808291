// Stand-in for WaterDropListView (library not served): a ListView with pull-down refresh and load-more at its end.
package medusa.theone.waterdroplistview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

public class WaterDropListView extends ListView {
	public interface IWaterDropListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private final TextView header, footer;
	private final int pullDistance;
	private IWaterDropListViewListener listener;
	private boolean refreshing, loading, pullLoad;
	private float downY;

	public WaterDropListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pullDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
		// The header is a plain text row here; the library's header draws a stretching water drop
		// while the list is pulled.
		header = row(context);
		footer = row(context);
		footer.setText("Load more");
		footer.setOnClickListener(v -> startLoadMore());
		addHeaderView((FrameLayout) header.getParent(), null, false);
		addFooterView((FrameLayout) footer.getParent(), null, false);
	}

	/** A text row in a holder, so the holder shrinks to nothing while the text is gone. */
	private TextView row(Context context) {
		FrameLayout holder = new FrameLayout(context);
		TextView t = new TextView(context);
		t.setGravity(Gravity.CENTER);
		t.setPadding(0, pullDistance / 4, 0, pullDistance / 4);
		t.setVisibility(GONE);
		holder.addView(t);
		return t;
	}

	public void setWaterDropListViewListener(IWaterDropListViewListener listener) {
		this.listener = listener;
	}

	/** Shows the load-more row at the end of the list. */
	public void setPullLoadEnable(boolean enable) {
		pullLoad = enable;
		footer.setVisibility(enable ? VISIBLE : GONE);
	}

	public void stopRefresh() {
		refreshing = false;
		header.setVisibility(GONE);
	}

	public void stopLoadMore() {
		loading = false;
		footer.setText("Load more");
	}

	/** Pulling down at the top past the pull distance refreshes; pulling up at the end loads more. */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		float dy = ev.getY() - downY;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!refreshing && dy > 0 && atTop()) {
				header.setVisibility(VISIBLE);
				header.setText(dy > pullDistance ? "Release to refresh" : "Pull down to refresh");
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!refreshing && header.getVisibility() == VISIBLE) {
				if (dy > pullDistance) {
					refreshing = true;
					header.setText("Refreshing...");
					if (listener != null) {
						listener.onRefresh();
					}
				} else {
					header.setVisibility(GONE);
				}
			} else if (dy < -pullDistance && getLastVisiblePosition() == getCount() - 1) {
				startLoadMore();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (!refreshing) {
				header.setVisibility(GONE);
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private boolean atTop() {
		return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	private void startLoadMore() {
		if (pullLoad && !loading) {
			loading = true;
			footer.setText("Loading...");
			if (listener != null) {
				listener.onLoadMore();
			}
		}
	}
}
