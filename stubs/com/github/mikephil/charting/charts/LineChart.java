// Stand-in for com.github.mikephil.charting.charts.LineChart (charting library, 2.x API): draws each
// data set as a line through its entries, all on one scale.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

public class LineChart extends Chart<LineData> {

	public LineChart(Context context) {
		super(context);
	}

	public LineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LineChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void drawData(Canvas canvas, RectF area) {
		float min = 0f, max = 0f;
		for (LineDataSet set : mData.getDataSets()) {
			for (Entry e : set.getYVals()) {
				min = Math.min(min, e.getVal());
				max = Math.max(max, e.getVal());
			}
		}
		if (max == min)
			return;
		float slot = area.width() / Math.max(1, mData.getXValCount());
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
		for (LineDataSet set : mData.getDataSets()) {
			Path path = new Path();
			for (Entry e : set.getYVals()) {
				float x = area.left + (e.getXIndex() + 0.5f) * slot;
				float y = area.bottom - (e.getVal() - min) / (max - min) * area.height();
				if (path.isEmpty())
					path.moveTo(x, y);
				else
					path.lineTo(x, y);
			}
			mPaint.setColor(set.getColor(0));
			canvas.drawPath(path, mPaint);
		}
	}
}
