/*
 * Turns text rows (split on \r\n) of fields (split on ～) into MPAndroidChart bar, line or pie data
 * wrapped in ChartItem views. The parse methods fill three shared lists: XYNames holds series
 * names, Xnames holds x-axis labels, and Yvalues holds one float array per series, indexed by row.
 * GetChartItem then reads whatever those lists hold. GetChartDataV and GetChartItemListDataV pivot
 * long-form rows into a wide text table and feed it back through GetChartDataH, so a parse call
 * has to come before GetChartItem, and each parse clears what the previous one left.
 */
package lvz.cwisclient.chartactivity;

import android.content.Context;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.util.ArrayList;

import lvz.cwisclient.chartlistviewitems.BarChartItem;
import lvz.cwisclient.chartlistviewitems.ChartItem;
import lvz.cwisclient.chartlistviewitems.LineChartItem;
import lvz.cwisclient.chartlistviewitems.PieChartItem;
import lvz.cwisclient.funcglobals.StaticUtils;

/**
 * 将查询结果转换为可视化图表列表<br>
 * 包含转换为图表数据—数据为：<br>
 * ArrayList<String> XYNames = new ArrayList<String>();//多个数组的名称，如人员名字等；<br>
 * ArrayList<String> Xnames = new ArrayList<String>();//成员名称；<br>
 * ArrayList<float[]> Yvalues = new ArrayList<float[]>();//值；<br>
 *
 */
public class QueryReslutToChartArrayList {
	/**
	 * Passed to setDrawValues on bar data, line data and non-empty pie data; the empty PieData
	 * returned when there is no series does not get it.
	 */
	public boolean _isDrawValues=true;//是否绘图标注
	public String chartTitledesc = "";// 种类描述
	public ArrayList<String> XYNames = new ArrayList<String>();
	public ArrayList<String> Xnames = new ArrayList<String>();
	/**
	 * GetChartValues gives every array one entry per input row, and generateBarData and
	 * generateLineData use the first array's length for every series.
	 */
	public ArrayList<float[]> Yvalues = new ArrayList<float[]>();

	/**
	 * Handed to every chart item built by GetChartItem.
	 */
	Context _context;

	public QueryReslutToChartArrayList(Context context) {
		_context = context;
	}
	public QueryReslutToChartArrayList(Context context,boolean isDrawValues) {
		_isDrawValues = isDrawValues;
		_context = context;
	}

	/**
	 * 取得需要绘制图表的数据<br>
	 * 横向数据格式：“数据～数据～数据\r\n”
	 * @param formatResult
	 * @param xNameIndex
	 * @param valueNames
	 * @param yValueIndexs
	 */
	public void GetChartDataH(String formatResult, int xNameIndex,
			String[] valueNames, final int[] yValueIndexs) {
		// GetChartValues does not touch XYNames, so the names set next become the legend labels,
		// matched to Yvalues by position.
		GetChartValues(formatResult, xNameIndex, yValueIndexs);
		GetChartValueNames(valueNames);
	}

	/**
	 * 得到图例名称
	 */
	public void GetChartValueNames(String[] ValueNames) {
		// generateBarData and generateLineData look up one name per series, so passing fewer names
		// than Yvalues has arrays ends in an index error.
		XYNames.clear();
		for (int i = 0; i < ValueNames.length; i++) {
			XYNames.add(ValueNames[i]);
		}

	}

