package com.github.mikephil.charting.data;

/**
 * Stand-in for the chart library's Entry: one value of a data set. The chart takes the entries
 * in list order, so the x index is not kept.
 */
public class Entry {

	private final float val;

	public Entry(float val, int xIndex) {
		this.val = val;
	}

	public float getVal() {
		return val;
	}
}
