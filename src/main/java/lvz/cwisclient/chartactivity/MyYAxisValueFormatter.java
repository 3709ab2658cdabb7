/*
 * Formats chart y-axis values with thousands grouping and exactly one decimal, then appends " $",
 * e.g. 12345.5 → "12,345.5 $".
 */
package lvz.cwisclient.chartactivity;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;

import java.text.DecimalFormat;

public  class MyYAxisValueFormatter implements YAxisValueFormatter {
	  
		private DecimalFormat mFormat;
		public MyYAxisValueFormatter(){
			mFormat=new DecimalFormat("###,###,###,##0.0");
		}
	    @Override
	    public String getFormattedValue(float value, YAxis yAxis) {
	        return mFormat.format(value) + " $"; // append a dollar-sign
	    }
	}
