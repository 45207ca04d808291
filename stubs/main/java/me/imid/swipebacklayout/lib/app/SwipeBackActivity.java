// Stand-in for SwipeBackLayout's SwipeBackActivity (library not served): a FragmentActivity that a swipe from its left edge closes.
package main.java.me.imid.swipebacklayout.lib.app;

import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class SwipeBackActivity extends FragmentActivity {
	private boolean edgeFromLeft;
	private boolean overrideExitAnimation = true;
	private boolean tracking, swiping;
	private float downX;

	/** Lets a swipe that starts at the left edge close the screen. */
	public void setEdgeFromLeft() {
		edgeFromLeft = true;
	}

	/** When true, a swipe closes the screen without its exit animation, since it has already slid away. */
	public void setOverrideExitAniamtion(boolean override) {
		overrideExitAnimation = override;
	}

	/**
	 * A touch that starts within 20dp of the left edge and moves right drags the screen with it;
	 * let go past a third of the width, the screen finishes, otherwise it slides back.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		View screen = getWindow().getDecorView();
		float dx = ev.getX() - downX;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			tracking = edgeFromLeft && downX < 20 * getResources().getDisplayMetrics().density;
			swiping = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (tracking && !swiping && dx > ViewConfiguration.get(this).getScaledTouchSlop()) {
				swiping = true;
				// The views below stop following this touch.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
			}
			if (swiping) {
				screen.setTranslationX(Math.max(0, dx));
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			tracking = false;
			if (swiping) {
				swiping = false;
				if (ev.getActionMasked() == MotionEvent.ACTION_UP && dx > screen.getWidth() / 3f) {
					finish();
					if (overrideExitAnimation) {
						overridePendingTransition(0, 0);
					}
				} else {
					screen.setTranslationX(0);
				}
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
