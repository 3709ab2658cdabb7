// Stand-in for com.github.mikephil.charting.components.YAxis (charting library, 2.x API): no axis is
// drawn, its setters are ignored; AxisDependency picks the scale a bar data set is drawn on.
package com.github.mikephil.charting.components;

import android.graphics.Typeface;

public class YAxis {

	public enum AxisDependency {
		LEFT, RIGHT
	}

	public void setTypeface(Typeface tf) {
	}

	public void setLabelCount(int count, boolean force) {
	}

	public void setSpaceTop(float percent) {
	}

	public void setDrawGridLines(boolean enabled) {
	}
}
