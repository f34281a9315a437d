package com.welrilia.gestures;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A horizontal strip holding one view per adapter item. The chosen item is marked selected and
 * scrolled to the middle of the strip, as far as the strip's ends allow.
 */
public class CenterLockHorizontalScrollview extends HorizontalScrollView {

	private LinearLayout container;
	private int currentItem = 0;

	public CenterLockHorizontalScrollview(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
	}

	/**
	 * Replaces the strip's items by the adapter's views.
	 */
	public void attach(Context context, ListAdapter adapter) {
		removeAllViews();
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.HORIZONTAL);
		for (int i = 0; i < adapter.getCount(); i++) {
			container.addView(adapter.getView(i, null, container));
		}
		addView(container);
		currentItem = 0;
	}

	/**
	 * Marks the item as chosen and centres it once the strip is laid out.
	 */
	public void scrollToPosition(final int index, final boolean smooth) {
		currentItem = index;
		for (int i = 0; i < container.getChildCount(); i++) {
			container.getChildAt(i).setSelected(i == index);
		}
		post(new Runnable() {
			@Override
			public void run() {
				View child = container.getChildAt(index);
				if (child == null) {
					return;
				}
				int x = child.getLeft() + child.getWidth() / 2 - getWidth() / 2;
				if (smooth) {
					smoothScrollTo(x, 0);
				} else {
					scrollTo(x, 0);
				}
			}
		});
	}

	/**
	 * Clears the chosen item and goes back to the strip's start.
	 */
	public void clearSelection() {
		currentItem = 0;
		if (container != null) {
			for (int i = 0; i < container.getChildCount(); i++) {
				container.getChildAt(i).setSelected(false);
			}
		}
		scrollTo(0, 0);
	}

	public int getCurrentItem() {
		return currentItem;
	}
}
