/*
 * Checks whether the server offers a newer client than the one installed and, if so, tells the
 * user in a dialog. A CwisPub operator built from the shared StaticUserBaseInfo.qMessage fetches
 * the version text on an AsyncTask, and onPostExecute then parses that text on the UI thread and
 * compares the versions.
 */
package lvz.cwisclient.funcglobals;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import lvz.cwisclient.funcpublics.ProcessWaiting;
import lvz.library_cwistcp.cwisfuncs.CwisPub;
import lvz.library_cwistcp.packet.QuestPacket;

/**
 * 检查软件升级情况
 *
 */
public class CheckSoftVersion {

	//当前版本信息
	TextView version = null;
	//更新介绍
	String BaseInfo = "";
	EditText introduction = null;
	//检测有无更新按钮
	Button bntcheckNewversion = null;
	//重新下载按钮
	Button bntredownload = null;
	//新版本下载地址
	String NewVersionUrl = "";
	//新版本更新文件地址
	String newVersionFile = "";
	 
	Context context;
  	CwisPub Operator;
  	
  	//初始化
  	public CheckSoftVersion(Context context)
  	{
  		this.context =context;
  		// Captures qMessage as it is at construction, so the query uses whatever message existed
  		// then.
  		Operator = new CwisPub(context,StaticUserBaseInfo.qMessage);
  	}
	
  	/**
  	 * Convenience entry point; the temporary instance stays reachable through the task it starts.
  	 */
  	public static void CheckVersion(Context context)
	{
  		CheckSoftVersion csv = new CheckSoftVersion(context);
  		csv.CheckVersion();
	}
	
	public void CheckVersion()
	{
		new QueryVevionInfoTask().execute();
	}
	
    private String QueryVersionProcess()
    {
		return Operator.Version();
    }
    
    //获取升级信息
    public class QueryVevionInfoTask extends AsyncTask<Void, Void, String>{
		@Override
		protected String doInBackground(Void... params) {
			return QueryVersionProcess();
		}
		protected void onPostExecute(final String result) {
			ShowVersionInfo(result);
			super.onPostExecute(result);
		}			
    }

    
    //显示版本信息
    
    void ShowVersionInfo(String VersionInfo){
    	// An empty reply shows nothing. The reply needs at least four CRLF lines, and only the
    	// part after the first colon of the third line is compared. For example, "Client:2.1"
    	// against an installed "2.0" shows a tip naming 2.1.
    	if (!VersionInfo.equals("")) {
    		// 获得当前版本
    		String clientVersion = QuestPacket.getAppVersionName(context);
    		//解析服务器传来的字符串，各行以换行分隔，第三行为“名称:版本号”
    		//客户端需要做：判断出是否最新的版本号
    	    String[] recvStrings = VersionInfo.split("\r\n");
    	    if (recvStrings != null && recvStrings.length > 3) {
        	    String[] curversion = recvStrings[2].split(":");
        	    if (curversion.length >= 2) {
            	    // The versions are compared part by part, numbers by value. A tip is shown
            	    // only when the server version is newer than the installed one.
            	    if (StaticUtils.CompareVersion(curversion[1], clientVersion) > 0){
            	    	String myversion = "已经有更新的客户端"
            	    			+curversion[1]+",请下载升级!"+"\r\n";
            	    	ProcessWaiting.ShowDialogTips(context, "提示", myversion);
            	    }
            	}//if split :
        	}//if split process
     	}//if != ""
    }

}
