// Replacement for the SlideView library: a list row that a left swipe slides open to show its delete area (R.id.holder).
package com.ryg.slideview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.valnenix.lingjie.R;

public class SlideView extends LinearLayout {

	public interface OnSlideListener {
		void onSlide(View view, int status);
	}

	public static final int SLIDE_STATUS_OFF = 0;
	public static final int SLIDE_STATUS_START_SCROLL = 1;
	public static final int SLIDE_STATUS_ON = 2;

	private OnSlideListener listener;
	private int holderWidth;
	private float downX, downY, lastX;
	private boolean sliding;

	public SlideView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
	}

	/** Shows the row full width and moves its R.id.holder (the delete area) just right of it, out of sight. */
	public void setContentView(View content) {
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		View holder = content.findViewById(R.id.holder);
		if (holder == null) {
			return;
		}
		ViewGroup.LayoutParams lp = holder.getLayoutParams();
		holderWidth = lp != null && lp.width > 0 ? lp.width
				: (int) (80 * getResources().getDisplayMetrics().density);
		((ViewGroup) holder.getParent()).removeView(holder);
		addView(holder, new LayoutParams(holderWidth, LayoutParams.MATCH_PARENT));
	}

	public void setOnSlideListener(OnSlideListener l) {
		listener = l;
	}

	public void shrink() {
		scrollTo(0, 0);
	}

	/** Takes the touch events of this row from ListViewCompat; returns true while a horizontal slide is going on. */
	public boolean onRequireTouchEvent(MotionEvent ev) {
		float x = ev.getX(), y = ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = x;
			downY = y;
			sliding = false;
			if (listener != null) {
				listener.onSlide(this, SLIDE_STATUS_START_SCROLL);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (!sliding && Math.abs(x - downX) > slop && Math.abs(x - downX) > Math.abs(y - downY)) {
				sliding = true;
			}
			if (sliding) {
				int sx = (int) (getScrollX() - (x - lastX));
				scrollTo(Math.max(0, Math.min(holderWidth, sx)), 0);
			}
			lastX = x;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (sliding) {
				boolean open = holderWidth > 0 && getScrollX() > holderWidth / 2;
				scrollTo(open ? holderWidth : 0, 0);
				if (listener != null) {
					listener.onSlide(this, open ? SLIDE_STATUS_ON : SLIDE_STATUS_OFF);
				}
				sliding = false;
				return true;
			}
			break;
		}
		return sliding;
	}
}
