/*
 * Shows a grid of function tiles and opens an activity for the tapped tile. onCreateView inflates
 * the layout, builds the adapter from the label and icon arrays, and attaches ItemClickListener. A
 * tap marks that position in the adapter and starts the activity class stored at the same index in
 * functionClasses, so the three arrays are parallel and must keep the same length and order.
 */
package lvz.cwisclient.activitylists;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.HashMap;

import lvz.cwisclient.R;
import lvz.cwisclient.ZjouwlanLoginActivity;
import lvz.cwisclient.chartactivity.BarChartActivity;
import lvz.cwisclient.chartactivity.DataAnalisisActivity;
import lvz.cwisclient.funcactivitys.functions_aboutsoft;
import lvz.cwisclient.funcactivitys.functions_card_birth;
import lvz.cwisclient.funcactivitys.functions_vedioslist;
import lvz.cwisclient.funcactivitys.test_tcpcommon_sendfile;
import lvz.cwisclient.funcglobals.MySimpleAdapter;
import lvz.cwisclient.funcglobals.StaticIntentHandleHelper;

public class fragment_fifth extends Fragment {
    Context context = null;
    private static String TAG = "fragment_fifth";
    GridView mGrid = null;
    MySimpleAdapter grivViewSimpleAdapter = null;

    /**
     * Target activity for each tile, indexed by grid position; positions 3 to 8 and 12 all open
     * functions_aboutsoft.
     */
    final Class functionClasses[] = new Class[]{
            ZjouwlanLoginActivity.class, DataAnalisisActivity.class,
            functions_card_birth.class, functions_aboutsoft.class,
            functions_aboutsoft.class, functions_aboutsoft.class,
            functions_aboutsoft.class, functions_aboutsoft.class,
            functions_aboutsoft.class, BarChartActivity.class,
            test_tcpcommon_sendfile.class,functions_vedioslist.class,
            functions_aboutsoft.class};
    /**
     * Tile labels; InitSimpleAdpter loops over this array's length, so sIconArray and
     * functionClasses need an entry for every label or indexing throws.
     */
    String[] funcNames = {"ZWlan验证", "数据分析", "生日卡片",
            "签到管理", "课程签到", "电量查询", "电费缴存",
            "图书缴罚", "数据采集", "备新查询", "功能测试", "视频点播","关于软件"};
    /**
     * Icon for each tile, in the same order as funcNames; positions 6 to 10 share the launcher
     * icon.
     */
    int[] sIconArray = new int[] {R.drawable.zwlan128,R.drawable.cwfenxi,
            R.drawable.birth,R.drawable.kcqiandaoxs,
            R.drawable.kcqiandaojs, R.drawable.dianliang,
            R.drawable.ic_launcher, R.drawable.ic_launcher,
            R.drawable.ic_launcher, R.drawable.ic_launcher,
            R.drawable.ic_launcher, R.drawable.vedio,R.drawable.about};
    View curView = null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        curView = inflater.inflate(R.layout.fragment_fouth,
                container, false);
        // The adapter and the launch Intent both use this context, so it is taken before
        // InitSimpleAdpter runs.
        context = curView.getContext();
        mGrid = (GridView) curView.findViewById(R.id.gridview1);
        InitSimpleAdpter();
        // InitSimpleAdpter must run first, since it is what assigns grivViewSimpleAdapter.
        mGrid.setAdapter(grivViewSimpleAdapter);
        mGrid.setOnItemClickListener(new ItemClickListener());
        return curView;
    }

    protected void InitSimpleAdpter() {
        ArrayList<HashMap<String, Object>> lstGridItem = new ArrayList();
        for (int i = 0; i < funcNames.length; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("grid_icon", sIconArray[i]);//添加图像资源的ID
            map.put("grid_name", funcNames[i]);//按序号添加ItmeText
            lstGridItem.add(map);
        }
        // Keys grid_icon and grid_name bind, in this order, to R.id.grid_icon and R.id.grid_name
        // in each item layout.
        grivViewSimpleAdapter=new MySimpleAdapter(context, lstGridItem, R.layout.fragment_fouth_item,//Item布局
                new String[] { "grid_icon", "grid_name" }, new int[] {R.id.grid_icon, R.id.grid_name});
    }

    /**
     * Wraps putDatas in an Intent through SetStringToIntent and targets the class at index itemid;
     * for example, position 1 starts DataAnalisisActivity.
     */
    private void ProcessFunctions(int itemid, String putDatas) {
        Intent intent = StaticIntentHandleHelper.SetStringToIntent(putDatas);
        intent.setClass(context, functionClasses[itemid]);
        startActivity(intent);
    }

    class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Stores the tapped position in the adapter and redraws after launching; the extra
            // data sent is always an empty string.
            grivViewSimpleAdapter.SetCurItemPos(position);
            ProcessFunctions(position, "");
            grivViewSimpleAdapter.notifyDataSetChanged();
        }
    }
}
