/*
 * Binds list rows like SimpleAdapter, but paints backgrounds for an optional title row and one
 * selected row. It treats image bindings as file paths, loading each picture and scaling it to a
 * fixed width. A missing or unreadable file is replaced by the launcher icon or by a blank bitmap
 * sized from the width. The setters take effect on the next getView or image bind.
 */
package lvz.cwisclient.funcglobals;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

import lvz.cwisclient.R;
import lvz.cwisclient.funcpublics.BitmapHelper;
import lvz.cwisclient.funcpublics.FilePathHelper;

public class MySimpleAdapter extends SimpleAdapter {

	/**
	 * -1 selects no row, because positions start at 0.
	 */
	private int CurItemPos = -1 ; //被选中的项目序号
	private int ResSelectedXml = R.color.selectbackblue2; //被选择的项目背景
	private boolean hasTitleLine = false; // 标题行标志
	/**
	 * A height of 0 means it is derived: from the picture's aspect ratio, or as 1.25 times the
	 * width for a blank placeholder. Each loaded picture overwrites the field, so later rows start
	 * from the last computed height.
	 */
	private int PictureWidth = 120,PictureHeight = 0; //缩放照片宽度，以大小为依据
	private Resources resources;
	private boolean isUsingResourcePic = false;
	
	public MySimpleAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		resources = context.getResources();
	}
	
	public void SetSelectedType(int R_Selceted_XML)
	{
		ResSelectedXml = R_Selceted_XML;
	}
	
	public void SetCurItemPos(int CurPos)
	{
		CurItemPos = CurPos;
	}
	
	/**是否设定标题行
	 * @param hasTitle,true 有标题行，否则无
	 */
	public void SetFirstLineTitle(boolean hasTitle)
	{
		hasTitleLine = hasTitle;
	}
	
	/**
	 * @param picwidth标准图片宽度
	 */
	public void SetPictureWidth(int picwidth)
	{
		// A zero width is ignored, because the width sizes and scales every bitmap.
		if (picwidth != 0)
			PictureWidth = picwidth;
	}
	
	/**
	 * @param picheight 图片高度，为0时按宽度自动计算
	 */
	public void SetPictureHeight(int picheight)
	{
		PictureHeight = picheight;
	}
	
	/**
	 * @param isUsingResourcePic 是否使用资源内的图片作为基础图片文件
	 */
	public void SetEmptyImageIsUsingResourcePic(boolean isUsingResourcePic)
	{
		this.isUsingResourcePic = isUsingResourcePic;
	}
	
	@Override
	public long getItemId(int position) {
         return position;
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// Every branch sets a background, so a recycled row view never keeps the colour of the row
		// it showed before; the title row takes precedence over the selection.
		if (hasTitleLine && position == 0)
			view.setBackgroundResource(R.color.titleblue);
		else
			if (CurItemPos == position)
	            view.setBackgroundResource(ResSelectedXml);
			else
				view.setBackgroundColor(Color.TRANSPARENT); 
		return view;
	}
	
	Bitmap LoadBasePicture()
	{
		Bitmap bmp;
		if (isUsingResourcePic== true) {
			bmp = BitmapFactory.decodeResource(resources, R.drawable.ic_launcher);
		} else{
			if (PictureHeight == 0)
				PictureHeight = (int) (1.25*PictureWidth);
			bmp = Bitmap.createBitmap(PictureWidth,PictureHeight,
					Config.ARGB_8888);
		}
		return bmp;
	}
	
	Bitmap LoadBasePicture(String picfilename)
	{
		Bitmap bmp = null;
		if (FilePathHelper.isFileExist(picfilename)) {
			//图片大小处理，根据实际情况大小调整
			bmp = BitmapFactory.decodeFile(picfilename);
			if (bmp == null) {
				bmp = LoadBasePicture();
			}else
				PictureHeight = (int)((1.0 *bmp.getHeight() * PictureWidth)/bmp.getWidth());
		}
		if (bmp == null)
			bmp = LoadBasePicture();
		return BitmapHelper.fitBitmap(bmp, PictureWidth, PictureHeight);
		
	}
	/**
	 * SimpleAdapter calls this for image views bound to non-integer data and passes that data as
	 * text, which is used here as a file path.
	 */
	@Override
	public void setViewImage(ImageView v, String picfilename) 
	{
		Bitmap img = LoadBasePicture(picfilename);
	    v.setImageBitmap(img);
	}
}
