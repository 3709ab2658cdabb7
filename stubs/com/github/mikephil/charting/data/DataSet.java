// Stand-in for com.github.mikephil.charting.data.DataSet (charting library, 2.x API): keeps a live
// reference to the entry list it is given (not a copy), its label and its colours. As in the library,
// its smallest and largest value are computed at construction and by notifyDataSetChanged only.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public abstract class DataSet<T extends Entry> {

	protected List<T> mYVals;
	protected String mLabel;
	protected int[] mColors = { Color.rgb(100, 160, 220) };
	protected float mYMin = 0f;
	protected float mYMax = 0f;

	public DataSet(List<T> yVals, String label) {
		mYVals = yVals;
		mLabel = label;
		notifyDataSetChanged();
	}

	/** 条目表变了之后须调用：重算最小、最大值（空表时保留原值） */
	public void notifyDataSetChanged() {
		if (mYVals.isEmpty())
			return;
		mYMin = Float.MAX_VALUE;
		mYMax = -Float.MAX_VALUE;
		for (T e : mYVals) {
			mYMin = Math.min(mYMin, e.getVal());
			mYMax = Math.max(mYMax, e.getVal());
		}
	}

	public float getYMin() {
		return mYMin;
	}

	public float getYMax() {
		return mYMax;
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
