/*
 * Lets a ScrollView take over a touch gesture only when the gesture moves at least as much
 * vertically as horizontally, leaving sideways swipes to child views. canScroll records that
 * direction decision for the gesture and is reset when the finger lifts.
 */
package com.valnenix.lingjie;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * 自定义viewscroller,它能识别上下滚动还是左右划动，对于上下滚动，它会正常消费事件，而对于左右划动，他会返回到上一层
 */
public class ScrollView1 extends ScrollView
{
View.OnTouchListener mGestureListener;

/**
* 自定义手势识别器，用来判断是上下滚动还是左右划动
*/
private GestureDetector mGestureDetector = new GestureDetector(new YScrollDetector());

/**
* 是否可以滚动 主要用来判断第一次触摸的方向
*/
private boolean canScroll = true;

public ScrollView1(Context context, AttributeSet attrs)
{
super(context, attrs);

}

public boolean onInterceptTouchEvent(MotionEvent ev)
{
 //手指抬起时，恢复默认值
if (ev.getAction() == MotionEvent.ACTION_UP)
{
canScroll = true;
}
   //进行左右与上下滑动的判断，左右滑动返回false，否则返回true
return super.onInterceptTouchEvent(ev) && mGestureDetector.onTouchEvent(ev);
}

/**
* 自定义竖直滚动的检测器，如果移动的垂直距离大于水平距离，可以滚动返回true；否则，不可以滚动返回false;
*/
class YScrollDetector extends GestureDetector.SimpleOnGestureListener
{

@Override
public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
{
    if (canScroll)
    {
        // Example: distanceX 12 and distanceY 5 set canScroll to false, and the outer if keeps it
        // false for later moves until ACTION_UP.
        if (Math.abs(distanceY) >= Math.abs(distanceX))
        {
            canScroll = true;
        } else
        {
            canScroll = false;
        }

    }

    return canScroll;
}

}
}
