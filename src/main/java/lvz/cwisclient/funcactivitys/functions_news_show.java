/*
 * Shows one news item in a WebView in two background passes. The news ID comes from the launching
 * intent. The first task fetches the "～"-separated field record and the full text through the
 * shared CwisNews operator. When it finishes, it renders the text as HTML and starts a second
 * task. That task maps each picture code to a local JPEG under MainActivity.temppath, downloading
 * any that are missing, and its completion handler swaps each "{image:code}" placeholder for an
 * img tag and reloads the page. The fields NewsFieldValues, PicCodes, NewsContent and PicFiles
 * carry results from step to step, so the tasks must run in this order.
 */
package lvz.cwisclient.funcactivitys;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import lvz.cwisclient.MainActivity;
import lvz.cwisclient.R;
import lvz.cwisclient.funcglobals.CheckPermission;
import lvz.cwisclient.funcglobals.StaticIntentHandleHelper;
import lvz.cwisclient.funcglobals.StaticUserBaseInfo;
import lvz.cwisclient.funcpublics.FilePathHelper;
import lvz.cwisclient.sharescreen.ShareScreenThread;
import lvz.library_cwistcp.cwisfuncs.CwisNews;

/**
 * 描述：已阅新闻查看.
 */
public class functions_news_show extends FragmentActivity{
	private static String TAG ="functions_news_show";
	
	/**
	 * 声明选定的新闻ID
	 */
	String NewsID = "";
	
	Context context = null;
	
	/**
	 * 声明WEB浏览器控件
	 */
	WebView web_content;

	/**
	 * 声明新闻信息对象用来接收新闻信息结果
	 */
	CwisNews Operator;
	
	/**
	 * 声明新闻信息的内容文字,图片,图片编码等
	 */
	String NewsContent;
	String[] PicCodes;
	String[] NewsFieldValues;
	String[] PicFiles;

	String GetExtrasData()
	{
		Intent intent = getIntent();
		String datestring = StaticIntentHandleHelper.GetStringFromIntent(intent);
		return datestring;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the key-down half of a Back press closes the page; every other key goes to the
		// default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
	    	/*后退键:关闭当前页面*/
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.functions_news_template1);

		/**
		 * 取得新闻ID,查询操作类初始化:
		 */
		web_content = (WebView) findViewById(R.id.web_content);
		WebSettings webSettings = web_content.getSettings();
		web_content.requestFocus();
		// A wide viewport with overview mode fits the page to the screen width, and the zoom
		// settings let the reader enlarge text that single-column layout has shrunk.
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		/*网页文本自动适应屏幕:*/
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		// NewsID must be set before the task starts, because doInBackground reads it.
		NewsID = GetExtrasData();
		Operator = new CwisNews(context, StaticUserBaseInfo.qMessage);
		
