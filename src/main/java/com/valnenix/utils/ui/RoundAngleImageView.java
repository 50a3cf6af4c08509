/*
 * Clips an ImageView's drawing to a rounded rectangle. Each corner gets either an elliptical
 * radius of roundWidth by roundHeight pixels or no rounding. The radii come from layout attributes
 * or setParam, and the rounded corners from setArc. Both setters invalidate, so onDraw rebuilds
 * the clip path at the view's current size.
 */
package com.valnenix.utils.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.valnenix.lingjie.R;

/*
 * 圆角图片：按 roundWidth × roundHeight 的半径裁剪所选的角（半径等于图片大小时为圆形）
 */
public class RoundAngleImageView extends ImageView {

	private int roundWidth;
	private int roundHeight;
	private boolean leftTop = true, rightTop = true, rightBottom = true, leftBottom = true;
	private Path path = new Path();
	private RectF rect = new RectF();

	public RoundAngleImageView(Context context) {
		this(context, null);
	}

	public RoundAngleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The default radius is 5 dp in pixels, for example 10 on a density-2 screen; it is used
		// when there are no attributes or an attribute is absent.
		int def = (int) (5 * getResources().getDisplayMetrics().density);
		roundWidth = def;
		roundHeight = def;
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundAngleImageView);
			roundWidth = a.getDimensionPixelSize(R.styleable.RoundAngleImageView_roundWidth, def);
			roundHeight = a.getDimensionPixelSize(R.styleable.RoundAngleImageView_roundHeight, def);
			a.recycle();
		}
	}

	/*
	 * 圆角的横向、纵向半径（像素）
	 */
	public void setParam(int width, int height) {
		roundWidth = width;
		roundHeight = height;
		invalidate();
	}

	/*
	 * 哪些角做成圆角：左上、右上、右下、左下
	 */
	public void setArc(boolean leftTop, boolean rightTop, boolean rightBottom, boolean leftBottom) {
		this.leftTop = leftTop;
		this.rightTop = rightTop;
		this.rightBottom = rightBottom;
		this.leftBottom = leftBottom;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = roundWidth, h = roundHeight;
		// addRoundRect reads the radii as x,y pairs clockwise from top-left, so a corner that is
		// switched off gets 0,0 and stays square.
		float[] radii = { leftTop ? w : 0, leftTop ? h : 0, rightTop ? w : 0, rightTop ? h : 0,
				rightBottom ? w : 0, rightBottom ? h : 0, leftBottom ? w : 0, leftBottom ? h : 0 };
		rect.set(0, 0, getWidth(), getHeight());
		path.reset();
		path.addRoundRect(rect, radii, Path.Direction.CW);
		// Saving before the clip and restoring after it keeps the clip from reaching whatever the
		// canvas draws next.
		int save = canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
