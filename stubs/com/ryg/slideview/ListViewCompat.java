// Replacement for the SlideView library's list: hands each gesture to the SlideView row it starts on.
package com.ryg.slideview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class ListViewCompat extends ListView {

	private SlideView focused;
	private boolean cancelled;

	public ListViewCompat(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// While the row slides sideways the list and the row's children get a cancel instead of the gesture.
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			int pos = pointToPosition((int) ev.getX(), (int) ev.getY());
			View row = pos == INVALID_POSITION ? null : getChildAt(pos - getFirstVisiblePosition());
			focused = row instanceof SlideView ? (SlideView) row : null;
			cancelled = false;
		}
		if (focused != null && focused.onRequireTouchEvent(ev)) {
			if (!cancelled) {
				cancelled = true;
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
			}
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}
}
