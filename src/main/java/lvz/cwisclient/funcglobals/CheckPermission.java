/*
 * Holds the signed-in user's permission flags and answers permission questions from them, using a
 * shared static instance and the static user data in StaticUserBaseInfo. Permissions are fetched
 * from the server by percode, either inline or on an AsyncTask. Each accepted reply is parsed by
 * InitPermissionFunctions into permissions.p_values, which matches permissions.p_names by index.
 * The lookup methods and the teacher/student tests then read the static checkPermission instance,
 * so that field must be assigned and loaded before they are called. Every request reuses the
 * shared StaticUserBaseInfo.qMessage and overwrites its extend and quest type fields.
 */
package lvz.cwisclient.funcglobals;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import lvz.library_cwistcp.cwisfuncs.CwisPub;
import lvz.library_cwistcp.cwistcp.ServerIP;
import lvz.library_cwistcp.cwistcp.TcpOperator;
import lvz.library_cwistcp.cwistcpdelay.ReceiveTcpString;
import lvz.library_cwistcp.packet.QuestTypeName;

//看作全局变量
public class CheckPermission 
{ 	
	/**
	 * Shared instance that every lookup below reads, whichever instance the call goes through;
	 * while it is null, CheckPermissionByActivity*, CheckPermissionByActivityname and the
	 * isTeacher/isStudent fallbacks throw NullPointerException.
	 */
	public static CheckPermission checkPermission;
	
	//提示信息原文
	static public String Info_Validation = "请验证信息与运行系统一致！";
	static public String Pass_Validation = "身份验证成功";
	static public String Error_QueryResult = "数据为空或网络不通";
	static public String Error_Permission = "请确定是否已授权该功能！";
	static public String Error_IsNotTeacher = "对不起，你不是教师，不能使用该查询.";
	
	Context _context;
	
	/**
	 * Read once at construction, so StaticUserBaseInfo.userBaseInfo must already exist by then;
	 * the fetch methods read it again before each request.
	 */
	String _percode = StaticUserBaseInfo.userBaseInfo.Percode;
	public PermissionNames permissions = new PermissionNames();

    public CheckPermission(Context context)
    {
    	_context = context;
    }
	
	public boolean Check(String FunctionName,String percode)
	{
		boolean result = GetPermissionByFunctionPercode2(FunctionName,percode);
		return result;
	}

	/**
	 * Sends extend "percode,FuncClassName" with quest type PermissionByFunctionPercode on the
	 * shared qMessage, which is created from the base info file if missing. The request is sent
	 * only when TcpOperator reports the network open; otherwise TcpOperator checks the network
	 * with the stored context and false is returned. Any reply that CheckReceiveTcpString accepts
	 * counts as granted, and its content is not read.
	 */
	public boolean GetPermissionByFunctionPercode2(String FuncClassName,String percode)
	{
		boolean result = false;
		if (StaticUserBaseInfo.qMessage == null)
			StaticUserBaseInfo.CreateQuestMessageFromBaseInfoFile();
		String extend = percode+","+FuncClassName;
		StaticUserBaseInfo.qMessage.m_extend = extend;
		
		StaticUserBaseInfo.qMessage.m_questtype = QuestTypeName.PermissionByFunctionPercode.name();
		if (TcpOperator.isOpenedNetwork)
		{
			String resultString = ReceiveTcpString.StartReceiveTcpString(ServerIP.CwisPub,StaticUserBaseInfo.qMessage, TcpOperator.isUseLanNetwork);
			if (TcpOperator.CheckReceiveTcpString(resultString)) {
				result = true;
			}
		}else
			TcpOperator.CheckNetworkStatus(_context);
			
		return result;
	}
	
	public void InitPermission()
	{
		permissions.InitPermissionValues();
	}

	public void InitPermissionFunctions(String resultPermissionList)
	{
		// Empty input leaves all flags untouched. The reply is split into CRLF rows and each row
		// by ～, so each row needs at least three fields: field 1 is a permission name and field 2
		// is "1" when it is granted. isTeacher and isStudent run first and set the role flags from
		// the percode length.
		if (!resultPermissionList.equals("")){
			isTeacher();
			isStudent();
			String[] rows = resultPermissionList.split("\r\n");
			for (int k = 0; k < rows.length; k++) {
				String[] cols = rows[k].split("～");
				for (int i = 0; i < permissions.p_names.length; i++) {
					//增加 特别模块权限关联
					if(cols[1].equals(permissions.p_names[3])||cols[1].equals(permissions.p_names[2])){
						int count = permissions.p_values.length;
						if (cols[1].equals(permissions.p_names[2])) {
							count = permissions.p_values.length - permissions.DesignerPermissionNum;
						}
						for (int j = 1; j < count; j++)
							permissions.p_values[j] = true;
					}
					// A p_names[3] row ends parsing, so rows after it are not read.
					if (cols[1].equals(permissions.p_names[3]))
						return;
					//信息模块权限关联 处理
					if(cols[1].equals(permissions.p_names[i]) && cols[2].equals("1"))			
						permissions.p_values[i] = true;
				}//for
			}//for
        }//if != ""
	}
	