	/**
	 * 得到需要绘制图表的数据<br>
	 * 横向数据格式：“数据～数据～数据\r\n”<br>
	 * 
	 * @param formatResult
	 * @param xNameIndex
	 * @param yValueIndexs
	 * @return
	 */
	public String GetChartValues(String formatResult, final int xNameIndex,
			final int[] yValueIndexs) {
		// Reads column-wise, so each y index becomes one series across all rows:
		// "Jan～5～7\r\nFeb～3～1" with xNameIndex 0 and yValueIndexs {1,2} gives Xnames [Jan, Feb]
		// and Yvalues [{5,3},{7,1}]. Both lists are cleared first, so an early return leaves them
		// empty.
		Xnames.clear();
		Yvalues.clear();
		String res = "";
		final ArrayList<String[]> tmpYvaluesString = new ArrayList<String[]>();
		String[] groups = formatResult.split("\r\n");
		int c, r;
		if (groups.length >= 1) {
			String firstRow = groups[0];
			String[] firstFields = firstRow.split("\uff5e");
			// Only the first row is checked for two fields; every row still needs a field at
			// xNameIndex and a number at each y index, or the array access or Float.parseFloat
			// throws.
			if (firstFields.length < 2) {
				return "";
			}
		} else {
			return "";
		}

		// 取出所有的X值项（有重复项的），和一组完整的Y值项（有重复项的）
		for (r = 0; r < groups.length; r++) {
			// Duplicate x names are kept here, unlike in GetChartDataV, so Xnames has one label
			// per row and lines up index for index with each Yvalues array.
			String[] tmps = groups[r].split("\uff5e");
			Xnames.add(tmps[xNameIndex]);
			tmpYvaluesString.add(tmps);
		}

		// 取出各种Y值项，并转换为数组
		for (int i = 0; i < yValueIndexs.length; i++) {
			c = yValueIndexs[i];
			float[] f = new float[groups.length];
			res = "";
			for (r = 0; r < groups.length; r++) {
				String[] tmps = tmpYvaluesString.get(r);
				f[r] = Float.parseFloat(tmps[c]);
			}
			Yvalues.add(f);
		}

		// res is reset to "" in the loop and never filled, so the result is an empty string on
		// every path; the output is in the lists.
		return res;
	}

	/**
	 * 取得需要绘制图表的数据<br>
	 * 横向数据格式：“数据～数据～数据\r\n”
	 * 
	 * @param formatResult
	 * @param xClassNameIndex
	 * @param yValueIndex
	 * @param xyNameIndex
	 * @return
	 */
	public String GetChartDataV(String formatResult, final int xClassNameIndex,
			final int yValueIndex, final int xyNameIndex) {
		// Pivots long-form rows into the wide text that GetChartDataH expects. Suppose the
		// de-duplicated Xnames is [A, B] and XYNames is [Tom, Ann]: rows "A～Tom～5", "A～Ann～3" and
		// "B～Tom～2" become "A～5～3\r\nB～2～0". Then yIndexs {1,2} yield the series Tom {5,2} and Ann
		// {3,0}.
		Xnames.clear();
		Yvalues.clear();
		XYNames.clear();
		String res = "";
		String[] groups = formatResult.split("\r\n");
		int r = 0;

		if (groups.length >= 1) {
			String firstRow = groups[0];
			String[] firstFields = firstRow.split("\uff5e");
			if (firstFields.length < 2) {
				return "";
			}
		} else {
			return "";
		}
		for (r = 0; r < groups.length; r++) {
			String[] tmps = groups[r].split("\uff5e");
			Xnames.add(tmps[xClassNameIndex]);
			XYNames.add(tmps[xyNameIndex]);
		}
		Xnames = StaticUtils.RemoveDuplicate(Xnames);
		XYNames = StaticUtils.RemoveDuplicate(XYNames);

		for (int i = 0; i < Xnames.size(); i++) {
			String tmp = Xnames.get(i);
			for (int k = 0; k < XYNames.size(); k++) {
				for (r = 0; r < groups.length; r++) {
					String[] tmps = groups[r].split("\uff5e");
					// A row too short to hold the value column is treated as not found, which can
					// produce a "0" cell.
					if (tmps.length <= yValueIndex)
						continue;
					if (tmps[xClassNameIndex].equals(Xnames.get(i))
							&& tmps[xyNameIndex].equals(XYNames.get(k))) {
						tmp += "\uff5e" + tmps[yValueIndex];
						// Only the first matching row counts, and a later duplicate pair is
						// ignored. Breaking also leaves r below groups.length, which is how the
						// check below tells a found value from a missing one.
						break;
					}
				}
				if (r == groups.length) {
					tmp += "\uff5e" + "0";
				}
			}
			if (i == 0) {
				res = tmp;
			} else {
				res += "\r\n" + tmp;
			}
		}

		// Column 0 of each pivoted row holds the class name, so the series sit at columns 1
		// through XYNames.size().
		int[] yIndexs = new int[XYNames.size()];
		for (int i = 0; i < XYNames.size(); i++) {
			yIndexs[i] = i + 1;
		}

		String[] valueNames = new String[XYNames.size()];
		XYNames.toArray(valueNames);
		// XYNames is copied into an array beforehand because GetChartValueNames clears that same
		// list before refilling it.
		GetChartDataH(res, 0, valueNames, yIndexs);
		return "";
	}

