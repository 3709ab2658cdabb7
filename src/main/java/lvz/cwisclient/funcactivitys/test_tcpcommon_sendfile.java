/*
 * A developer test screen in which each button fires one request through the server library and
 * shows the reply in a toast. Most requests reuse StaticUserBaseInfo.qMessage, a shared object
 * whose m_questtype and m_extend the plain-thread methods overwrite before each call. The card
 * check instead uses a qMessage field built from userBaseInfo when the activity is constructed.
 * Work on plain threads reaches the UI only through ShowToast, while AsyncTask work shows its
 * toast from onPostExecute. Listeners are attached only for designers, and onResume finishes the
 * activity when a non-designer fails the permission check.
 */
package lvz.cwisclient.funcactivitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;

import lvz.cwisclient.MainActivity;
import lvz.cwisclient.R;
import lvz.cwisclient.droplist.DropListMain;
import lvz.cwisclient.funcglobals.CheckPermission;
import lvz.cwisclient.funcglobals.StaticUserBaseInfo;
import lvz.cwisclient.funcpublics.FilePathHelper;
import lvz.cwisclient.sharescreen.ShareScreenThread;
import lvz.library_cwistcp.cwisfuncs.CwisCard;
import lvz.library_cwistcp.cwisfuncs.CwisNews;
import lvz.library_cwistcp.cwisfuncs.CwisPub;
import lvz.library_cwistcp.cwisfuncs.CwisSend;
import lvz.library_cwistcp.cwistcp.ServerIP;
import lvz.library_cwistcp.cwistcp.TcpOperator;
import lvz.library_cwistcp.cwistcpdelay.ReceiveTcpFile;
import lvz.library_cwistcp.cwistcpdelay.ReceiveTcpString;
import lvz.library_cwistcp.packet.QuestMessage;
import lvz.library_cwistcp.packet.QuestTypeName;

public class test_tcpcommon_sendfile extends Activity{
	CheckPermission cPermission;
	Context context;
	// 测试按钮控件
	Button bntreceivestring=null;
	Button bntreceivefile=null;	
	Button bntsenderfile=null;
	Button bntreadnewssimple=null;
	Button bntreadnewspic=null;
	Button bntdroplist=null;
	Button bntcwistcplib=null;
	Button bntsharescreen=null;
	Button bntquerypermission=null;
	Button bntcompressstring=null;
	
