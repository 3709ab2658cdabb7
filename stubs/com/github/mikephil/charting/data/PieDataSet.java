// Stand-in for com.github.mikephil.charting.data.PieDataSet (charting library, 2.x API): slice entries,
// label and colours; the slice space is ignored.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet extends DataSet<Entry> {

	public PieDataSet(List<Entry> yVals, String label) {
		super(yVals, label);
	}

	public void setSliceSpace(float degrees) {
	}
}