	/**
	 * 得到图表List—从数据<br>
	 * 
	 * @param formatResult
	 * @param classNameIndex
	 * @param xNameIndex
	 * @param yValueIndex
	 * @return
	 */
	public ArrayList<ChartItem> GetChartItemListDataV(String formatResult,
			final int classNameIndex, final int xNameIndex,
			final int yValueIndex, final int ChartItemType, String chartTitle,
			ArrayList<ChartItem> ci_list) {
		// Builds one single-series chart per distinct value in the class column and appends it to
		// ci_list. The list is returned, and on the early returns it comes back unchanged. Each
		// title is the class name followed by chartTitle.
		XYNames.clear();
		Yvalues.clear();
		Xnames.clear();
		ArrayList<String> ClassNames = new ArrayList<String>();

		String res = "";
		String[] groups = formatResult.split("\r\n");
		int r = 0;

		if (groups.length >= 1) {
			String firstRow = groups[0];
			String[] firstFields = firstRow.split("\uff5e");
			if (firstFields.length < 2) {
				return ci_list;
			}
		} else {
			return ci_list;
		}

		for (r = 0; r < groups.length; r++) {
			String[] tmps = groups[r].split("\uff5e");
			ClassNames.add(tmps[classNameIndex]);
		}
		ClassNames = StaticUtils.RemoveDuplicate(ClassNames);

		for (int i = 0; i < ClassNames.size(); i++) {
			Xnames.clear();
			Yvalues.clear();
			XYNames.clear();
			// GetChartDataH below replaces this with the same single name, which becomes the
			// legend label.
			XYNames.add(ClassNames.get(i));

			for (r = 0; r < groups.length; r++) {
				String[] tmps = groups[r].split("\uff5e");
				if (tmps[classNameIndex].equals(ClassNames.get(i))) {
					Xnames.add(tmps[xNameIndex]);
				}
			}
			Xnames = StaticUtils.RemoveDuplicate(Xnames);
			res = "";
			// For the current class, each distinct x name gets one row "name～value". The first
			// matching row supplies the value, and a missing or too-short row gives "0".
			for (int k = 0; k < Xnames.size(); k++) {
				String tmp = Xnames.get(k);
				for (r = 0; r < groups.length; r++) {
					String[] tmps = groups[r].split("\uff5e");
					if (tmps.length <= yValueIndex)
						continue;
					if (tmps[classNameIndex].equals(ClassNames.get(i))
							&& tmps[xNameIndex].equals(Xnames.get(k))) {
						tmp += "\uff5e" + tmps[yValueIndex];
						break;
					}
				}
				if (r == groups.length) {
					tmp += "\uff5e" + "0";
				}
				if (res.equals("")) {
					res = tmp;
				} else {
					res += "\r\n" + tmp;
				}
			}

			// Column 0 holds the x name and column 1 the value, giving one series. The item is
			// built at once because the next iteration clears the shared lists.
			GetChartDataH(res, 0, new String[] { ClassNames.get(i) },
					new int[] { 1 });
			ci_list.add(GetChartItem(ChartItemType, ClassNames.get(i)
					+ chartTitle));
		}
		return ci_list;
	}

	/**
	 * 得到图表条目项
	 * 
	 * @param ChartItemType
	 *            0:BarChartItem 1:LineChartItem 2:PieChartItem 其他:null
	 * @param chartTitle
	 */
	public ChartItem GetChartItem(int ChartItemType, String chartTitle) {
		// Reads the shared lists as they stand, so it must follow a parse call; a type other than
		// 0, 1 or 2 returns null.
		ChartItem ci = null;
		if (ChartItemType == 0) {
			ci = new BarChartItem(generateBarData(XYNames, Xnames, Yvalues),
					_context, chartTitle);
		} else if (ChartItemType == 1) {
			ci = new LineChartItem(generateLineData(XYNames, Xnames, Yvalues),
					_context, chartTitle);
		} else if (ChartItemType == 2) {
			ci = new PieChartItem(generatePieData(XYNames, Xnames, Yvalues),
					_context, chartTitle);
		}
		return ci;
	}

