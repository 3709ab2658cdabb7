/*
 * Fills the device-dependent fields of a QuestMessage on Android: host info, version info and a
 * timestamp with connection mode. Each is built by joining values with the ',' in-field separator.
 * Helpers read the device model, network addresses through NetIPHelper, telephony details through
 * TelephonyManager, and package info. Several helpers cast the Context to Activity, so callers
 * need to pass an Activity.
 */
package lvz.library_cwistcp.packet;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Date;
import java.util.GregorianCalendar;

import lvz.library_cwistcp.cwistcp.NetIPHelper;
import lvz.library_cwistcp.cwistcp.TcpOperator;

public class QuestPacket {
	//版本信息
	public static final String Cwislib_Version="20150608";
    /**
     * Overwrites only hostinfo, version and other on the given object and returns that same
     * object.
     */
    public static QuestMessage CreateQuestMessage(Context context,QuestMessage questmsg){
        //终端信息
        questmsg.m_hostinfo = GetDefaultHostinfo(context);
        //版本信息
        questmsg.m_version = GetDefaultVersion(context);
        //其它信息
        questmsg.m_other = GetDefaultOther();
        return questmsg;
    }

    /**
     * If the packed string does not split into 12 fields, every field stays "" and the output
     * shows labels with empty values.
     */
    public static String ShowQuestMessage(String questmsg){
    	//请求参数
        QuestMessage showQuest=new QuestMessage();
        showQuest.UnpackQuestMessage(questmsg);
        String msgInfo=showQuest.ToString();
        return  msgInfo;
    }
    /**
     * Joins seven values with six commas: model, IP, MAC, phone number, provider, IMSI and SIM
     * serial. A null from the telephony getters is appended as the text "null".
     */
    public static String GetDefaultHostinfo(Context context){
    	String hostinfo="";
    	Activity activity=(Activity)context;
    	//设备型号
    	hostinfo+=Build.MODEL+QuestMessage.SplitInField;
    	//IP地址
    	hostinfo += NetIPHelper.GetHostIPAddress(activity) + QuestMessage.SplitInField;
        //MAC地址
    	hostinfo += NetIPHelper.GetLocalMacAddress(activity) + QuestMessage.SplitInField;
        //手机号码
    	hostinfo += getLocalPhoneNumber(context) + QuestMessage.SplitInField;
        //运营商
    	hostinfo += getPhoneProvidersName(context) + QuestMessage.SplitInField;
        //IMSI
    	hostinfo += getPhoneIMSI(context) + QuestMessage.SplitInField;
        //SIM卡序列号
    	hostinfo += getPhoneSimSerial(context); 
    	return  hostinfo;
    }
    
    /**
     * Gives three comma-joined parts: OS release, app version name and Cwislib_Version.
     */
    public static String GetDefaultVersion(Context context){
    	String OSversion="";
    	//系统版本
    	OSversion+=Build.VERSION.RELEASE+QuestMessage.SplitInField;
    	//App软件版本
    	OSversion+=getAppVersionName(context)+QuestMessage.SplitInField;
    	//库版本
    	OSversion+=Cwislib_Version;
    	return OSversion;
    }
    
    public static long GetCurDateMilliSeconds() {
    	Date dt = GregorianCalendar.getInstance().getTime();
    	// Adds 28,800,000 ms, which is eight hours, to the epoch milliseconds.
    	long curLong=dt.getTime() + 8*60*60*1000;
    	return curLong;
    }
    /**
     * Yields the shifted milliseconds, a comma, then "lan" or "net", chosen from the static flag
     * TcpOperator.isUseLanNetwork at call time.
     */
    public static String GetDefaultOther(){
    	String other="";
    	//当前时间
    	other+=GetCurDateMilliSeconds()+QuestMessage.SplitInField;
    	//连通状态
    	other+=TcpOperator.isUseLanNetwork?"lan":"net";
    	return other;
    }
    /**
     * Joins versionName and versionCode with a dot; for example, name "1.2" and code 5 give
     * "1.2.5".
     */
    public static String getCurrentVersionCode(Context context){
        PackageManager pm = context.getPackageManager();
        PackageInfo pinfo = null;
        try {
            pinfo = pm.getPackageInfo(((Activity) context).getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
        } catch (PackageManager.NameNotFoundException e) {
        }
        String version= pinfo.versionName + "." + pinfo.versionCode;
        return version;
    }
	/**
	 * Builds a labeled one-line summary of model, SDK level, OS release and app version.
	 */
	private static String getHandSetInfo(Context context) {
	    String handSetInfo =
	    		"手机型号:" + Build.MODEL +
	                    ",SDK版本:" + Build.VERSION.SDK_INT +
	                    ",系统版本:" + Build.VERSION.RELEASE 
	                    +",软件版本:"+getAppVersionName(context);
	    return handSetInfo;
	}
    /**
     * A null line number from TelephonyManager is turned into "".
     */
    public static String getLocalPhoneNumber(Context context){
    	TelephonyManager tManager= (android.telephony.TelephonyManager) context
    			.getSystemService(Context.TELEPHONY_SERVICE);
    	String number=tManager.getLine1Number();
    	if(number==null){
    		number="";
    	}
    	return number;
    }
    //获取手机服务商信息
    public static String getPhoneProvidersName(Context context){
    	TelephonyManager tManager= (android.telephony.TelephonyManager) context
    			.getSystemService(Context.TELEPHONY_SERVICE);
    	String ProvidersName = "";
        // 返回唯一的用户ID;就是这张卡的编号神马的
        String IMSI = tManager.getSubscriberId();
        // IMSI号前面3位460是国家，紧接着后面2位00 02是中国移动，01是中国联通，03是中国电信。
        if (IMSI != null) {
	        if (IMSI.startsWith("46000") || IMSI.startsWith("46002")) {
	            ProvidersName = "中国移动" ;
	        } else if (IMSI.startsWith("46001")) {
	        	ProvidersName = "中国联通";
	        } else if (IMSI.startsWith("46003")) {
	        	ProvidersName = "中国电信";
	        } 
        }
        return ProvidersName;
    }
    //获取IMSI
    public static String getPhoneIMSI(Context context){
    	TelephonyManager tManager= (android.telephony.TelephonyManager) context
    			.getSystemService(Context.TELEPHONY_SERVICE);
        String IMSI = tManager.getSubscriberId();
        return IMSI;
    }
    //获取SIM卡序列号
    public static String getPhoneSimSerial(Context context){
    	TelephonyManager tManager= (android.telephony.TelephonyManager) context
    			.getSystemService(Context.TELEPHONY_SERVICE);
        String SimSerial = tManager.getSimSerialNumber();
        return SimSerial;
    }
	
	/**
	 * Looks up a fixed package name rather than the context's own. It returns "" when the lookup
	 * throws or the version name is empty or null.
	 */
	public static String getAppVersionName(Context context){
		String versionName="";		
		try{
			PackageInfo packageInfo=context.getPackageManager().getPackageInfo("lvz.cwisclient", 0);
			versionName=packageInfo.versionName;
			if(TextUtils.isEmpty(versionName)){
				return "";
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return versionName;
	}
}
