// Stand-in for com.github.mikephil.charting.charts.Chart (charting library, 2.x API): common base of
// the chart views; keeps the data and description it is given and draws the description, the
// subclass draws the values. No axis text, animation, zoom or gestures.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.ChartData;

/**
 * The description is drawn at the top left and pushes the data area down, where the library draws
 * it in the bottom-right corner; with no data nothing is drawn, where the library shows a no-data
 * message.
 */
public abstract class Chart<T extends ChartData<?>> extends View {

	protected T mData;
	protected String mDescription = "";
	protected float mDescriptionTextSize = 12f;
	protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public Chart(Context context) {
		super(context);
	}

	public Chart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Chart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setData(T data) {
		mData = data;
		invalidate();
	}

	public T getData() {
		return mData;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String desc) {
		mDescription = desc;
		invalidate();
	}

	public void setDescriptionTextSize(float size) {
		mDescriptionTextSize = size;
		invalidate();
	}

	/** 数据集的条目表是活引用，重画即显示当前数据 */
	public void notifyDataSetChanged() {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float top = drawText(canvas, mDescription, mDescriptionTextSize, 0, false);
		if (mData != null)
			drawData(canvas, new RectF(0, top, getWidth(), getHeight()));
	}

	/** 画多行文字（居中或靠左），返回其下沿 */
	protected float drawText(Canvas canvas, String text, float sizeDp, float y, boolean center) {
		if (text == null || text.length() == 0)
			return y;
		float size = sizeDp * getResources().getDisplayMetrics().density;
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(Color.BLACK);
		mPaint.setTextSize(size);
		mPaint.setTextAlign(center ? Paint.Align.CENTER : Paint.Align.LEFT);
		for (String line : text.split("\n")) {
			y += size * 1.2f;
			canvas.drawText(line, center ? getWidth() / 2f : 0, y, mPaint);
		}
		return y + size * 0.3f;
	}

	protected abstract void drawData(Canvas canvas, RectF area);
}
