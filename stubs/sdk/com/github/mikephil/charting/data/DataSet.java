package com.github.mikephil.charting.data;

import java.util.List;

/**
 * Stand-in for the chart library's DataSet: the entries of one series. Value labels are on by
 * default.
 */
public abstract class DataSet<T extends Entry> {

	private final List<T> yVals;
	private boolean drawValues = true;

	/**
	 * The label is dropped; the library keeps it.
	 */
	public DataSet(List<T> yVals, String label) {
		this.yVals = yVals;
	}

	public List<T> getYVals() {
		return yVals;
	}

	public void setDrawValues(boolean enabled) {
		drawValues = enabled;
	}

	public boolean isDrawValuesEnabled() {
		return drawValues;
	}
}
