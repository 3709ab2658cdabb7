// Stand-in for com.github.mikephil.charting.charts.BarChart (charting library, 2.x API): draws each
// entry as a filled bar (data sets side by side per x index, left and right axis scaled apart);
// the style setters are ignored.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

/**
 * getXAxis, getAxisLeft and getAxisRight hand out axis objects that drawData never reads, so
 * settings made on them change nothing drawn, and moveViewToX does not scroll; in the library
 * these set the axes' range, labels and lines and move the visible window.
 */
public class BarChart extends Chart<BarData> {

	private final XAxis mXAxis = new XAxis();
	private final YAxis mAxisLeft = new YAxis();
	private final YAxis mAxisRight = new YAxis();

	public BarChart(Context context) {
		super(context);
	}

	public BarChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BarChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public XAxis getXAxis() {
		return mXAxis;
	}

	public YAxis getAxisLeft() {
		return mAxisLeft;
	}

	public YAxis getAxisRight() {
		return mAxisRight;
	}

	public void setDrawBarShadow(boolean enabled) {
	}

	public void setDrawValueAboveBar(boolean enabled) {
	}

	public void setTouchEnabled(boolean enabled) {
	}

	public void setMaxVisibleValueCount(int count) {
	}

	public void setPinchZoom(boolean enabled) {
	}

	public void setDrawGridBackground(boolean enabled) {
	}

	public void moveViewToX(float xIndex) {
	}

	@Override
	protected void drawData(Canvas canvas, RectF area) {
		List<BarDataSet> sets = mData.getDataSets();
		// 左(0)右(1)两个轴各自的取值范围，含0；取自各数据集算好存下的最小、最大值
		float[] min = { 0f, 0f };
		float[] max = { 0f, 0f };
		for (BarDataSet set : sets) {
			int a = set.getAxisDependency() == YAxis.AxisDependency.RIGHT ? 1 : 0;
			min[a] = Math.min(min[a], set.getYMin());
			max[a] = Math.max(max[a], set.getYMax());
		}
		float slot = area.width() / Math.max(1, mData.getXValCount());
		float barW = slot / (sets.size() + 1);
		mPaint.setStyle(Paint.Style.FILL);
		for (int k = 0; k < sets.size(); k++) {
			BarDataSet set = sets.get(k);
			int a = set.getAxisDependency() == YAxis.AxisDependency.RIGHT ? 1 : 0;
			float range = max[a] - min[a];
			if (range == 0)
				continue;
			float zero = area.bottom + min[a] / range * area.height();
			List<BarEntry> entries = set.getYVals();
			for (int i = 0; i < entries.size(); i++) {
				BarEntry e = entries.get(i);
				float left = area.left + e.getXIndex() * slot + (k + 0.5f) * barW;
				float y = area.bottom - (e.getVal() - min[a]) / range * area.height();
				mPaint.setColor(set.getColor(i));
				canvas.drawRect(left, Math.min(y, zero), left + barW, Math.max(y, zero), mPaint);
			}
		}
	}
}
