// Stand-in for com.github.mikephil.charting.utils.Utils (charting library, 2.x API): nothing to
// initialise here.
package com.github.mikephil.charting.utils;

import android.content.Context;
import android.content.res.Resources;

public abstract class Utils {

	public static void init(Resources res) {
	}

	public static void init(Context context) {
	}
}
