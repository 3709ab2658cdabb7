// Stand-in for com.github.mikephil.charting.components.XAxis (charting library, 2.x API): no axis is
// drawn, its setters are ignored.
package com.github.mikephil.charting.components;

import android.graphics.Typeface;

public class XAxis {

	public enum XAxisPosition {
		BOTTOM
	}

	public void setPosition(XAxisPosition pos) {
	}

	public void setTypeface(Typeface tf) {
	}

	public void setDrawGridLines(boolean enabled) {
	}
}
