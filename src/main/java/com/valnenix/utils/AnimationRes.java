/*
 * Builds horizontal slide animations in matching in/out pairs for forward and back screen changes,
 * each moving one full parent width over 300 ms.
 */
package com.valnenix.utils;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/*
 * 窗口切换动画
 */
public class AnimationRes {
	private static final int DURATION = 300;

	public static Animation inFromRightAnimation() {
		return slide(1f, 0f);
	}

	public static Animation outToLeftAnimation() {
		return slide(0f, -1f);
	}

	public static Animation inFromLeftAnimation() {
		return slide(-1f, 0f);
	}

	public static Animation outToRightAnimation() {
		return slide(0f, 1f);
	}

	/**
	 * Values are fractions of the parent's width: 1 is one width to the right, -1 one to the left;
	 * Y stays 0. Each call returns a new animation.
	 */
	private static Animation slide(float fromX, float toX) {
		Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromX, Animation.RELATIVE_TO_PARENT,
				toX, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
		anim.setDuration(DURATION);
		return anim;
	}
}
