/*
 * Lets the user type text and send it to the server through CwisSend under the ExtendPostYijian
 * request type; a designer can instead pull text from the server into the same box. A click is
 * throttled, then CheckAdministrator picks one of three outcomes: a query (designer with an empty
 * box), a warning (ten characters or fewer) or a send. Both network calls run in AsyncTasks whose
 * onPostExecute writes back to the EditText. onResume closes the screen for a non-designer who
 * fails the permission check.
 */
package lvz.cwisclient.funcactivitys;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import lvz.cwisclient.R;
import lvz.cwisclient.funcglobals.CheckPermission;
import lvz.cwisclient.funcglobals.StaticClickDelay;
import lvz.cwisclient.funcglobals.StaticUserBaseInfo;
import lvz.cwisclient.funcpublics.ProcessWaiting;
import lvz.cwisclient.sharescreen.ShareScreenThread;
import lvz.library_cwistcp.cwisfuncs.CwisSend;
import lvz.library_cwistcp.packet.QuestTypeName;

//意见反馈
public class functions_yijianfankui extends Activity{
	
	Context context;
	//画面元素
	TextView version=null;
	EditText yijian=null;//意见内容
	Button bntpostyijian=null;//上传意见
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context= functions_yijianfankui.this;
		setContentView(R.layout.functions_yijianfankui);		
		//初始化
		InitActivity(); 
		//开发人员查询意见
		if(CheckPermission.checkPermission.isDesigner(context))CheckAdministrator();
	}
	//初始化
	void InitActivity(){		
		yijian=(EditText)findViewById(R.id.yijian);//意见内容
		bntpostyijian=(Button)findViewById(R.id.bntpostyijian);//上传意见
		bntpostyijian.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// The press goes on to the checks only when isQueryDelay returns false, using a
				// window of ten times StaticClickDelay.delaytime.
				if(StaticClickDelay.isQueryDelay(context, StaticClickDelay.delaytime*10L)==false){
					// True means a query was started or a warning was shown, so nothing is sent.
					if(!CheckAdministrator()){					
						//上传意见
						new PostYijianProcessTask().execute();	
					}
				}				
			}});			
	}
	//开发人员且内容为空时查询意见；内容不足时提示。返回true表示不上传
	boolean CheckAdministrator(){
		// From onCreate it runs only for a designer, whose still empty box then gets an immediate
		// query.
		boolean isadministrator=false;
		//开发人员有查询功能
		String temp=yijian.getText().toString();
		// An empty box from a designer means a read request, not a send. A designer who has typed
		// text meets the same length rule as everyone else.
		if(CheckPermission.checkPermission.isDesigner(context)&&temp.equals("")){			
			isadministrator=true;
			new QueryYijianProcessTask().execute();	
		}
		else{
			// Exactly ten characters is still rejected here. PostYijianProcess keeps the same
			// bound with > 10, so eleven characters is the shortest text that is sent.
			if(temp.length()<=10){
				isadministrator=true;
				ProcessWaiting.ShowDialogTips(context,"提示","意见长度不能小于10个字");				
			}
		}
		return isadministrator;
	}	
	
	@Override
	protected void onResume() {
		ShareScreenThread.Constructor(this);
		// Designers always pass CheckValidationPass. super.onResume still runs after finish.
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
	//上传意见 process
	private  int PostYijianProcess(){
		int retcode=0;
		final String sendString=yijian.getText().toString();		
		// Text of ten characters or fewer is not sent and 0 is returned, which the task does not
		// count as success.
		if(sendString.length()>10){
			CwisSend operator= new CwisSend(context, StaticUserBaseInfo.qMessage);
		    retcode=operator.SendString(sendString,QuestTypeName.ExtendPostYijian.name());
		}
		return retcode;
	}
	//查询意见 process
	private  String QueryYijianProcess(){
		String retcode="";
		String answerextend="";
		CwisSend operator= new CwisSend(context, StaticUserBaseInfo.qMessage);
		// answerextend is passed empty. The string that QueryYijian returns is what onPostExecute
		// puts into the box.
		retcode=operator.QueryYijian(answerextend);	
		return retcode;
	}
	
    //上传意见 task
	class PostYijianProcessTask extends AsyncTask<Void,Void,Integer>{ 
        @Override
        protected Integer doInBackground(Void... params) {
        	
		    return PostYijianProcess();	           
        }
        protected void onPostExecute(Integer result) {            
            // Only a positive code shows the thanks dialog and clears the box. Zero or a negative
            // value leaves the text in place without a message.
            if(result.intValue()>0){            	
            	ProcessWaiting.ShowDialogTips(context,"提示","感谢您的意见，意见上传成功！");
            	yijian.setText("");
            }

        	super.onPostExecute(result);
        }
	}
	//查询意见 task
	class QueryYijianProcessTask extends AsyncTask<Void,Void,String>{ 
        @Override
        protected String doInBackground(Void... params) {        	
		    return QueryYijianProcess();
        }
        protected void onPostExecute(String result) {            
   
            // This fills the box with the reply. A designer's next press on non-empty text then
            // takes the send path instead of querying again.
            yijian.setText(result);
        	super.onPostExecute(result);
        }
	}
}
