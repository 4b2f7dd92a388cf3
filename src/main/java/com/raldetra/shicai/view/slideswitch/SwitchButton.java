/*
 * Custom-drawn on/off switch. CompoundButton keeps the checked state and toggles it on click.
 * onMeasure asks for 52×30 dp unless the parent's spec overrides that. onDraw paints a rounded
 * track whose color and knob side follow isChecked, and setChecked invalidates so that each toggle
 * redraws.
 */
package com.raldetra.shicai.view.slideswitch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * 滑动开关: 初始关闭, 点一下切换并通知 OnCheckedChangeListener。
 * 开为绿色底、圆钮在右; 关为灰色底、圆钮在左。
 */
public class SwitchButton extends CompoundButton {
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF track = new RectF();

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		float density = getResources().getDisplayMetrics().density;
		// resolveSize keeps an EXACTLY spec and caps the default at an AT_MOST limit. At density 2
		// the default request is 104×60 px.
		setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
				resolveSize((int) (30 * density), heightMeasureSpec));
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight();
		// A corner radius of half the height makes the track ends fully round. The knob is 3 px
		// smaller than that radius, so a ring of track color shows around it.
		float radius = h / 2;
		track.set(0, 0, getWidth(), h);
		paint.setColor(isChecked() ? Color.rgb(0x4C, 0xD9, 0x64) : Color.rgb(0xCC, 0xCC, 0xCC));
		canvas.drawRoundRect(track, radius, radius, paint);
		paint.setColor(Color.WHITE);
		float cx = isChecked() ? getWidth() - radius : radius;
		canvas.drawCircle(cx, radius, radius - 3, paint);
	}
}
