// Stand-in for the backport picker com.ixreria.numberpicker.NumberPicker: the platform
// android.widget.NumberPicker already has every member the code calls.
package com.ixreria.numberpicker;

import android.content.Context;
import android.util.AttributeSet;

public class NumberPicker extends android.widget.NumberPicker {

	public NumberPicker(Context context) {
		super(context);
	}

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
