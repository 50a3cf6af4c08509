/*
 * Gallery that turns each fling into one arrow-key step, so a swipe moves exactly one image
 * instead of scrolling by speed; zero spacing keeps images edge to edge.
 */
package com.valnenix.utils.ui;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/*
 * 一屏一张图的 Gallery：一次滑动只翻一张
 */
public class DetialGallery extends Gallery {

	public DetialGallery(Context context) {
		super(context);
		setSpacing(0);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Positive velocityX is a swipe to the right, which goes back one item.
		int keyCode = velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
		onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		return true;
	}
}
