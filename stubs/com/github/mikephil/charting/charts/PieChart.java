// Stand-in for com.github.mikephil.charting.charts.PieChart (charting library, 2.x API): draws the
// entries of the (first) data set as filled slices, the hole and the centre text; the other style
// setters are ignored.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

public class PieChart extends Chart<PieData> {

	private final Legend mLegend = new Legend();
	private String mCenterText = "";
	private float mCenterTextSize = 12f;
	private float mHoleRadius = 50f;

	public PieChart(Context context) {
		super(context);
	}

	public PieChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PieChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public String getCenterText() {
		return mCenterText;
	}

	/** 文字的样式（span）不画，只取其文字 */
	public void setCenterText(CharSequence text) {
		mCenterText = text.toString();
		invalidate();
	}

	public void setCenterTextSize(float size) {
		mCenterTextSize = size;
		invalidate();
	}

	public void setCenterTextTypeface(Typeface tf) {
	}

	/** 孔半径，为饼半径的百分数 */
	public void setHoleRadius(float percent) {
		mHoleRadius = percent;
		invalidate();
	}

	public void setTransparentCircleRadius(float percent) {
	}

	public void setUsePercentValues(boolean enabled) {
	}

	public void setExtraOffsets(float left, float top, float right, float bottom) {
	}

	public Legend getLegend() {
		return mLegend;
	}

	public void animateXY(int durationMillisX, int durationMillisY) {
	}

	@Override
	protected void drawData(Canvas canvas, RectF area) {
		float r = Math.min(area.width(), area.height()) / 2f;
		float cx = area.centerX(), cy = area.centerY();
		RectF oval = new RectF(cx - r, cy - r, cx + r, cy + r);
		mPaint.setStyle(Paint.Style.FILL);
		for (PieDataSet set : mData.getDataSets()) {
			float sum = 0f;
			for (Entry e : set.getYVals())
				sum += Math.abs(e.getVal());
			if (sum == 0f)
				continue;
			float angle = 270f;
			for (int i = 0; i < set.getYVals().size(); i++) {
				float sweep = Math.abs(set.getYVals().get(i).getVal()) / sum * 360f;
				mPaint.setColor(set.getColor(i));
				canvas.drawArc(oval, angle, sweep, true, mPaint);
				angle += sweep;
			}
		}
		mPaint.setColor(Color.WHITE);
		canvas.drawCircle(cx, cy, r * mHoleRadius / 100f, mPaint);
		// 中心文字按行数上移半个高度，使其大致居中
		float lineH = mCenterTextSize * getResources().getDisplayMetrics().density * 1.2f;
		drawText(canvas, mCenterText, mCenterTextSize, cy - lineH * mCenterText.split("\n").length / 2f, true);
	}
}