		/**
		 * 运行新新闻内容查询线程:运行结束后将根据查询结果，启动新闻图片查询线程
		 */
		ShowNewsContentTask task_query = new ShowNewsContentTask();		
		task_query.execute();	
	}
	
	@Override
	protected void onResume() {
		// The permission check runs on every resume, so a user who loses access while the page is
		// paused sees it close; super.onResume still runs after finish().
		ShareScreenThread.Constructor(this);
		if(!CheckValidationPass()){
			finish();
		}
		super.onResume();
	}
	
	/**
	 * 
	 * @Description: 验证当前用户是否有权限
	 * @return boolean    返回类型
	 */
	boolean CheckValidationPass()
	{
		// Designers skip the per-activity check; for anyone else a failed
		// CheckPermissionByActivity shows a toast and returns false.
		boolean yes = true;
		if(!CheckPermission.checkPermission.isDesigner(context)){
			if(!CheckPermission.checkPermission.CheckPermissionByActivity(this)){
				/*提示无权限,操作将退出!*/
				Toast.makeText(context, CheckPermission.Error_Permission, Toast.LENGTH_LONG).show();
				yes = false;
			}	
		}
		return yes;	
	}
	
	/**
	 * 描述：根据已阅新闻ID:查询新闻的所有信息
	 * @param neswID
	 * @return
	 */
	private String QueryNewsRecordFull(String neswID) {
		String recvstring = Operator.NewsRecordFull(neswID);
		/*解析获得新闻的字段:*/
		NewsFieldValues = recvstring.split("～");
		if (NewsFieldValues != null && NewsFieldValues.length >= 7) {
			if (NewsFieldValues[6] != null) {
				String piccodes_String = NewsFieldValues[6];
				PicCodes = piccodes_String.split(";");
			}
		}
		/*返回值*/
		return recvstring;
	}
	
	/**
	 * 描述：查询新闻图片本地文件,如果尚未存在,则从网络下载并写入本地文件:
	 * @param picCodes
	 * @return
	 */
	String[] QueryNewsPicFiles(String[] picCodes)
	{
		String[] picFiles = null;
		if(picCodes == null)
		{
			return picFiles;
		}
		//查询不存在则从网络中下载:并写入本地文件:
		picFiles = new String[picCodes.length];
		for(int i = 0; i < picCodes.length; i++)
		{
			if(!isPlainFileName(picCodes[i]))
			{
				continue;
			}
			// Code "a1" maps to temppath + "/a1.jpg"; a file already on disk is reused and nothing
			// is downloaded.
			picFiles[i] = MainActivity.temppath + "/" +picCodes[i] + ".jpg";
			if(!FilePathHelper.isFileExist(picFiles[i]))
			{
				Operator.NewsRecordPics(picCodes[i], picFiles[i]);
			}
		}
		
		return picFiles;
	}
	
	/**
	 * 描述：图片编码只能作为临时目录下的文件名,不能包含路径分隔符
	 * @param name
	 * @return
	 */
	private static boolean isPlainFileName(String name)
	{
		// Rejects null and any code containing '/' or '\', so a code can only name a file directly
		// inside the temp directory.
		return name != null && name.indexOf('/') < 0 && name.indexOf('\\') < 0;
	}
	
	private void ShowNewsContent(String[] newsFields, String[] picCodes, String newsContent)
	{	
		/*获得新闻主题，成文来文单位，发布时间，新闻内容，发布人，核稿人:*/
		if(newsFields == null || picCodes == null){
			return;
		}
		if(newsFields.length < 10)
		{
			return;
		}
		/*如果是纯网页新闻模板 :直接显示*/
		String NewBody = "";
		// A template value of "HTML", in any letter case, shows the stored text unchanged.
		if (newsFields[9].equalsIgnoreCase("HTML")) {
			NewBody = newsContent;
		}
		/*其它模板:增加缩进格式等实现排版*/
		else {
			String data = "";
			data = newsContent;
			/*替换空格和换行:*/
			data = data.replace(" ", "&nbsp;");
			data = data.replace("\r", "<br>");
			data = data.replace("\n", "<br>");
			data = "<div align=\"left\">" + data + "</div>";

			/*新闻主题，成文来文单位，发布时间，新闻内容，发布人，核稿人:*/
 			NewBody = "<html><head><style type=\"text/css\">" +
					"<!--" +
					"body {" +
					"margin-left: 1px;" +
					"\tmargin-right: 1px;" +
					"}-->" +
					"</style></head>";
			// Field 3 is the bold centred headline and field 5 is the centred line below it.
			NewBody += "<body><div align=\"center\"><strong>" + newsFields[3] + "</strong></div>";		
			NewBody += "<div align=\"center\">"+ newsFields[5]+"</div>";
			/*增加CSS样式设置:行宽*/
			NewBody += "<br><div align=\"center\"><font style=\"line-height:1.5em;\" >";
			NewBody += data+"</font></div>";
			NewBody += "</body></html>";	
		}
		
		/*显示新闻内容:*/
		NewsContent = NewBody; //图片线程在排版后的内容上替换图片占位符
		// NewsContent now holds the finished HTML, which the image pass later edits and reloads.
		web_content.loadDataWithBaseURL(null, NewBody, "text/html", "utf-8", null);
	}
	
	/**
	 * 描述：将新闻内容中的图片占位符替换为本地图片文件并显示
	 * @param picCodes
	 * @param picFiles
	 */
	private void ShowNewsImages(String[] picCodes, String[] picFiles)
	{
		// Nothing changes when there are no codes or no file list; the text-only page stays shown.
		if(picCodes == null || picFiles == null)
		{
			return ;
		}
		//更换imgn路径为图片本地路径：
		String htmldata = NewsContent;
		
		/*实现手机中图片居中,获得图片相对手机的宽度:*/
		int Display_Width = StaticIntentHandleHelper.GetScreenWidth(context);
		float DensityScale = StaticIntentHandleHelper.GetDensityScale(context);
		// The screen width read above is replaced by the WebView's pixel width, then divided by
		// density to give CSS pixels: 1080 px at scale 3.0 gives width 360.
		Display_Width = web_content.getWidth();
		int image_wdith = (int)(Display_Width/DensityScale);

		int countf = picFiles.length;
		int countc = picCodes.length;
		int count = 0;
		// Looping only to the shorter length keeps both array indexes in range.
		count = (countf > countc) ? countc : countf;  //图片个数取两者较小值.
		{
			for (int i = 0; i <count; i++) {
				// 获得文件绝对路径:
				String name = picFiles[i];
				if (name == null) {
					continue;
				}
				
				/*实现手机中图片居中:*/
				String imgFile_net = "<div align=\"center\">" + "<img src=\"file://" + name
						+ "\" width= \"" + image_wdith + "\">" + "</div>";
				String imgfield =  "{image:" + picCodes[i] + "}";
				// Every occurrence of the placeholder is replaced, not just the first.
				htmldata = htmldata.replace(imgfield, imgFile_net);
			}

			// 显示新闻内容:
			web_content.loadDataWithBaseURL(null, htmldata, "text/html", "utf-8", null);
		}
	}
	
	/**
	 * 
	 * 描述：新闻显示线程
	 *
	 */
	class ShowNewsContentTask extends AsyncTask<Void, Void, Void> {
		
		@Override
		protected Void doInBackground(Void... params) {

			/*查询新闻相关字段信息*/
			QueryNewsRecordFull(NewsID);
			
			/*查询新闻内容全文*/
			NewsContent = Operator.NewsRecordTextBlob(NewsID);
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			//文本完成准备显示:
			ShowNewsContent(NewsFieldValues, PicCodes, NewsContent);
			
			super.onPostExecute(result);
			/*查询新闻对应的图片*/	
			ShowNewsImagesTask task_query = new ShowNewsImagesTask();
			// Starts only after the text is rendered, so NewsContent already holds the laid-out
			// HTML when the images are substituted.
			task_query.execute();	
		}
	}
	
	/**
	 * 描述：NewsImages线程
	 *
	 */
	class ShowNewsImagesTask extends AsyncTask<Void, Void, Void> {
		
		@Override
		protected Void doInBackground(Void... params) {

			/*查询或加载新闻图片*/	
			PicFiles = QueryNewsPicFiles(PicCodes);
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			
			//显示新闻图片:
			ShowNewsImages(PicCodes,PicFiles);
			
			super.onPostExecute(result);
		}
	}
}
