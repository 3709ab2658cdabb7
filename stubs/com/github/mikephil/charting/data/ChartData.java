// Stand-in for com.github.mikephil.charting.data.ChartData (charting library, 2.x API): keeps the x
// labels and the data sets it is given; value text is not drawn, its setters are ignored.
package com.github.mikephil.charting.data;

import android.graphics.Typeface;

import com.github.mikephil.charting.formatter.PercentFormatter;

import java.util.List;

public abstract class ChartData<T extends DataSet<?>> {

	protected List<String> mXVals;
	protected List<T> mDataSets;

	public ChartData(List<String> xVals, List<T> dataSets) {
		mXVals = xVals;
		mDataSets = dataSets;
	}

	public List<String> getXVals() {
		return mXVals;
	}

	public List<T> getDataSets() {
		return mDataSets;
	}

	public int getXValCount() {
		return mXVals.size();
	}

	public void setValueFormatter(PercentFormatter f) {
	}

	public void setValueTypeface(Typeface tf) {
	}

	public void setValueTextSize(float size) {
	}

	public void setValueTextColor(int color) {
	}

	public void setDrawValues(boolean enabled) {
	}
}
