/*
 * Stores max and progress and draws from them in onDraw; each setter posts a redraw instead of
 * drawing itself.
 */
package com.raldetra.shicai.view.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度条: 灰色底环上画出 progress/max 的弧。进度限制在 0 到 max 之间,
 * 可在非主线程设置。
 */
public class RoundProgressBar extends View {
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();
	private int max = 100;
	private int progress = 0;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
	}

	public synchronized void setMax(int max) {
		this.max = max;
		postInvalidate();
	}

	public synchronized int getProgress() {
		return progress;
	}

	public synchronized void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(progress, max));
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The stroke is a tenth of the shorter side, and the oval is inset by half of it so the
		// ring stays inside the view; a 200x200 view gives a stroke of 20 and an oval from 10 to
		// 190.
		float stroke = Math.min(getWidth(), getHeight()) / 10f;
		float half = stroke / 2;
		paint.setStrokeWidth(stroke);
		oval.set(half, half, getWidth() - half, getHeight() - half);
		paint.setColor(Color.rgb(0xDD, 0xDD, 0xDD));
		canvas.drawArc(oval, 0, 360, false, paint);
		if (max > 0) {
			paint.setColor(Color.rgb(0xFF, 0x66, 0x00));
			// Starts at the top (-90°) and sweeps clockwise, so progress 25 of 100 sweeps 90°. The
			// max > 0 check avoids dividing by zero.
			canvas.drawArc(oval, -90, 360f * progress / max, false, paint);
		}
	}
}
