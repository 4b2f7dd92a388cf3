package com.github.mikephil.charting.charts;

import java.util.List;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

/**
 * Stand-in for the chart library's PieChart (the library is not on Maven Central): a plain View
 * that draws the slices as arcs in the data set's colours, in proportion to the entries, starting
 * at the rotation angle, around a see-through hole (the app always asks for one). It draws no
 * texts, legend or touch rotation: those settings are accepted and not kept.
 */
public class PieChart extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private final Legend legend = new Legend();
	private PieData data;
	/**
	 * Starts at 0, so with no setHoleRadius call no hole shows; the library's default is 50
	 * percent.
	 */
	private float holeRadius;// 占半径的百分比
	private float rotationAngle;
	private float phaseY = 1f;

	public PieChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHoleColorTransparent(boolean enable) {
	}

	public void setHoleRadius(float percent) {
		holeRadius = percent;
	}

	/**
	 * Ignored: a hole of holeRadius is drawn either way, while the library draws none when this is
	 * false.
	 */
	public void setDrawHoleEnabled(boolean enabled) {
	}

	public void setRotationAngle(float angle) {
		rotationAngle = angle;
	}

	public void setTransparentCircleRadius(float percent) {
	}

	public void setDescription(String desc) {
	}

	public void setDrawSliceText(boolean enabled) {
	}

	public void setDrawCenterText(boolean enabled) {
	}

	public void setRotationEnabled(boolean enabled) {
	}

	public void setUsePercentValues(boolean enabled) {
	}

	public void setCenterText(String text) {
	}

	public void setData(PieData data) {
		this.data = data;
		invalidate();
	}

	public PieData getData() {
		return data;
	}

	public Legend getLegend() {
		return legend;
	}

	/** Grows the slices from nothing to their full size in the given time. */
	public void animateY(int durationMillis) {
		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(durationMillis);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				phaseY = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (data == null) {
			return;
		}
		PieDataSet set = data.getDataSets().get(0);
		List<Entry> entries = set.getYVals();
		float total = 0;
		for (Entry e : entries) {
			total += e.getVal();
		}
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		if (total <= 0 || w <= 0 || h <= 0) {
			return;
		}
		float radius = Math.min(w, h) / 2f;
		float cx = getPaddingLeft() + w / 2f;
		float cy = getPaddingTop() + h / 2f;
		float hole = radius * holeRadius / 100f;
		// 每块画成一段粗弧线，弧线里面就是洞
		float mid = (radius + hole) / 2f;
		oval.set(cx - mid, cy - mid, cx + mid, cy + mid);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(radius - hole);
		float angle = rotationAngle;
		for (int i = 0; i < entries.size(); i++) {
			float sweep = entries.get(i).getVal() / total * 360f * phaseY;
			paint.setColor(set.getColor(i));
			canvas.drawArc(oval, angle, sweep, false, paint);
			angle += sweep;
		}
	}
}
