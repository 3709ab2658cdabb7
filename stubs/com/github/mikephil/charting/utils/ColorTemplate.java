// Stand-in for com.github.mikephil.charting.utils.ColorTemplate (charting library, 2.x API): the
// colour palettes the code names (plain palettes of this stand-in, NORMAL_COLORS included).
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {

	public static final int[] VORDIPLOM_COLORS = {
			Color.rgb(120, 190, 230), Color.rgb(240, 170, 90), Color.rgb(140, 205, 120),
			Color.rgb(230, 125, 135), Color.rgb(180, 150, 220) };

	public static final int[] JOYFUL_COLORS = {
			Color.rgb(235, 110, 90), Color.rgb(250, 200, 80), Color.rgb(110, 200, 150),
			Color.rgb(90, 160, 230), Color.rgb(200, 120, 200) };

	public static final int[] NORMAL_COLORS = {
			Color.rgb(60, 120, 200), Color.rgb(220, 90, 60), Color.rgb(70, 170, 90),
			Color.rgb(230, 160, 40), Color.rgb(140, 90, 190), Color.rgb(60, 170, 180),
			Color.rgb(200, 80, 140), Color.rgb(120, 120, 120) };
}
