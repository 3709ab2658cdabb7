/*
 * Holds one user's role flags and feature switches as public booleans, each with a default. They
 * are mirrored into two parallel arrays so they can be handled by position: p_names gives the
 * label for each slot and p_values gives its value. The constructor fills p_values from the fields
 * once. A caller that changes a field afterwards must call InitPermissionValues again before
 * reading p_values. Slot i of p_names always describes slot i of p_values, and the array order,
 * not the order the fields are declared in, defines the positions.
 */
package lvz.cwisclient.funcglobals;

public class PermissionNames
{
	/**
	 * Role flags, all off by default; they take slots 0 to 3 of both arrays, and their labels are
	 * the field names as written, without the p_ prefix the feature switches carry.
	 */
	public boolean isStudent  = false;
	public boolean isTeacher  = false;
	public boolean isAdministrator = false;
	public boolean isDesigner = false;  

	/**
	 * Feature switches that default to on; each label in p_names is the field name with its
	 * leading p_ removed, for example p_DropListMain is labelled "DropListMain".
	 */
	public boolean p_BarChartActivity = true;
	public boolean p_CardBanjiInXueyuanList = true;
	public boolean p_CardDataMultichart = true;
	public boolean p_CardVouchersByDepnameChart = true;
	public boolean p_CardXueyuanList = true;
	public boolean p_DataAnalisisActivity = true;
	public boolean p_DropListMain = true;

	public boolean p_functions_aboutsoft = true;
	public boolean p_functions_card_dealersales = true;
	public boolean p_functions_card_payments = true;
	public boolean p_functions_downnewversion = true;
	public boolean p_functions_graduatus_list = true;
	public boolean p_functions_jtqd_bywificourse = true;
	public boolean p_functions_jtqd_jiangtang = true;
	public boolean p_functions_jtqd_wifi_xs = true;
	public boolean p_functions_jtqd_wificourse_byuser = true;
	public boolean p_functions_jtqd_wificoursesinfo = true;
	public boolean p_functions_jw_cengke = true;
	public boolean p_functions_jw_cengke_today_kcxx = true;
	public boolean p_functions_jw_cengke_xykc = true;
	public boolean p_functions_jw_cengke_xykcxx = true;
	public boolean p_functions_jw_chengji = true;
	public boolean p_functions_jw_chengji_avg = true;
	public boolean p_functions_jw_kebiao = true;
	public boolean p_functions_news_show = true;
	public boolean p_functions_news_template = true;
	public boolean p_functions_tsg_jianshu = true;
	public boolean p_functions_tsg_jiansuo = true;
	public boolean p_functions_tsg_xinshu = true;
	public boolean p_functions_vedioplay = true;
	public boolean p_functions_vedioslist = true;
	public boolean p_functions_xiaonei_baoxiu = true;
	public boolean p_functions_xiaonei_zhidu = true;
	public boolean p_functions_yijianfankui = true;

	public boolean p_ListviewMultichartActivity = true;
	public boolean p_PullToRefreshListActivity = true;
	public boolean p_RealtimeLineChartActivity = true;
	public boolean p_SalaryAllMemberMultichart = true;
	public boolean p_CwisQuestLogMultichart = true;
	public boolean p_SendSMS = true;

	public boolean p_functions_ty_loanvalue = true;
	public boolean p_Service_TYIntradayExpenses = true;
	public boolean p_Service_CardIntradayExpenses = true;
	
	/**
	 * From here on the switches default to off, so a new instance has them disabled until
	 * something sets them and InitPermissionValues is run again.
	 */
	public boolean p_functions_ty_xinchou = false;

	
	public boolean p_functions_card_birth = false;
	public boolean p_functions_card_voucherrecord = false;

	
	public boolean p_functions_jtqd_addwificourse = false;

	
	public boolean p_CardOperateMultichart = false;
	public boolean p_FinanceThreePublicMultichart =  false;
	
	public boolean p_functions_card_dealersales_compare = false;
	public boolean p_functions_card_dealersales_report = false;

	public boolean p_functions_jtqd_wifi_js = false;
	public boolean p_functions_ty_xiangmu = false;

	
	public boolean p_SalarySubsectionMultichart = false;
	public boolean p_tianyi_project_budget = false;
	public boolean p_tianyi_project_detail = false;
	public boolean p_tianyi_project_quota = false;
	public boolean p_TysfStudentsMultichart = false;
	public boolean p_ZfjwStudentsMultichart = false;
	public boolean p_CardFeeTimesCountMultichart = false;

	public boolean p_fragment_second_infobyname = false;
	public boolean p_fragment_second_Activecard = false;
	public boolean p_fragment_second_passwd = false;
	public boolean p_SalaryPersonalMultichart = false;
	public boolean p_test_tcpcommon_sendfile= false;
	
	public int DesignerPermissionNum = 4;
	