	/**
	 * Makes the same request as GetPermissionFunctionsByPercode2 but sends it through
	 * CwisPub.PermissionByPercode; the asynchronous task uses this one. Returns the raw reply
	 * after loading it into the flags, or an empty string when TcpOperator rejects it.
	 */
	public String GetPermissionFunctionsByPercode(){
	    CwisPub operator = new CwisPub(_context,StaticUserBaseInfo.qMessage);
	    _percode = StaticUserBaseInfo.userBaseInfo.Percode;
	    String extend = _percode;
	    String resultString = operator.PermissionByPercode(extend);
	    	    
		if (TcpOperator.CheckReceiveTcpString(resultString))
			InitPermissionFunctions(resultString);
		else 
			resultString = "";
		return resultString;
	}
	
    /**检查用户权限的调用封装，同时支持等待模式与异步模式
     * @param isWaitingModel 设定是否等待服务器响应，否则以异步模式运行
     * @return 返回权限功能类的字符串，各个功能之间以回车换行
     */
    public String Check(boolean isWaitingModel)
    {
		String result = "";
	    // In asynchronous mode the empty string comes back at once, and the flags are filled later
	    // on the task's background thread, so they are not yet loaded when this returns.
	    if (isWaitingModel ) { //等待模式
	    	result = GetPermissionFunctionsByPercode2();
	    }
	    else//非等待模式，异步方式
	    	new QueryGetPermissionFunctionsByPercodeTask().execute();
	    
		return result;
    }
	
	/**
	 * Waiting variant: it puts the percode and quest type PermissionByPercode on the shared
	 * qMessage and receives through ReceiveTcpString with the current LAN setting. Unlike
	 * GetPermissionByFunctionPercode2, it has no open-network check.
	 */
	public String GetPermissionFunctionsByPercode2(){
		if (StaticUserBaseInfo.qMessage == null)
			StaticUserBaseInfo.CreateQuestMessageFromBaseInfoFile();
	    _percode = StaticUserBaseInfo.userBaseInfo.Percode;
	    StaticUserBaseInfo.qMessage.m_extend = _percode;
		StaticUserBaseInfo.qMessage.m_questtype = QuestTypeName.PermissionByPercode.name();
	    String resultString = ReceiveTcpString.StartReceiveTcpString(ServerIP.CwisPub,StaticUserBaseInfo.qMessage, TcpOperator.isUseLanNetwork);
	    
		if (TcpOperator.CheckReceiveTcpString(resultString))
			InitPermissionFunctions(resultString);
		else
			resultString = "";
		return resultString;
	}
	
    class QueryGetPermissionFunctionsByPercodeTask extends AsyncTask<Void, Void, String> 
    {
	    protected String doInBackground(Void... params)
	    {
			return GetPermissionFunctionsByPercode();
		}
		/**
		 * The reply is not used here; its effect on the flags already happened inside
		 * doInBackground.
		 */
		protected void onPostExecute(final String result) 
		{
			super.onPostExecute(result);
		}
	}
	
    /**
     * Linear search of the static instance's names, where the first equal name decides the result;
     * empty or unknown names give false.
     */
    public boolean CheckPermissionByActivityname(String FunctionName){
		boolean result = false;
		if (!FunctionName.equals("")) {
		String classname = FunctionName;
		// 通过循环查找对应的权限值
		for (int i=0;i < checkPermission.permissions.p_names.length ;i++)
		{
			if (classname.equals(checkPermission.permissions.p_names[i])){
				return checkPermission.permissions.p_values[i];
			}
		}
        }//if != ""
		return result;
    }
    
    public boolean CheckPermissionByActivity(Activity activity)
    {
		boolean result = false;
		if (activity != null) {
		  // Looks up the name that StaticIntentHandleHelper derives from the activity; a null
		  // activity gives false.
		  String classname = StaticIntentHandleHelper.GetActivityName(activity);
		// 通过循环查找对应的权限值
		for (int i=0;i < checkPermission.permissions.p_names.length ;i++)
		{
			if (classname.equals(checkPermission.permissions.p_names[i])){
				return checkPermission.permissions.p_values[i];
			}
		}
        }//if != Null
		return result;
    }
    
