/*
 * Renders one pie-chart row for a list of chart items. Each constructor loads the OpenSans
 * typeface from assets and builds a styled center label once. getView then inflates or reuses a
 * row, reapplies chart styling and percent formatting to the inherited mChartData, binds it as
 * PieData, and starts an animation. The center text is "CenterText" unless the three-argument
 * constructor supplies one.
 */
package lvz.cwisclient.chartlistviewitems;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;

import lvz.cwisclient.R;

public class PieChartItem extends ChartItem {

	private Typeface mTf;
	private String mCenterText = "";

	public PieChartItem(ChartData<?> cd,Context c) {
		super(cd);
		mCenterText="CenterText";

		// The font file must exist in the app's assets and is read again for each new item. The
		// span is built after mCenterText is assigned because generateCenterText reads that field.
		mTf = Typeface.createFromAsset(c.getAssets(), "OpenSans-Regular.ttf");
		mSpanCenterText = generateCenterText();
	}
	public PieChartItem(ChartData<?> cd,Context c,String centerText) {
		super(cd);
		mCenterText=centerText;

		mTf = Typeface.createFromAsset(c.getAssets(), "OpenSans-Regular.ttf");
		mSpanCenterText = generateCenterText();
	}

	private static class ViewHolder {
		PieChart chart;
	}

	@Override
	public int getItemType() {
		// Fixed type id for pie rows; the ViewHolder cast on the tag below assumes convertView was
		// built by this class's getView.
		return 2;
	}



	private SpannableString mSpanCenterText;

	@Override
	public View getView(int position, View convertView, Context c) {

		ViewHolder holder;

		// A new row is inflated and its PieChart is cached in a ViewHolder tag, while a recycled
		// row reuses the cached chart. This is why all styling below is reapplied on every call
		// instead of only on inflation.
		if (convertView == null) {

			holder = new ViewHolder();

			convertView = LayoutInflater.from(c)
					.inflate(R.layout.list_item_piechart, null);

			holder.chart = (PieChart) convertView.findViewById(R.id.chart);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// apply styling
		holder.chart.setDescription("");
		holder.chart.setHoleRadius(52f);
		holder.chart.setTransparentCircleRadius(57f);

		holder.chart.setCenterText(mSpanCenterText);
		holder.chart.setCenterTextTypeface(mTf);
		holder.chart.setCenterTextSize(12f);

		holder.chart.setUsePercentValues(true);
		// Extra offsets are left, top, right and bottom; the 50 on the right leaves room for the
		// legend placed right of the chart.
		holder.chart.setExtraOffsets(5, 10, 50, 10);

		// These calls change the data object itself, so any chart showing it gets the white,
		// size-12 percent labels.
		mChartData.setValueFormatter(new PercentFormatter());
		mChartData.setValueTypeface(mTf);
		mChartData.setValueTextSize(12f);
		mChartData.setValueTextColor(Color.WHITE);

		// The cast requires the data passed to the constructor to be PieData.
		holder.chart.setData((PieData) mChartData);

		Legend l = holder.chart.getLegend();
		l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);
		l.setYEntrySpace(0f);
		l.setYOffset(0f);

		// Both axes animate over 900 ms, replaying each time the row is bound.
		holder.chart.animateXY(900, 900);
		return convertView;
	}

	private SpannableString generateCenterText() {
		 
		// Both spans cover the whole string, 0 to length. A relative size of 1.6 on the 12f center
		// text size gives about 19.2, and the text takes the first VORDIPLOM template color.
		SpannableString s = new SpannableString(mCenterText);
		s.setSpan(new RelativeSizeSpan(1.6f), 0, mCenterText.length(), 0);
		s.setSpan(new ForegroundColorSpan(ColorTemplate.VORDIPLOM_COLORS[0]), 0, mCenterText.length(), 0);
		return s;
		
	}
}