	ImageView imageView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		// The qMessage field is already filled here because field initializers run before
		// onCreate. cardOperator must exist before the card button can be used.
		cardOperator = new CwisCard(context,qMessage);
		setContentView(R.layout.test_tcpcommon_sendfile);
		InitActivity();			
	}
 
	@Override
	protected void onResume() {
		ShareScreenThread.Constructor(this);
		// Designers always pass CheckValidationPass. Anyone else gets the permission error toast
		// and the activity finishes.
		if(!CheckValidationPass()){finish();}
		
		super.onResume();
	}
	//检查是否有权限
	boolean CheckValidationPass(){
		boolean validationpass=true;
		
		if(CheckPermission.checkPermission.isDesigner(context)){
			
		}
		else if(!CheckPermission.checkPermission.CheckPermissionByActivity(this)){
			validationpass=false;			
			Toast.makeText(context, CheckPermission.Error_Permission, Toast.LENGTH_LONG).show();
		}
		return validationpass;
	}
	// 初始化
	void InitActivity(){
		// A non-designer only sees this toast and no listener is set, so the buttons do nothing
		// for them.
		if(!CheckPermission.checkPermission.isDesigner(context)){
			Toast.makeText(context, "您不是开发人员，不能测试该功能",Toast.LENGTH_LONG).show();
		}
		else{
			// 发送接收字符串
			bntreceivestring=(Button)findViewById(R.id.bntreceivestring);
			bntreceivestring.setOnClickListener(ButtonClickListener);
			
			bntreceivefile=(Button)findViewById(R.id.bntreceivefile);
			bntreceivefile.setOnClickListener(ButtonClickListener);
			
			bntsenderfile=(Button)findViewById(R.id.bntsenderfile);
			bntsenderfile.setOnClickListener(ButtonClickListener);
			
			bntreadnewssimple=(Button)findViewById(R.id.bntreadnewssimple);
			bntreadnewssimple.setOnClickListener(ButtonClickListener);
			
			bntreadnewspic=(Button)findViewById(R.id.bntreadnewspic);
			bntreadnewspic.setOnClickListener(ButtonClickListener);		
			
			bntdroplist=(Button)findViewById(R.id.bntdroplist);
			bntdroplist.setOnClickListener(ButtonClickListener);
										
			bntcwistcplib=(Button)findViewById(R.id.bntcwistcplib);
			bntcwistcplib.setOnClickListener(ButtonClickListener);
			
			bntsharescreen=(Button)findViewById(R.id.bntsharescreen);
			bntsharescreen.setOnClickListener(ButtonClickListener);			
			
			bntquerypermission=(Button)findViewById(R.id.bntquerypermission);
			bntquerypermission.setOnClickListener(ButtonClickListener);
			
			bntcompressstring=(Button)findViewById(R.id.bntcompressstring);
			bntcompressstring.setOnClickListener(ButtonClickListener);
			
			imageView=(ImageView)findViewById(R.id.imageView);
			imageView.setOnClickListener(ButtonClickListener);			
		}
	}
	// 按钮监听事件
	View.OnClickListener ButtonClickListener = new View.OnClickListener() {		 
		@Override
		public void onClick(View v) {
			// Requests are dispatched by view id. The string, file and simple-news queries run on
			// a plain Thread, and the others use an AsyncTask or an Intent.
			switch(v.getId()){
			case R.id.bntreceivestring:// 接收服务器端的字符串，并提示
				new Thread(){ public void run(){ QueryVersionProcess(); } }.start();
				break;			
			case R.id.bntreceivefile: // 1、接收服务器文件基本信息到SD卡							
				new Thread(){ public void run(){ QueryBaseinfoProcess(); } }.start();
				break;			
			case R.id.bntsenderfile:// 2、发送文件给服务器
				new SenderFileProcessTask().execute();
				break;
			case R.id.bntreadnewssimple:// 3、纯文本新闻读取
				new Thread(){ public void run(){ QueryNewsSimpleProcess(); } }.start();
				break;
			case R.id.bntreadnewspic:// 4、带图文本新闻读取
				new QueryNewsPicProcessTask().execute();
				break;			
			case R.id.bntdroplist:// 5、打开弹出列表
				Intent intent = new Intent(context,DropListMain.class);
				startActivity(intent);
				break;
			case R.id.bntcwistcplib:// 6、数据安全校验
				// The field is handed to the task as params. cardOperator, which does the request,
				// was built from this same field in onCreate.
				new CardValidationTask().execute(qMessage);
				break;	
			case R.id.bntquerypermission:// 8、获得权限 
				new QueryGetPermissionFunctionsByPercodeTask().execute();					
				break;
			case R.id.bntcompressstring:// 9、压缩字符串
				new QueryTestGzipExampleTask().execute();
				break;
			}
		}
	};	
	//由用户基本信息构造的请求
	QuestMessage qMessage = new QuestMessage("",StaticUserBaseInfo.userBaseInfo.Accname,
			StaticUserBaseInfo.userBaseInfo.Percode,StaticUserBaseInfo.userBaseInfo.Accnum,
			StaticUserBaseInfo.userBaseInfo.Passwd,StaticUserBaseInfo.userBaseInfo.Phonenum,
			StaticUserBaseInfo.userBaseInfo.Certcode,StaticUserBaseInfo.userBaseInfo.Token);
	
	// Built in onCreate, once context is set.
	CwisCard cardOperator;

	/**
	 * Sets the shared message type to Version and asks the CwisPub server for a string, going over
	 * LAN or not as TcpOperator.isUseLanNetwork says. It then toasts the packed request, a blank
	 * line and the reply.
	 */
	private void QueryVersionProcess(){
		//接收版本信息
		QuestMessage qMessage = StaticUserBaseInfo.qMessage;
		// This local refers to the shared StaticUserBaseInfo.qMessage object, not a copy. The type
		// set here therefore stays on it for every later user of that object.
		qMessage.m_questtype = QuestTypeName.Version.name();
		String queryresult = ReceiveTcpString.StartReceiveTcpString(ServerIP.CwisPub,qMessage, TcpOperator.isUseLanNetwork);
		
		ShowToast(qMessage.PackQuestMessage()+"\r\n\r\n"+queryresult);	

	}
	
	/* 1、接收服务器文件到SD卡 */
	private void QueryBaseinfoProcess(){
		// The file goes straight into the directory that GetDataCacheDir returns, next to its temp
		// subfolder rather than inside it.
		String filename =GetDataCacheDir()+"/"+"BaseInfo.txt";
				
		QuestMessage qMessage = StaticUserBaseInfo.qMessage;
		qMessage.m_questtype = QuestTypeName.BaseInfo.name();			
		int filelength = ReceiveTcpFile.StartReceiveTcpFile(ServerIP.CwisPub,qMessage, TcpOperator.isUseLanNetwork,filename);			

		// Only -1 from StartReceiveTcpFile suppresses the toast. Any other length, zero included,
		// reports the path.
		if(filelength!=-1){
			ShowToast("信息保存到文件："+filename);
		}		
	}
	/**
	 * Builds the path from the external storage root and creates the temp subfolder on every call.
	 * It returns the parent directory, not temp.
	 */
	public String GetDataCacheDir(){
		File file = Environment. getExternalStorageDirectory();
		String datacachedir =file.getAbsolutePath()+"/android/data/com.ixreria.cwisclient";
		FilePathHelper.CreateDir(datacachedir+"/"+"temp");//新建文件夹		
		return datacachedir;	
	}
	/* 3、纯文本新闻读取 */
	private void QueryNewsSimpleProcess(){
		// Five fixed comma-separated values are passed unchanged as m_extend for the
		// NewsRecordSimple request.
		String extendString="0,5,1,1,0";		
		QuestMessage qMessage = StaticUserBaseInfo.qMessage;
		qMessage.m_questtype = QuestTypeName.NewsRecordSimple.name();
		// m_extend stays set on the shared object after this call. Later requests that use the
		// object carry this value unless they overwrite it.
		qMessage.m_extend = extendString;
		String queryresult = ReceiveTcpString.StartReceiveTcpString(ServerIP.CwisNews,qMessage, TcpOperator.isUseLanNetwork);

		ShowToast(queryresult);
	}	
	// The three Process methods above run on a background thread; their toast goes to the UI thread.
	private void ShowToast(final String text){
		// Toasts must be shown on the UI thread, so the text is posted there. The parameter is
		// final so the Runnable can capture it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_LONG).show();
			}
		});
	}

	class CardValidationTask extends AsyncTask<QuestMessage,Void,String>{ 		
        @Override
        protected String doInBackground(QuestMessage... params) {        	
		    //通讯安全校验
            String result = cardOperator.CardValidation();
        	return result;
        }
        protected void onPostExecute(String result) {
        	Toast.makeText(context, result, Toast.LENGTH_LONG).show();
        	super.onPostExecute(result);
        }
	}
	//获取权限
    class QueryGetPermissionFunctionsByPercodeTask extends AsyncTask<Void,Void,String>{ 
        @Override
        protected String doInBackground(Void... params) {        	
        	String queryresult="";
        	// Every press builds a new CheckPermission and stores it in the cPermission field,
        	// replacing the one from the previous press.
        	cPermission = new CheckPermission(context);
        	queryresult= cPermission.GetPermissionFunctionsByPercode();
        	return queryresult;
        }
        protected void onPostExecute(String result) {
        	Toast.makeText(context, result, Toast.LENGTH_LONG).show();
        	super.onPostExecute(result);
        }
	}
    class QueryNewsPicProcessTask extends AsyncTask<Void,Void,String>{ 
        @Override
        protected String doInBackground(Void... params) {    
    		// The same fixed value is sent as the extend and used as the file name, giving <cache
    		// dir>/162.jpg.
    		String extend="162";    		
    		String picfile=GetDataCacheDir()+"/"+extend+".jpg";
        	CwisNews cOperator= new  CwisNews(context,StaticUserBaseInfo.qMessage);
    		cOperator.NewsRecordPics(extend,picfile);         	                        
		    // The path is returned whatever NewsRecordPics returns, so the toast always names it.
		    return picfile;
        }
        protected void onPostExecute(String result) {
        	Toast.makeText(context, "图片保存在"+result, Toast.LENGTH_LONG).show();
        	super.onPostExecute(result);
        }
	}    
    class QueryTestGzipExampleTask extends AsyncTask<Void,Void,String>{ 
        @Override
        protected String doInBackground(Void... params) {  
        	// An empty extend string is passed to TestGzipExample, and its reply is toasted
        	// unchanged.
        	String extendString ="";         	
        	CwisPub cwisPub= new  CwisPub(context,StaticUserBaseInfo.qMessage);
        	String result = cwisPub.TestGzipExample(extendString);         
		    return result;
        }
        protected void onPostExecute(String result) {
        	
        	Toast.makeText(context, result, Toast.LENGTH_LONG).show();
        	super.onPostExecute(result);
        }
	}    
	// 文件发送到服务器
	class SenderFileProcessTask extends AsyncTask<Void,Void,Integer>{ 
		/**
		 * The path is fixed when the task object is created, from MainActivity.workpath at that
		 * moment. Both result toasts reuse it.
		 */
		String sendfile=MainActivity.workpath+"/basepicture.png";
        @Override
        protected Integer doInBackground(Void... params) {        	        	
		    //测试发送文件
        	 CwisSend operator= new  CwisSend(context,StaticUserBaseInfo.qMessage);
        	 int sendlens=operator.SendFile(sendfile);
        	 return sendlens;
         }
        protected void onPostExecute(Integer result) {
       	 // Only -1 counts as failure. Any other length, including 0, is reported as a successful
       	 // send.
       	 if(result.intValue()==-1){
       		Toast.makeText(context, sendfile+"\r\n文件发送失败，请确认网络连接", Toast.LENGTH_LONG).show();
       	 }
       	 else{
       		Toast.makeText(context, sendfile+"\r\n文件发送成功", Toast.LENGTH_LONG).show();
       	 }

        	super.onPostExecute(result);
        }
	}

}
