/*
 * Fetches a person's birthday picture. A background task makes sure a local JPEG named after the
 * person code exists, asking the server over TCP when it does not. The UI thread then decodes that
 * file and hands the bitmap to the caller's callback, falling back to the launcher icon.
 */
package lvz.cwisclient.funcactivitys;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import lvz.cwisclient.MainActivity;
import lvz.cwisclient.R;
import lvz.cwisclient.funcglobals.StaticUserBaseInfo;
import lvz.cwisclient.funcpublics.FilePathHelper;
import lvz.library_cwistcp.cwistcp.TcpOperator;
import lvz.library_cwistcp.cwistcpdelay.ReceiveTcpFile;
import lvz.library_cwistcp.packet.QuestMessage;
import lvz.library_cwistcp.packet.QuestTypeName;

public class function_card_birth_loadimage {
	public Context mContext;
	public String  mPercode = "";
	private Resources mResources;
	public function_card_birth_loadimage(Context context,
			String percode) {
		this.mContext   = context;
		this.mPercode   = percode;
		this.mResources = mContext.getResources();
	}

	
	
	/**
	 * Returns the expected path even when the file is missing, so the caller must check again
	 * before decoding; for example, person code "A1" gives picspath + "/A1.jpg".
	 */
	private String QueryPictureProcess(String percodestr) {
		String filename = percodestr + ".jpg";
		String picfilename = MainActivity.picspath + "/" + filename;
		if (!FilePathHelper.isFileExist(picfilename)) {
			// 开启接收线程
			QuestMessage qMessage = StaticUserBaseInfo.qMessage;
			qMessage.m_questtype = QuestTypeName.CardUserPicture.name();
			qMessage.m_extend = percodestr;
			final int IsReceivePicturesFile = 1;
			ReceiveTcpFile
					.StartReceiveTcpFile(IsReceivePicturesFile, qMessage,
							TcpOperator.isUseLanNetwork, picfilename);
		}
		return picfilename;
	}

	private BirthImageCallBack birthImageCallBack;
	public interface BirthImageCallBack {
		void setBirthImage(Bitmap bmp);
	}
	/**
	 * 加载生日图片
	 * @param callBack  图片加载完后的回调接口
	 */
	public void LoadBirthImage(BirthImageCallBack callBack) {
		// The callback lives in a field, so a second call before the first task finishes replaces
		// the callback that both tasks report to.
		this.birthImageCallBack = callBack;
		new GetPerBirthImageTask().execute(mPercode);
	}
	
	private class GetPerBirthImageTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			String picfile = QueryPictureProcess(params[0]);
			return picfile;
		}

		@Override
		protected void onPostExecute(String result) {
			// 通过回调返回图片
			Bitmap bmp = LoadBasePicture(result);
			// Runs on the UI thread, and bmp is never null here because LoadBasePicture always
			// substitutes an icon.
			birthImageCallBack.setBirthImage(bmp);
			super.onPostExecute(result);
		}
	}
	Bitmap LoadBasePicture(String picfilename) {
		Bitmap bmp = null;
		if (FilePathHelper.isFileExist(picfilename))
			bmp = BitmapFactory.decodeFile(picfilename);
		// Null comes back both when the file is absent and when BitmapFactory cannot decode it,
		// and either case yields the ic_launcher drawable.
		if(bmp==null) bmp = BitmapFactory.decodeResource(mResources, R.drawable.ic_launcher);
		return bmp;
	}

}