	/**
	 * Labels in slot order, 69 entries from index 0 to 68; adding a switch means inserting its
	 * label here and its field in p_values at the same index, or every later label names the wrong
	 * value. Example: index 14 is "functions_card_voucherrecord", although that field is declared
	 * further down among the off-by-default ones.
	 */
	public String[] p_names = {
			"isStudent", 					//0
			"isTeacher",  
			"isAdministrator",
			"isDesigner",
			"BarChartActivity",
			"CardBanjiInXueyuanList",
			"CardDataMultichart",
			"CardVouchersByDepnameChart",
			"CardXueyuanList",
			"DataAnalisisActivity",
			"DropListMain",
			"functions_aboutsoft",
			"functions_card_dealersales",
			"functions_card_payments",
			"functions_card_voucherrecord",
			"functions_downnewversion",
			"functions_graduatus_list",
			"functions_jtqd_bywificourse",
			"functions_jtqd_jiangtang",
			"functions_jtqd_wifi_xs",
			"functions_jtqd_wificourse_byuser",
			"functions_jtqd_wificoursesinfo",
			"functions_jw_cengke",
			"functions_jw_cengke_today_kcxx",
			"functions_jw_cengke_xykc",
			"functions_jw_cengke_xykcxx",
			"functions_jw_chengji",
			"functions_jw_chengji_avg",
			"functions_jw_kebiao",
			"functions_news_show",
			"functions_news_template",
			"functions_tsg_jianshu",
			"functions_tsg_jiansuo",
			"functions_tsg_xinshu",
			"functions_vedioplay",
			"functions_vedioslist",
			"functions_xiaonei_baoxiu",
			"functions_xiaonei_zhidu",
			"functions_yijianfankui",
			"ListviewMultichartActivity",
			"PullToRefreshListActivity",
			"RealtimeLineChartActivity",
			"SalaryAllMemberMultichart",
			"CwisQuestLogMultichart",
			"SendSMS",

			"functions_ty_loanvalue",
			"Service_TYIntradayExpenses",
			"Service_CardIntradayExpenses",
			
			"functions_ty_xinchou", 

			"functions_card_birth",

			"functions_jtqd_addwificourse",

			"CardOperateMultichart",
			"FinanceThreePublicMultichart", 
			
			"functions_card_dealersales_compare",
			"functions_card_dealersales_report",
			
			"functions_jtqd_wifi_js",

			"functions_ty_xiangmu",

			"SalarySubsectionMultichart",
			"tianyi_project_budget",
			"tianyi_project_detail",
			"tianyi_project_quota",
			"TysfStudentsMultichart",
			"ZfjwStudentsMultichart",
			"CardFeeTimesCountMultichart",


			"fragment_second_infobyname", 
			"fragment_second_Activecard",
			"fragment_second_passwd",
			
			"SalaryPersonalMultichart",
			"test_tcpcommon_sendfile"
            
	};
	
	/**
	 * Null until InitPermissionValues runs; the constructor runs it, so every instance built
	 * through it has the array set.
	 */
	public boolean p_values[] = null;
	
	/**
	 * Java runs the field initializers before this body, so the snapshot taken here holds the
	 * declared defaults.
	 */
	public PermissionNames() {
		
		InitPermissionValues();
	}
	
	
	
	/**
	 * Rebuilds p_values as a new array holding copies of the current field values; because
	 * booleans are copied, later edits to a field or to the array do not reach the other, and any
	 * earlier reference to the old array keeps the old values.
	 */
	public void InitPermissionValues(){
		
		// Must match p_names entry for entry: slot 4 is p_BarChartActivity, labelled
		// "BarChartActivity", and slot 68 is p_test_tcpcommon_sendfile, labelled
		// "test_tcpcommon_sendfile".
		p_values = new boolean[] {
				isStudent,
				isTeacher,
				isAdministrator,
				isDesigner,
				
				p_BarChartActivity ,
				p_CardBanjiInXueyuanList ,
				p_CardDataMultichart,
				p_CardVouchersByDepnameChart,
				p_CardXueyuanList,
				p_DataAnalisisActivity,
				p_DropListMain,
				
				p_functions_aboutsoft,
				p_functions_card_dealersales,
				p_functions_card_payments,
				p_functions_card_voucherrecord, 
				p_functions_downnewversion,
				p_functions_graduatus_list,
				p_functions_jtqd_bywificourse,
				p_functions_jtqd_jiangtang,
				p_functions_jtqd_wifi_xs,
				p_functions_jtqd_wificourse_byuser,
				p_functions_jtqd_wificoursesinfo,
				p_functions_jw_cengke,
				p_functions_jw_cengke_today_kcxx,
				p_functions_jw_cengke_xykc,
				p_functions_jw_cengke_xykcxx,
				p_functions_jw_chengji,
				p_functions_jw_chengji_avg,
				p_functions_jw_kebiao,
				p_functions_news_show,
				p_functions_news_template,
				p_functions_tsg_jianshu,
				p_functions_tsg_jiansuo,
				p_functions_tsg_xinshu,
				p_functions_vedioplay,
				p_functions_vedioslist,
				p_functions_xiaonei_baoxiu,
				p_functions_xiaonei_zhidu,
				p_functions_yijianfankui,
				p_ListviewMultichartActivity,
				p_PullToRefreshListActivity,
				p_RealtimeLineChartActivity,
				p_SalaryAllMemberMultichart,
				p_CwisQuestLogMultichart,
				p_SendSMS,
				
				p_functions_ty_loanvalue,
				p_Service_TYIntradayExpenses,
				p_Service_CardIntradayExpenses,

				p_functions_ty_xinchou,

				p_functions_card_birth,

				p_functions_jtqd_addwificourse,

				p_CardOperateMultichart,
				p_FinanceThreePublicMultichart, 
				
				p_functions_card_dealersales_compare,
				p_functions_card_dealersales_report,

				p_functions_jtqd_wifi_js,
				p_functions_ty_xiangmu,

				p_SalarySubsectionMultichart,
				p_tianyi_project_budget,
				p_tianyi_project_detail,
				p_tianyi_project_quota,
				p_TysfStudentsMultichart,
				p_ZfjwStudentsMultichart,
				p_CardFeeTimesCountMultichart,

				p_fragment_second_infobyname, 
				p_fragment_second_Activecard,
				p_fragment_second_passwd,
				p_SalaryPersonalMultichart,
				p_test_tcpcommon_sendfile
		};
		
	}

}
