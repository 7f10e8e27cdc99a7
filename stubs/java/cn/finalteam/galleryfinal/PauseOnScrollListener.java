// Stand-in for the GalleryFinal library (cn.finalteam.galleryfinal): only what this app calls.
package cn.finalteam.galleryfinal;

import android.app.Activity;
import android.widget.AbsListView;

/** Set on the picker's grid: pauses image loading while it scrolls or flings (as configured). */
public abstract class PauseOnScrollListener implements AbsListView.OnScrollListener {

	private final boolean pauseOnScroll;
	private final boolean pauseOnFling;
	private Activity activity;

	public PauseOnScrollListener(boolean pauseOnScroll, boolean pauseOnFling) {
		this.pauseOnScroll = pauseOnScroll;
		this.pauseOnFling = pauseOnFling;
	}

	public abstract void resume();

	public abstract void pause();

	/** The picker screen the listener is currently set on. */
	public Activity getActivity() {
		return activity;
	}

	void setActivity(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE) {
			resume();
		} else if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
			if (pauseOnScroll) {
				pause();
			}
		} else if (scrollState == SCROLL_STATE_FLING) {
			if (pauseOnFling) {
				pause();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Only the scroll state matters.
	}
}
