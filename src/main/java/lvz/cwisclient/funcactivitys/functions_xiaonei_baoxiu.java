/*
 * A six-page repair-report wizard. It builds six fragments in a fixed order, shows them in a
 * ViewPager with a tab strip, and moves between them with previous/next buttons that wrap around.
 * Whenever the pager's scroll state changes while the last page is current, the answers from pages
 * 0–4 are copied into rows 0–4 of the summary fragment, each prefixed with its FragmentTitle5
 * label, and the post button is enabled. On any other page the post button is disabled. Posting
 * reads the summary rows, appends the device IP and MAC address, and shows the text in a toast. On
 * resume the activity finishes unless the permission check passes.
 */
package lvz.cwisclient.funcactivitys;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import lvz.cwisclient.R;
import lvz.cwisclient.choisepages.BaseinfoFragment;
import lvz.cwisclient.choisepages.ChoiceFragment;
import lvz.cwisclient.choisepages.DetailFragment;
import lvz.cwisclient.choisepages.PostresultFragment;
import lvz.cwisclient.funcglobals.CheckPermission;
import lvz.cwisclient.sharescreen.ShareScreenThread;
import lvz.library_cwistcp.cwistcp.NetIPHelper;
import lvz.viewpager.extensions.PagerSlidingTabStrip;

// 功能简介：校内报修提交向导
@SuppressLint("NewApi")
public class functions_xiaonei_baoxiu extends FragmentActivity{
	/**
	 * Assigned in InitButtonListener; postpager's enabled state is switched only by
	 * pageChangeListener, depending on whether the last page is current.
	 */
	Button prepager,nextpager,postpager;
	private PagerSlidingTabStrip tabs;
    private ViewPager pager; 
    private MyPagerAdapter adapter;
    /**
     * The summary page (index 5 of mFragments), cached in onCreate. The Get... methods write rows
     * 0–4 into it, and GetPostInfos reads its list back.
     */
    PostresultFragment fragment5 = null;
    private Context context = null;
    private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
    /**
     * The length of TITLES is the adapter's page count (6), so it must match the six fragments
     * added in InitTabViews; getItem indexes mFragments with positions 0..5.
     */
    private final String[] TITLES = { "申报人员", "校区选择", "故障区域","故障类别","故障说明","信息汇总" }; 
    /**
     * Label i prefixes the answer taken from page i and written into summary row i, so these five
     * labels follow the page order.
     */
    private final   String[] FragmentTitle5 = { "申报人员:","校区名称:","故障区域:","故障类别:","故障说明:"}; 
     
