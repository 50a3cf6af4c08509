/*
 * Horizontal row of round dots. setPoint rebuilds the dots and highlights the first, and
 * setCurrentPoint recolours them so only the given index is white. Tapping a dot highlights it and
 * passes its index to the listener, if one is set.
 */
package com.valnenix.utils.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;

/*
 * 横幅的圆点指示器：当前点为白色，其余为灰色；点击某点通知监听者
 */
public class BannerPoint extends LinearLayout {

	public interface OnSelItemListener {
		void onSelItemListener(int idx);
	}

	private OnSelItemListener listener = null;

	public BannerPoint(Context context) {
		super(context);
		setOrientation(LinearLayout.HORIZONTAL);
	}

	public void setOnSelItemListener(OnSelItemListener listener) {
		this.listener = listener;
	}

	public void setPoint(int count) {
		removeAllViews();
		// 8 dp rounded to pixels, e.g. density 2 gives 16 px; half-size margins on each side leave
		// one dot's width between dots.
		int size = (int) (8 * getResources().getDisplayMetrics().density + 0.5f);
		for (int i = 0; i < count; i++) {
			View point = new View(getContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			params.setMargins(size / 2, 0, size / 2, 0);
			// Final copy of i, so each click listener reports its own dot.
			final int idx = i;
			point.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setCurrentPoint(idx);
					if (listener != null) {
						listener.onSelItemListener(idx);
					}
				}
			});
			addView(point, params);
		}
		// After a rebuild the first dot is current; with count 0 there is nothing to colour.
		setCurrentPoint(0);
	}

	public void setCurrentPoint(int index) {
		for (int i = 0; i < getChildCount(); i++) {
			// Each dot gets its own drawable so their colours stay separate; an out-of-range index
			// leaves every dot gray.
			GradientDrawable dot = new GradientDrawable();
			dot.setShape(GradientDrawable.OVAL);
			dot.setColor(i == index ? 0xffffffff : 0x80808080);
			getChildAt(i).setBackground(dot);
		}
	}
}
