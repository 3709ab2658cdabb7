// Stand-in for com.github.mikephil.charting.data.BarDataSet (charting library, 2.x API): bar entries,
// label, colours and the axis (scale) they are drawn on.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> {

	private YAxis.AxisDependency mAxisDependency = YAxis.AxisDependency.LEFT;

	public BarDataSet(List<BarEntry> yVals, String label) {
		super(yVals, label);
	}

	public void setAxisDependency(YAxis.AxisDependency dependency) {
		mAxisDependency = dependency;
	}

	public YAxis.AxisDependency getAxisDependency() {
		return mAxisDependency;
	}
}
