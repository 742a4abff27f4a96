// Stand-in for taptwo's CircleFlowIndicator: one dot per page of a ViewFlow, the current page's dot filled.
package org.taptwo.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CircleFlowIndicator extends View {
	private int count, position;
	private final float radius;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleFlowIndicator(Context context) {
		this(context, null);
	}

	/**
	 * Dot colour and size are fixed here; the library's XML attributes for active and inactive
	 * colours and for radius are not read.
	 */
	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		radius = 4 * density;
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(density);
	}

	/** Called by ViewFlow whenever its pages or its current page change. */
	void update(int count, int position) {
		this.count = count;
		this.position = position;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = (int) (count * 4 * radius) + getPaddingLeft() + getPaddingRight();
		int h = (int) (2 * radius + 2) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float left = (getWidth() - count * 4 * radius) / 2;
		float y = getPaddingTop() + radius + 1;
		for (int i = 0; i < count; i++) {
			paint.setStyle(i == position ? Paint.Style.FILL : Paint.Style.STROKE);
			canvas.drawCircle(left + (4 * i + 2) * radius, y, radius, paint);
		}
	}
}
