// Stand-in for com.github.mikephil.charting.data.PieData (charting library, 2.x API): x labels and the
// one pie data set (none when built empty).
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class PieData extends ChartData<PieDataSet> {

	public PieData() {
		super(new ArrayList<String>(), new ArrayList<PieDataSet>());
	}

	public PieData(List<String> xVals, PieDataSet dataSet) {
		super(xVals, new ArrayList<PieDataSet>());
		mDataSets.add(dataSet);
	}
}
