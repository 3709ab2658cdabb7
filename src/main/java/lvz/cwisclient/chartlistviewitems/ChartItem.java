/*
 * Base for chart list rows. It keeps the chart data passed in and leaves the view type and the row
 * view to subclasses; bar rows return 0 and line rows return 1.
 */
package lvz.cwisclient.chartlistviewitems;

import android.content.Context;
import android.view.View;

import com.github.mikephil.charting.data.ChartData;

/**
 * 图表列表中的一项。getItemType: 0 柱状图, 1 折线图, 2 饼图（适配器 getViewTypeCount 为 3）
 */
public abstract class ChartItem {

	protected ChartData<?> mChartData;

	public ChartItem(ChartData<?> cd) {
		this.mChartData = cd;
	}

	public abstract int getItemType();

	public abstract View getView(int position, View convertView, Context c);
}
