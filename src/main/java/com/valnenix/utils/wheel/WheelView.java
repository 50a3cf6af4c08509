/*
 * Lays the adapter's rows out around currentItem at a fixed row height, over a band that marks the
 * centre, and turns a vertical drag into a new current item. While a drag lasts, onTouchEvent only
 * shifts the rows by offsetY. On release it rounds the drag to whole rows, clamps the result to
 * the adapter and hands it to setCurrentItem.
 */
package com.valnenix.utils.wheel;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/*
 * 纵向滚轮：显示以当前项为中心的 visibleItems 行，当前项加深并有底色；
 * 上下拖动按拖动的行数改变当前项。
 * setCurrentItem 在当前项改变、或 setAdapter 换了数据之后，通知 OnWheelChangedListener
 */
public class WheelView extends View {

	private WheelAdapter adapter = null;
	private int currentItem = 0;
	private int visibleItems = 5;
	private boolean isDataChanged = false;
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint bandPaint = new Paint();
	private float downY;
	private float offsetY = 0;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
		textPaint.setTextAlign(Paint.Align.CENTER);
		bandPaint.setColor(0xffe8e8e8);
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		isDataChanged = true;
		invalidate();
	}

	public void setCurrentItem(int index) {
		// Calls with no adapter, or with an index outside the adapter, are ignored and leave
		// isDataChanged set.
		if (adapter == null || index < 0 || index >= adapter.getItemsCount()) {
			return;
		}
		if (index != currentItem || isDataChanged) {
			int old = currentItem;
			currentItem = index;
			isDataChanged = false;
			// Listeners are iterated over a copy, so a listener that adds another during onChanged
			// doesn't disturb the loop.
			for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
				listener.onChanged(this, old, index);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int getItemHeight() {
		// Row height is 2.2 times the text size; for example, 16sp at scaled density 2 gives 32px
		// text and int(70.4) = 70px rows.
		return (int) (textPaint.getTextSize() * 2.2f);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = resolveSize(getItemHeight() * visibleItems, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int itemHeight = getItemHeight();
		float centerY = getHeight() / 2f;
		canvas.drawRect(0, centerY - itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, bandPaint);
		if (adapter == null) {
			return;
		}
		// Subtracting the mean of ascent and descent centres the glyphs vertically on each row's
		// midline.
		float textOffset = (textPaint.descent() + textPaint.ascent()) / 2;
		// One row beyond each visible half is drawn, so rows sliding in during a drag already
		// appear; with 5 visible items, indexes current-3 to current+3 are drawn, and rows the
		// adapter returns null for are skipped.
		int half = visibleItems / 2 + 1;
		for (int i = currentItem - half; i <= currentItem + half; i++) {
			String text = adapter.getItem(i);
			if (text == null) {
				continue;
			}
			textPaint.setColor(i == currentItem ? 0xff000000 : 0xff909090);
			float y = centerY + (i - currentItem) * itemHeight + offsetY - textOffset;
			canvas.drawText(text, getWidth() / 2f, y, textPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			// Stops the parent from intercepting, so an enclosing scroll view can't take over the
			// vertical drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			offsetY = event.getY() - downY;
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Dragging up gives a negative delta, hence the minus sign: a 150px upward drag over
			// 70px rows gives round(2.14) = 2 rows forward.
			int steps = Math.round(-(event.getY() - downY) / getItemHeight());
			offsetY = 0;
			if (adapter != null && adapter.getItemsCount() > 0) {
				int index = Math.max(0, Math.min(adapter.getItemsCount() - 1, currentItem + steps));
				setCurrentItem(index);
			}
			invalidate();
			break;
		}
		return true;
	}
}
