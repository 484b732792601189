/*
 * ImageView that clips its drawing to a rounded rectangle rebuilt each frame from the view size
 * and the radii. If setBorder has been called, it then strokes the same outline.
 */
package com.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片: 图片裁成圆角矩形(没设圆角时是圆形), 可以加一圈边框。
 */
public class CircleImageView extends ImageView {
	/**
	 * -1 means half the width for radiusX or half the height for radiusY. A 100×60 view then gets
	 * rx 50 and ry 30, an ellipse; a square view gets a circle.
	 */
	private int radiusX = -1;
	private int radiusY = -1;
	private Paint borderPaint;
	private Path clipPath = new Path();
	private RectF rect = new RectF();

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setCornerRadius(int radiusX, int radiusY) {
		this.radiusX = radiusX;
		this.radiusY = radiusY;
		invalidate();
	}

	public void setBorder(int color, int width) {
		borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setColor(color);
		borderPaint.setStrokeWidth(width);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		rect.set(0, 0, getWidth(), getHeight());
		float rx = radiusX < 0 ? getWidth() / 2f : radiusX;
		float ry = radiusY < 0 ? getHeight() / 2f : radiusY;
		clipPath.reset();
		clipPath.addRoundRect(rect, rx, ry, Path.Direction.CW);
		// save and restore confine the clip to the image, so the border drawn after restore is not
		// clipped by it.
		canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restore();
		if (borderPaint != null) {
			// The stroke is centered on the outline, so about half its width lies outside the
			// rounded shape.
			canvas.drawPath(clipPath, borderPaint);
		}
	}
}
