/*
 * Shows an empty bar chart titled for this screen and loads no data. It closes at once for users
 * who are neither designers nor granted this screen's permission.
 */
package lvz.cwisclient.chartactivity;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.github.mikephil.charting.charts.BarChart;

import lvz.cwisclient.R;
import lvz.cwisclient.funcglobals.CheckPermission;
import lvz.cwisclient.sharescreen.ShareScreenThread;

/**
 * 备新查询：只有一个柱状图的占位界面（没有查询）
 */
public class BarChartActivity extends DemoBase {

	BarChart mChart;

	Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_barchart);
		context = this;

		setTitle("备新查询");
		mChart = (BarChart) findViewById(R.id.barChart1);
		mChart.setDescription("备新查询");

		// The check runs only in onCreate, after the layout is set, so a refused user sees the
		// toast while the screen finishes.
		if (!CheckValidationPass())
			finish();
	}

	@Override
	public void onResume() {
		ShareScreenThread.Constructor(BarChartActivity.this);

		super.onResume();
	}

	boolean CheckValidationPass() {
		// Access needs either the designer role or this activity's permission. Failing both shows
		// the permission error and returns false.
		if ((!CheckPermission.checkPermission.isDesigner(context)) &&
				(!CheckPermission.checkPermission.CheckPermissionByActivity(this))) {
			Toast.makeText(context, CheckPermission.Error_Permission, Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}
}
