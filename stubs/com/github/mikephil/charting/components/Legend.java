// Stand-in for com.github.mikephil.charting.components.Legend (charting library, 2.x API): the legend
// is not drawn, its setters are ignored.
package com.github.mikephil.charting.components;

public class Legend {

	public enum LegendPosition {
		RIGHT_OF_CHART
	}

	public void setPosition(LegendPosition pos) {
	}

	public void setYEntrySpace(float space) {
	}

	public void setYOffset(float offset) {
	}
}
