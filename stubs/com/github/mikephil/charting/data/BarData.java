// Stand-in for com.github.mikephil.charting.data.BarData (charting library, 2.x API): x labels and bar
// data sets.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarData extends ChartData<BarDataSet> {

	public BarData(List<String> xVals, List<BarDataSet> dataSets) {
		super(xVals, dataSets);
	}
}