    /**
     * Time in ms of the last back press that showed the hint. Starting at 0 makes the first press
     * always show the hint.
     */
    private long exitTime = 0;   
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        boolean value;  
        // Example: the hint is shown at t=10000, then back is pressed at t=11500; 1500 is not over
        // 2000, so the activity finishes. Back presses are consumed (return true) in both
        // branches.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {  
            /** 在两秒之内按返回键两次，退出报修界面 **/    
            if ((System.currentTimeMillis() -  exitTime) > 2000) { 
            	Toast.makeText(getApplicationContext(),   
                        "再按一次退出报修界面",   
                       Toast.LENGTH_SHORT).show();  
                exitTime = System.currentTimeMillis();  
            } else {  
                finish();  
            }  
            value = true;  
        } else {  
            value = super.onKeyDown(keyCode, event);  
        }  
        return value;  
    }   
    /**
     * Appends the six pages in wizard order, so it must run exactly once and before the adapter is
     * set, since getItem reads mFragments by index.
     */
    private void InitTabViews(){ 
        Fragment Fragment1 = lvz.cwisclient.choisepages.BaseinfoFragment.create("申报人基本信息");
        
        final String[] XiaoQuLabels = { "定海校区", "长峙校区"};
        final  int DefalutItem = 0;
        // Each choice page starts with item 0 preselected.
        Fragment Fragment2 = lvz.cwisclient.choisepages.ChoiceFragment.create("选择所在校区",XiaoQuLabels,DefalutItem);
        
        final String[] GuZhangQuYuLabels = { "学生宿舍生活区", "教学实验公共区", "行政办公区","其它区域(说明中请注明位置)"};
        final  int DefaultQuYt = 0;
        ChoiceFragment Fragment3 = lvz.cwisclient.choisepages.ChoiceFragment.create("故障所在区域",GuZhangQuYuLabels,DefaultQuYt);
        
        final String[] GuZhangErleiLabels = { "宿舍热水刷卡计费故障", "宿舍开水刷卡计费故障", "宿舍门窗床柜等","宿舍灯、插座等用电设备","电话通讯故障","网络线路故障","其它报修故障"};
        final  int DefaultLei = 0;
        ChoiceFragment Fragment4 = lvz.cwisclient.choisepages.ChoiceFragment.create("故障分类",GuZhangErleiLabels,DefaultLei);
        
        DetailFragment Fragment5 = lvz.cwisclient.choisepages.DetailFragment.create("故障情况简单说明");
        
        // The summary page receives the five row labels it will display.
        PostresultFragment Fragment6 = lvz.cwisclient.choisepages.PostresultFragment.create("报修情况信息汇总",FragmentTitle5);
        
        
    	mFragments.add(Fragment1);
        mFragments.add(Fragment2);
        mFragments.add(Fragment3);
        mFragments.add(Fragment4);
        mFragments.add(Fragment5);  
        mFragments.add(Fragment6);  
       
    }  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// null: on a recreation the fragment manager restores no old pages, so the pager and the
		// direct getItem calls below share the pages of mFragments.
		super.onCreate(null);		
		setContentView(R.layout.functions_xiaonei_baoxiu);		
		context = this; 
		// Must precede pager.setAdapter, because the adapter serves pages straight from
		// mFragments.
		InitTabViews();
	    tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
	    pager = (ViewPager) findViewById(R.id.pager);
	    adapter = new MyPagerAdapter(getSupportFragmentManager());
	    pager.setAdapter(adapter);  
	    // Converts 4 dp to pixels; on a display with density 2.0 the margin is 8 px.
	    final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
	            .getDisplayMetrics());
	    pager.setPageMargin(pageMargin); 
	    tabs.setViewPager(pager);
	    tabs.setOnPageChangeListener(pageChangeListener); 
	    InitButtonListener();
	    	   
	   // getItem(5) returns the instance held in mFragments, so writes to fragment5 reach the page
	   // the pager shows.
	   fragment5 = (PostresultFragment) adapter.getItem(5);
	   this.setTitle("报修提交向导");
	}
	@Override
	protected void onResume() {
		
		// The permission check runs before super.onResume; finish() does not return early, so
		// super.onResume still runs afterwards.
		ShareScreenThread.Constructor(this);
		
		//验证权限
		if(!CheckValidationPass()){finish();}		
		
		super.onResume();
	}
	/**
	 * Fails only when both the designer check and the per-activity check are false, and shows the
	 * permission error toast in that case.
	 */
	boolean CheckValidationPass(){
		boolean res=true;
		if( //未登录
	   		!CheckPermission.checkPermission.isDesigner(context)
	   		&&
	   		//不在权限限制表内
	   		!CheckPermission.checkPermission.CheckPermissionByActivity(this)
	   	){
	   		//提示非法权限
	   		Toast.makeText(context, 
	   				CheckPermission.Error_Permission, 
     				Toast.LENGTH_LONG).show();
	   		res =false;
	   	}
		return res;
	}
	
    /**
     * Wraps at both ends: with 6 pages, next from index 5 goes to 0, and previous from index 0
     * goes to 5.
     */
    void  SetCurPager(boolean isnext){
    	//设置具体页
    	int curpagerindex=pager.getCurrentItem();
    	int pagercounts=adapter.getCount();
    	if(isnext){
    		//由前一页向后一页移动方向
        	if(curpagerindex<pagercounts-1)
        	{
        		curpagerindex=curpagerindex+1;
        	}else{
        		curpagerindex=0;
        	}
    	}else{
    		//由后一页向前一页移动方向
        	if(curpagerindex>0)
        	{
        		curpagerindex=curpagerindex-1;
        	}else{
        		curpagerindex=pagercounts-1;
        	}
    	}
    	pager.setCurrentItem(curpagerindex); 
    	
    }
    void InitButtonListener(){
    	prepager=(Button)findViewById(R.id.prepager);
    	nextpager=(Button)findViewById(R.id.nextpager);
    	postpager=(Button)findViewById(R.id.postpager);
    	prepager.setOnClickListener(ButtonClickListener);
    	nextpager.setOnClickListener(ButtonClickListener);
    	postpager.setOnClickListener(ButtonClickListener);
    }
    
    /**
     * One listener serves all three buttons and dispatches on the clicked view's id.
     */
    View.OnClickListener ButtonClickListener=new View.OnClickListener(){
		@Override
		public void onClick(View arg0) {
			switch(arg0.getId()){
			case R.id.prepager:
				 SetCurPager(false);
				break;
			case R.id.postpager:
				// The post button is only enabled on the last page, after pageChangeListener has
				// filled the summary rows, so the text reflects the current answers.
				String detail =GetPostInfos();
				Toast.makeText(context,				
						detail+"\r\n报修生成，完整功能需配套服务器、数据库及管理模式等。",
 						Toast.LENGTH_LONG).show();
				break;
			case R.id.nextpager:			
				SetCurPager(true);
				break;
			 default:break;
			}
		}
    };
    /**
     * Copies page 0's base info into summary row 0.
     */
    void GetBaoxiuUserInfos(){
    	BaseinfoFragment fragment0 = (BaseinfoFragment) adapter.getItem(0); 
    	String Baseinfos=fragment0.GetBaseinfo();
    	fragment5.SetIndexDetial(0, FragmentTitle5[0]+Baseinfos);
    }
    /**
     * Only the first selection is used; when the choice page returns null or an empty list,
     * summary row 1 keeps its previous text.
     */
    void GetBaoxiuXiaoQuInfos(){
    	ChoiceFragment fragment1 = (ChoiceFragment) adapter.getItem(1); 
    	ArrayList<String> selections =fragment1.GetSelectedInfos();
    	if(selections!=null&&selections.size()>=1){
        fragment5.SetIndexDetial(1, FragmentTitle5[1]+selections.get(0));
    	}
    }
    void GetGuZhangQuYuInfos(){
    	ChoiceFragment fragment2 = (ChoiceFragment) adapter.getItem(2); 
    	ArrayList<String> selections =fragment2.GetSelectedInfos();
    	if(selections!=null&&selections.size()>=1){
        fragment5.SetIndexDetial(2, FragmentTitle5[2]+selections.get(0));
    	}
    }
    void GetGuZhangLeiBieInfos(){
    	ChoiceFragment fragment3 = (ChoiceFragment) adapter.getItem(3); 
    	ArrayList<String> selections =fragment3.GetSelectedInfos();
    	if(selections!=null&&selections.size()>=1){
        fragment5.SetIndexDetial(3, FragmentTitle5[3]+selections.get(0));
    	}
    }
    /**
     * Copies page 4's free-text description into summary row 4.
     */
    void GetGuZhangDetail(){
    	DetailFragment fragment4 = (DetailFragment) adapter.getItem(4); 
    	String Baseinfos=fragment4.GetGuZhangInfos();
    	fragment5.SetIndexDetial(4, FragmentTitle5[4]+Baseinfos);
    } 
    
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {   
        @Override  
        public void onPageSelected(int position) {  }  
  
        @Override  
          
        public void onPageScrolled(int arg0, float arg1, int arg2) {  
        }  
  
        // Runs on every scroll state change, not just on page selection, so one swipe onto the
        // last page can refresh the summary several times; each run simply overwrites rows 0–4.
        @Override  
        public void onPageScrollStateChanged(int arg0) { 
        	
        	//最后一页，启用提交按钮 
        	if(pager.getCurrentItem()==adapter.getCount()-1){
        		GetBaoxiuUserInfos();
        		GetBaoxiuXiaoQuInfos();
        		GetGuZhangQuYuInfos();
        		GetGuZhangLeiBieInfos();
        		GetGuZhangDetail();
        		postpager.setEnabled(true);
        	} else{ 
        		postpager.setEnabled(false);
        	}
        }  
    };  
    
    /**
     * Finds the list by android.R.id.list in the fragment's activity view tree and joins each
     * row's "detail" value with CRLF.
     */
    String GetPostInfos(){
    	String detail="";
    	
    	ListView list =(ListView) fragment5 .getActivity().findViewById(android.R.id.list);	
    	int listlines=list.getAdapter().getCount();
    	for(int i=0;i<listlines;i++){
    		@SuppressWarnings("unchecked")
			HashMap<String, Object> map=(HashMap<String, Object>)list.getAdapter().getItem(i);
    		detail+=((String)map.get("detail"))+"\r\n";
    	}
    	// Example: with rows "A" and "B" the result is "A\r\nB\r\n" + IP + "\r\n" + MAC, with no
    	// trailing line break after the MAC.
    	detail=detail+NetIPHelper.GetHostIPAddress(context)+"\r\n";
    	detail=detail+NetIPHelper.GetLocalMacAddress(context);
    	return detail;
    }
    /**
     * Serves titles from TITLES and pages from mFragments, so the two stay aligned by position.
     */
    public   class  MyPagerAdapter extends FragmentPagerAdapter {    
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        } 
  
        @Override 
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }
 
        @Override
        public int getCount() {
            return TITLES.length;
        }
  
        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position); 
        }
  
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }
    }
}
