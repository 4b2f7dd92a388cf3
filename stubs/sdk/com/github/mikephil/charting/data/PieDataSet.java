package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the chart library's PieDataSet: the slices and their colours (used in entry
 * order, repeating when there are fewer colours than entries). The stand-in chart draws slices
 * without gaps or selection, so slice space and selection shift are not kept.
 */
public class PieDataSet extends DataSet<Entry> {

	/**
	 * Null until setColors, so getColor throws; the library has a default colour.
	 */
	private List<Integer> colors;

	public PieDataSet(ArrayList<Entry> yVals, String label) {
		super(yVals, label);
	}

	public void setSliceSpace(float degrees) {
	}

	public void setSelectionShift(float shift) {
	}

	public void setColors(ArrayList<Integer> colors) {
		this.colors = colors;
	}

	public int getColor(int index) {
		return colors.get(index % colors.size());
	}
}
