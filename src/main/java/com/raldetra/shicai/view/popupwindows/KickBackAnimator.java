/*
 * Maps animation progress to an ease-out curve that overshoots and returns. evaluate turns the
 * fraction into elapsed time over mDuration, and calculate applies the curve to the start value
 * plus the change.
 */
package com.raldetra.shicai.view.popupwindows;

import android.animation.TypeEvaluator;

/**
 * 回弹估值器: 从起点冲过终点一点再回到终点(缓出 + 回弹)。
 */
public class KickBackAnimator implements TypeEvaluator<Float> {
	private static final float OVERSHOOT = 1.70158f; // 冲过终点的幅度
	private float mDuration = 0f;

	public void setDuration(float duration) {
		mDuration = duration;
	}

	@Override
	public Float evaluate(float fraction, Float startValue, Float endValue) {
		float t = mDuration * fraction;
		float b = startValue.floatValue();
		float c = endValue.floatValue() - b;
		return calculate(t, b, c, mDuration);
	}

	/** t 已过时间, b 起点, c 变化量, d 总时长 */
	private Float calculate(float t, float b, float c, float d) {
		// With no duration set (the default 0), the result jumps straight to the end value.
		if (d <= 0) {
			return b + c;
		}
		// p runs from -1 at fraction 0 to 0 at fraction 1. At -1 the bracket is -1+1=0, giving b;
		// at 0 it is 1, giving b+c. Values between these pass beyond b+c before settling.
		float p = t / d - 1;
		return c * (p * p * ((OVERSHOOT + 1) * p + OVERSHOOT) + 1) + b;
	}
}