	/**
	 * 写入数据，数组为多个—用于柱状图
	 * 
	 * @param dataNames
	 *            ：种类名称
	 * @param Xfieldnames
	 *            ：成员名称
	 * @param Yvalues
	 *            ：按照成员找到的该项种类的值
	 */
	private BarData generateBarData(ArrayList<String> dataNames,
			ArrayList<String> Xfieldnames, ArrayList<float[]> Yvalues) {
		// x轴成员名字
		ArrayList<String> xVals = new ArrayList<String>();
		for (int i = 0; i < Xfieldnames.size(); i++) {
			xVals.add(Xfieldnames.get(i));
		}

		ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
		if (Yvalues.size() > 0) {
			// Every series is read to the first array's length, which holds because GetChartValues
			// fills all arrays from the same rows.
			int rows = Yvalues.get(0).length;
			for (int k = 0; k < Yvalues.size(); k++) {
				ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
				for (int i = 0; i < rows; i++) {
					BarEntry be = new BarEntry(Yvalues.get(k)[i], i);
					yVals1.add(be);
				}

				BarDataSet set1 = new BarDataSet(yVals1, dataNames.get(k));
				// With several series, each set takes one color, wrapping through the template by
				// series index. With a single series, the whole template is given, so its bars
				// take successive palette colors.
				if (Yvalues.size() != 1) {
					set1.setColor(ColorTemplate.VORDIPLOM_COLORS[k
							% ColorTemplate.VORDIPLOM_COLORS.length]);
				} else {
					set1.setColors(ColorTemplate.VORDIPLOM_COLORS);
				}
				dataSets.add(set1);
			}
		}
		// With no series, the data keeps the x labels but has no data sets.
		BarData cd = new BarData(xVals, dataSets);
		cd.setDrawValues(_isDrawValues);
		return cd;
	}

	/**
	 * 写入数据，数组为多个—用于折线图
	 * 
	 * @param dataNames
	 *            ：种类名称
	 * @param Xfieldnames
	 *            ：成员名称
	 * @param Yvalues
	 *            ：按照成员找到的该项种类的值
	 */
	private LineData generateLineData(ArrayList<String> dataNames,
			ArrayList<String> Xfieldnames, ArrayList<float[]> Yvalues) {
		ArrayList<String> xVals = new ArrayList<String>();
		for (int i = 0; i < Xfieldnames.size(); i++) {
			xVals.add(Xfieldnames.get(i));
		}

		ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
		// As in the bar chart, with no series the chart keeps its x labels but has no data sets.
		int rows = Yvalues.size() > 0 ? Yvalues.get(0).length : 0;
		for (int k = 0; k < Yvalues.size(); k++) {
			ArrayList<Entry> yVals1 = new ArrayList<Entry>();
			for (int i = 0; i < rows; i++) {
				// BarEntry is a subclass of Entry, so the line entry list accepts it.
				yVals1.add(new BarEntry(Yvalues.get(k)[i], i));
			}

			LineDataSet set1 = new LineDataSet(yVals1, dataNames.get(k));
			set1.setColor(ColorTemplate.NORMAL_COLORS[k
					% ColorTemplate.NORMAL_COLORS.length]);
			dataSets.add(set1);
		}

		LineData ld = new LineData(xVals, dataSets);
		ld.setDrawValues(_isDrawValues);
		return ld;
	}

	/**
	 * 写入数据，数组为1个—用于饼状图
	 * 
	 * @param dataNames
	 *            ：种类名称
	 * @param Xfieldnames
	 *            ：成员名称
	 * @param Yvalues
	 *            ：按照成员找到的该项种类的值,<br>
	 *            只取第一项
	 */
	private PieData generatePieData(ArrayList<String> dataNames,
			ArrayList<String> Xfieldnames, ArrayList<float[]> Yvalues) {

		// Only the first series is drawn and the other arrays are ignored; Xfieldnames supplies
		// the slice labels in row order.
		if (Yvalues.size() >= 1) {
			float[] Yvalue = Yvalues.get(0);
			ArrayList<Entry> entries = new ArrayList<Entry>();
			for (int i = 0; i < Yvalue.length; i++) {
				entries.add(new Entry(Yvalue[i], i));
			}
			PieDataSet d = new PieDataSet(entries, dataNames.get(0));
			d.setSliceSpace(5f);
			d.setColors(ColorTemplate.VORDIPLOM_COLORS);
			PieData cd = new PieData(Xfieldnames, d);
			cd.setDrawValues(_isDrawValues);
			return cd;
		} else {
			PieData cd = new PieData();
			return cd;
		}
	}
}
