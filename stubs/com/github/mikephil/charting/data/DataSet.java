// Stand-in for com.github.mikephil.charting.data.DataSet (charting library, 2.x API): keeps a live
// reference to the entry list it is given (not a copy), its label and its colours.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public abstract class DataSet<T extends Entry> {

	protected List<T> mYVals;
	protected String mLabel;
	protected int[] mColors = { Color.rgb(100, 160, 220) };

	public DataSet(List<T> yVals, String label) {
		mYVals = yVals;
		mLabel = label;
	}

	public List<T> getYVals() {
		return mYVals;
	}

	public String getLabel() {
		return mLabel;
	}

	public void setColor(int color) {
		mColors = new int[] { color };
	}

	public void setColors(int[] colors) {
		mColors = colors;
	}

	/** 第index个条目的颜色，颜色按序循环使用 */
	public int getColor(int index) {
		return mColors[index % mColors.length];
	}

	public void setDrawValues(boolean enabled) {
	}
}