    /**
     * Unlike the other lookups, this one has no empty or null guard, so a null name throws on
     * equals.
     */
    public boolean CheckPermissionByActivity(String activityName)
    {
		boolean result = false;
		String classname = activityName;
        //通过循环查找对应的权限值
		 for (int i=0;i < checkPermission.permissions.p_names.length ;i++)
		{
			if (classname.equals(checkPermission.permissions.p_names[i])){
				return checkPermission.permissions.p_values[i];
			}
		}
		return result;
    }

	/**
	 * When validation has not passed, a long toast asks the user to verify; a null context skips
	 * both the toast and the check and returns false.
	 */
	public boolean CheckLoginPass(Context context)
	{
		boolean result = false;
		if (context != null){
			if (StaticUserBaseInfo.userBaseInfo.isValidationPass == true)
				result = true;
			else
				Toast.makeText(context, Info_Validation,
						Toast.LENGTH_LONG).show();
		}
		return result;
	}
	
    /**设定身份检验结果
     * @param boolvalue 表示正确与否的布尔值
     */
    public void SetValidationPass(boolean boolvalue)
    {
    	// isValidationString mirrors the flag as the text "true" or "false", so the two are always
    	// set together.
    	StaticUserBaseInfo.userBaseInfo.isValidationPass = boolvalue;
    	if (boolvalue)
    		StaticUserBaseInfo.userBaseInfo.isValidationString = "true";
    	else 
    		StaticUserBaseInfo.userBaseInfo.isValidationString = "false";
    }
	
	/**判断某个身份证代码是否是用户本身 
	 * @param percodestr 待测试的身份证代码
	 * @return 用户本身返回true
	 */
	public boolean isUserself(String percodestr)
	{
		return StaticUserBaseInfo.userBaseInfo.Percode.equals(percodestr);
	}

	public boolean isTeacher()
	{
		boolean result = true;
		//判断教师：代码长度特征符合，或权限里有教师项
		if (StaticUserBaseInfo.userBaseInfo.Percode.length() > 5 && StaticUserBaseInfo.userBaseInfo.Percode.length() < 9) {
			checkPermission.permissions.isTeacher = true;
		}
		else
			result = CheckPermissionByActivityname("isTeacher");
		return result;
	}
	
	public boolean isTeacher(String percode)
	{
		boolean result = true;
		//判断教师：代码长度特征符合，或权限里有教师项
		if (percode.length() > 5 && percode.length() < 9) {
			checkPermission.permissions.isTeacher = true;
		}
		else
			result = CheckPermissionByActivityname("isTeacher");
		return result;
	}
	
	public boolean isStudent()
	{
		boolean result = true;
		//判断学生：代码长度特征符合，或权限里有学生项
			if (StaticUserBaseInfo.userBaseInfo.Percode.length() >= 9) {
				checkPermission.permissions.isStudent = true;
			}else
				result = CheckPermissionByActivityname("isStudent");
		return result;
	}
	
    /**根据代码特征检验是否为学生的非静态验证
     * @param percode 欲验证的用户身份证代码
     * @return true说明身份证代码为学生
     */
    public boolean isStudent(String percode)
	{
		boolean result = true;
		//判断学生：代码长度特征符合，或权限里有学生项
			if (percode.length() >= 9) {
				checkPermission.permissions.isStudent = true;
			}else
				result = CheckPermissionByActivityname("isStudent");
		return result;
	}
	
	public boolean isAdministrator(Context context)
	{
		// A designer always counts as an administrator.
		if (isDesigner(context))
			return true;
			return CheckPermissionByActivityname("isAdministrator");
	}
	
	public boolean isDesigner(Context context)
	{
			return CheckPermissionByActivityname("isDesigner");
	}
	
	public boolean CheckAccnums(String[] accnums)
	{
		// Only a validated user can match. Each entry is compared with both the account number and
		// the percode, and the first hit returns true; an empty array gives false.
		if (StaticUserBaseInfo.userBaseInfo.isValidationPass) {
			for (int i=0; i < accnums.length; i++) {
				if (StaticUserBaseInfo.userBaseInfo.Accnum.equals(accnums[i]))
					return true;
				else
					if (StaticUserBaseInfo.userBaseInfo.Percode.equals(accnums[i]))
						return true;
			}
		}
		return false;
	}
	
	/**
	 * Sets the flag on this instance's permissions, not on the static checkPermission that the
	 * lookups read.
	 */
	public void SetDesigner(boolean isdesigner){
		permissions.isDesigner = isdesigner;
	}
	
	public void SetAdministrator(boolean isadministrator){
		permissions.isAdministrator = isadministrator;
	}
}
