// Stand-in for com.github.mikephil.charting.data.BarEntry (charting library, 2.x API): an Entry drawn
// as a bar.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {

	public BarEntry(float val, int xIndex) {
		super(val, xIndex);
	}
}
