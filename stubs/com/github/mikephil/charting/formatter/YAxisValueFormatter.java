// Stand-in for com.github.mikephil.charting.formatter.YAxisValueFormatter (charting library, 2.x API):
// the interface of a y-axis label formatter.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.YAxis;

public interface YAxisValueFormatter {

	String getFormattedValue(float value, YAxis yAxis);
}
