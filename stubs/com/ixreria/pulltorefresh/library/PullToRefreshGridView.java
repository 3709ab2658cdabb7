// Stand-in for the pull-to-refresh library's PullToRefreshGridView (com.ixreria.pulltorefresh.library):
// wraps a GridView (no header; positions unchanged) that takes the XML attributes (numColumns etc.).
package com.ixreria.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class PullToRefreshGridView extends PullToRefreshAdapterViewBase<GridView> {

	public PullToRefreshGridView(Context context) {
		this(context, null);
	}

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		GridView gv = new GridView(context, attrs);
		gv.setId(View.NO_ID);
		return gv;
	}
}
