package lvz.cwisclient.chartactivity;

import android.support.v4.app.FragmentActivity;

/**
 * 图表界面的基类
 */
public abstract class DemoBase extends FragmentActivity {
}
