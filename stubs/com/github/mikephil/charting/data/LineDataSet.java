// Stand-in for com.github.mikephil.charting.data.LineDataSet (charting library, 2.x API): entries of
// one line, label and colour.
package com.github.mikephil.charting.data;

import java.util.List;

public class LineDataSet extends DataSet<Entry> {

	public LineDataSet(List<Entry> yVals, String label) {
		super(yVals, label);
	}
}
