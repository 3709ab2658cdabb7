// Stand-in for com.github.mikephil.charting.formatter.PercentFormatter (charting library, 2.x API):
// value text is not drawn, so it only needs to exist.
package com.github.mikephil.charting.formatter;

public class PercentFormatter {
}
