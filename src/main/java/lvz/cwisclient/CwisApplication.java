/*
 * Holds one int index for the whole app process; it starts at 0 and changes only through
 * setCurIndex.
 */
package lvz.cwisclient;

import android.app.Application;

/**
 * 应用程序类，保存全局的当前序号
 */
public class CwisApplication extends Application {
	private int curIndex = 0;

	public int getCurIndex() {
		return curIndex;
	}

	public void setCurIndex(int curIndex) {
		this.curIndex = curIndex;
	}
}
