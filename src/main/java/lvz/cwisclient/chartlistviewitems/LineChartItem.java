/*
 * Supplies a list row that draws a line chart from the ChartData given at construction, with the
 * given title as the chart description. It reports type 1, so an adapter that groups rows by type
 * recycles only line rows into it.
 */
package lvz.cwisclient.chartlistviewitems;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.LineData;

import lvz.cwisclient.R;

public class LineChartItem extends ChartItem {

	// 图表标题，作为图表的描述显示
	private String mTitle = "";

	public LineChartItem(ChartData<?> cd, Context c, String title) {
		super(cd);
		mTitle = title;
	}

	private static class ViewHolder {
		LineChart chart;
	}

	@Override
	public int getItemType() {
		return 1;
	}

	@Override
	public View getView(int position, View convertView, Context c) {

		ViewHolder holder;

		// A new row is inflated only when there is no view to reuse. The holder stored as the tag
		// saves the findViewById on later calls. A reused view must come from this class, or the
		// cast to this private ViewHolder fails.
		if (convertView == null) {

			holder = new ViewHolder();

			convertView = LayoutInflater.from(c)
					.inflate(R.layout.list_item_linechart, null);

			holder.chart = (LineChart) convertView.findViewById(R.id.chart);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Title and data are set on every call because a recycled chart may still hold another
		// item's values. mChartData must be a LineData, or the cast throws.
		holder.chart.setDescription(mTitle);
		holder.chart.setData((LineData) mChartData);
		return convertView;
	}
}
