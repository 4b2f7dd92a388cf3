package com.github.mikephil.charting.components;

/**
 * Stand-in for the chart library's Legend (the library is not on Maven Central).
 * The stand-in chart draws no legend, so there is nothing to switch.
 */
public class Legend {

	public void setEnabled(boolean enabled) {
	}
}
