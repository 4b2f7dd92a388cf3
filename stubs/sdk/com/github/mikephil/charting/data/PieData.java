package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the chart library's PieData: the one data set a pie chart shows. Slices are not
 * labelled, so the x labels are not kept.
 */
public class PieData {

	private final PieDataSet dataSet;

	public PieData(ArrayList<String> xVals, PieDataSet dataSet) {
		this.dataSet = dataSet;
	}

	public List<PieDataSet> getDataSets() {
		return Collections.singletonList(dataSet);
	}
}
