/*
 * Shows the app's about screen. On creation it wires two buttons, then a background task asks the
 * server, through CwisPub, for version text and base info text. Back on the UI thread that text
 * fills the version view, raises a toast when the server lists a newer client, and supplies the
 * download URL that both buttons use. Network details from NetIPHelper are appended to the
 * introduction box afterwards. Until the task has parsed a reply, NewVersionUrl is empty, so an
 * early click gets a toast or passes on an empty string.
 */
package lvz.cwisclient.funcactivitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import lvz.cwisclient.R;
import lvz.cwisclient.funcglobals.StaticIntentHandleHelper;
import lvz.cwisclient.funcglobals.StaticUserBaseInfo;
import lvz.cwisclient.funcglobals.StaticUtils;
import lvz.cwisclient.funcpublics.GetHttpUrlFile;
import lvz.cwisclient.sharescreen.ShareScreenThread;
import lvz.library_cwistcp.cwisfuncs.CwisPub;
import lvz.library_cwistcp.cwistcp.NetIPHelper;
import lvz.library_cwistcp.packet.QuestPacket;

/**
 * 关于此软件说明
 */
public class functions_aboutsoft extends Activity {
	
	CwisPub Operator;
	Context context;
	TextView version = null;
	String VersionInfo = "",BaseInfo="";
	EditText introduction = null;
	Button bntcheckNewversion=null,bntredownload=null;
	/**
	 * NewVersionUrl is set only in ShowVersionInfo, from the second line of the version reply.
	 */
	String NewVersionUrl="",newVersionFile="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.functions_aboutsoft);
		// Operator must exist before the task starts, because doInBackground calls it.
		Operator = new CwisPub(context, StaticUserBaseInfo.qMessage);
		InitActivity();
		// The task is started after InitActivity, so the views that onPostExecute touches are
		// already looked up.
		new QueryVevionInfoTask().execute();
	}

	@Override
	protected void onResume() {
		ShareScreenThread.Constructor(this);
		super.onResume();
	}
	
	void InitActivity(){
		 bntcheckNewversion = (Button)findViewById(R.id.bntcheckNewversion);
		 bntcheckNewversion.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// An empty URL means no usable version reply has arrived, so the user is asked to
				// check the server connection instead.
				if(!NewVersionUrl.equals("")){
					GetHttpUrlFile getHttpUrlFile = new GetHttpUrlFile(context,NewVersionUrl,true);
					getHttpUrlFile.showNoticeDialog();
				}else
					Toast.makeText(context, "请确认服务器是否正常连接!", Toast.LENGTH_LONG).show();
			}});
		 
		 bntredownload = (Button)findViewById(R.id.bntredownload);
		 bntredownload.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The URL is handed to functions_downnewversion even while it is still empty.
				String putdataString = NewVersionUrl;
				Intent intent= StaticIntentHandleHelper.CreateIntent(context,functions_downnewversion.class, putdataString);
				startActivity(intent);
			}});
		 
		version = (TextView) findViewById(R.id.version);
		introduction = (EditText) findViewById(R.id.introduction);
	}
	
	private void QueryVersionProcess() {
		VersionInfo = Operator.Version();
	}
	
	private void QueryBaseinfoProcess() {
		BaseInfo = Operator.BaseInfo();
	}
	
	class QueryVevionInfoTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			QueryVersionProcess();
			QueryBaseinfoProcess();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			ShowVersionInfo();		
			// These lines come after ShowVersionInfo, which normally replaces the introduction
			// text, so they end up below the base info or the built-in introduction.
			introduction.append("\r\n" + NetIPHelper.GetWifiSSidName((Activity) context));
			introduction.append("\r\n" + NetIPHelper.GetWifiSSidMac((Activity) context));
			introduction.append("\r\n" + NetIPHelper.GetWifiIPAddress((Activity) context));
			introduction.append("\r\n" + NetIPHelper.GetLocalMacAddress((Activity) context));
			introduction.append("\r\n" + NetIPHelper.GetWifiInfo((Activity) context));
			super.onPostExecute(result);
		}
	}
	
	void ShowVersionInfo() {
		String myversion = "";
		
		String clientVersion = "";
		if (!VersionInfo.equals("")) {
			clientVersion = QuestPacket.getAppVersionName(context);
			// The reply is split on CRLF and must have more than three lines: index 1 holds the
			// download URL and index 2 a "name:version" pair. For example, "ver:2.1" against
			// client "2.0" gives curversion[1] = "2.1", and a CompareVersion result above zero
			// triggers the update toast. With three or fewer lines the method returns before
			// setting the version text, the introduction or its click listener.
			String[] recvStrings = VersionInfo.split("\r\n");
			if (recvStrings != null && recvStrings.length > 3) {
				String[] curversion = recvStrings[2].split(":");
				if (curversion.length >= 2) {
					if (StaticUtils.CompareVersion(curversion[1], clientVersion) > 0) {
						myversion = "已经有更新的客户端" + curversion[1]
							+ ",请下载升级!\r\n";
						Toast.makeText(context,myversion, Toast.LENGTH_LONG).show();
					}
				}
				myversion+=VersionInfo;
				NewVersionUrl=recvStrings[1];
			}else return;
		}
		// When VersionInfo is empty, clientVersion stays empty, so only the label is shown.
		myversion += "\r\n当前客户端版本:"+clientVersion;
		version.setText(myversion);

		// Without base info the built-in introString is shown; otherwise the server text is shown
		// followed by the download URL.
		if(BaseInfo.equals(""))
			introduction.setText(introString);
		else introduction.setText(BaseInfo+"\r\n"+NewVersionUrl);
		
		// Clicking the introduction hides the soft keyboard, and the switch repeats the same call
		// for that view's id.
		introduction.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				StaticIntentHandleHelper.hideSoftInputFromWindow(getWindow().getDecorView());
				switch (v.getId()) {
				case R.id.introduction:
					StaticIntentHandleHelper.hideSoftInputFromWindow(getWindow().getDecorView());
					break;
				default:
					break;
				}

			}});
	}
	
	String introString = "简介:目前该客户端主要目的是解决师生在校园卡使用过程中经常遇到的问题,如挂失、查询校卡信息是否一致、消费流水、充值记录查询与统计、卡账是否正常等。"
			+ "同时设计了教工项目信息查询（报账时经常会问项目号或名称、余额等信息 ）、月/年工资查询、图书超期、图书检索、教师学生课堂签到、课表查询、学生成绩查询、大讲堂签到查询、生日卡片（辅助食堂生日餐管理）、用户密码查询或初始化等功能，以及设计了一些将来可能实现的功能框架。"
			+ "因自身工作工作需要，客户端还集成了部分作为管理者需要即时处理的功能（只有管理员才能看到这些功能）。\r\n"
			+ "  由于能力、时间有限，功能和稳定性没有达到充分测试。所有功能的网络访问得到网络中心支持，可通过互联网访问，不限于校内网络使用。设计比较粗糙，对细节的设计，实在没精力，但能解决部分师生的应急之需，自己亦有所学，也算值得。"
			+ "  客户端功能实现是通过对运行系统的数据库结构、过程的分析和对数据进行重组、挖掘进行再实现，没有设计更新运行系统信息功能（今后有需要可以实现），仅限于对现有运行系统的查询，所以不会对管理数据产生影响。"
			+ "新的天冀财务系统正式使用之前，查询到的财务数据为测试系统的数据，并非运行财务系统的实时数据。出现不能查询的情况，可能是设计本身的问题，也可能是需要更新客户端版本与系统运行的一致。"
			+ "服务器使用临时系统，不保证24小时可用。\r\n"
			+ "  一人的力量有限，团队的力量无限，希望有共同兴趣的同事能一起将未来示例大学的管理、科研、教务教学等信息移动化、实时化。同时打造一支真正属于示例大学自己的、核心的信息化技术团队。\r\n"
			+ "  建议使用5寸左右的Android3.1及以上系统的移动终端，显示比例较合理。由于没有充分测试，不保证所有手机都能正常安装和使用。\r\n"
			+ "  如果有时间和精力，将会继续常用功能的其它功能，如校内通知公告发布、教务教学信息、消息定向投放、宿管的故障反馈、课堂内手机锁屏签到、新生数据采集、校卡管理分析、账务即时分析等等。"
			+ "有好的建议也可以联系本人，邮箱：feedback@school.example。";
}
