// Stand-in for the spinner wheel library (no registry serves it): a vertical wheel that shows
// its current item between setVisibleItems / 2 neighbours on each side, wraps when cyclic, and
// moves its current item when the user drags or flings it.
package antistatic.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import antistatic.spinnerwheel.adapters.NumericWheelAdapter;

public abstract class AbstractWheel extends LinearLayout {

	private final GestureDetector detector;
	private NumericWheelAdapter viewAdapter;
	private int visibleItems = 3;
	private boolean cyclic;
	private int currentItem;
	private float scrolled;

	public AbstractWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				scrolled = 0;
				getParent().requestDisallowInterceptTouchEvent(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				scrolled += dy;
				int steps = (int) (scrolled / itemHeight());
				if (steps != 0) {
					scrolled -= steps * itemHeight();
					setCurrentItem(currentItem + steps);
				}
				return true;
			}

			// A fling changes the current item at once in this stub; the library's wheel animates
			// the scroll and settles on an item afterwards.
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				// A fling runs on for about a fifth of a second at its speed.
				setCurrentItem(currentItem - Math.round(vy / 5 / itemHeight()));
				return true;
			}
		});
	}

	private float itemHeight() {
		return getChildCount() == 0 ? 1 : Math.max(1, getHeight() / getChildCount());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		rebuild();
	}

	public void setCyclic(boolean isCyclic) {
		cyclic = isCyclic;
		rebuild();
	}

	public void setViewAdapter(NumericWheelAdapter adapter) {
		viewAdapter = adapter;
		rebuild();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
		if (count == 0) {
			return;
		}
		currentItem = cyclic ? ((index % count) + count) % count
				: Math.max(0, Math.min(count - 1, index));
		rebuild();
	}

	private void rebuild() {
		removeAllViews();
		if (viewAdapter == null) {
			return;
		}
		int count = viewAdapter.getItemsCount();
		int half = Math.max(1, visibleItems / 2);
		for (int offset = -half; offset <= half; offset++) {
			int index = currentItem + offset;
			if (cyclic) {
				index = ((index % count) + count) % count;
			}
			View item = viewAdapter.getItem(index, null, this);
			if (index < 0 || index >= count) {
				item.setVisibility(INVISIBLE);
			}
			item.setAlpha(offset == 0 ? 1f : 0.5f);
			addView(item);
		}
	}
}
