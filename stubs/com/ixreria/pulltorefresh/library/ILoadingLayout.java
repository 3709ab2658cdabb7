// Stand-in for the pull-to-refresh library's ILoadingLayout (com.ixreria.pulltorefresh.library):
// the loading-layout proxy the screens set the "last updated" label on.
package com.ixreria.pulltorefresh.library;

public interface ILoadingLayout {
	void setLastUpdatedLabel(CharSequence label);
}
