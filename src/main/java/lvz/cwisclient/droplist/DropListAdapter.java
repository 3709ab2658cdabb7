/*
 * Turns arrays of icons and labels into ListItem rows for a spinner-style list. Each constructor
 * copies its arrays into fields and checks with HasItemRes that a supported icon/label pairing
 * exists. It then builds one ListItem per label, tagged with its index. Icons come from drawable
 * ids, or from image files scaled to ResIconsWidth by ResIconsHeight. getView and getDropDownView
 * fill a TextView from the item, using one row layout for the closed list and another for the
 * opened list.
 */
package lvz.cwisclient.droplist;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import lvz.cwisclient.R;
import lvz.cwisclient.funcpublics.BitmapHelper;
import lvz.cwisclient.funcpublics.FilePathHelper;

public class DropListAdapter extends BaseAdapter {
	public static final int ITEM_SHORTCUT = 0;

	public static final int ITEM_APPWIDGET = 1;

	public static final int ITEM_LIVE_FOLDER = 2;

	public static final int ITEM_WALLPAPER = 3;

	private final LayoutInflater mInflater;
	/**
	 * Filled only in a constructor and not changed later in this class; getCount, getItem and
	 * getItemId read from it, and the id is simply the position.
	 */
	private final ArrayList<ListItem> mItems = new ArrayList<ListItem>();

	int[] ResItemIconsID = null;
	int[] ResItemNamesID = null;
	String[] ResItemIconsFilename = null ; 
	String[] ResItemNames = null ;  
	
	public int ResIconsWidth=64 ;
	public int ResIconsHeight=64;
	
	
	/**
	 * The single drawable id is wrapped as a one-element array, which HasItemRes accepts whenever
	 * at least one label exists.
	 */
	public DropListAdapter(Activity activity, int resitemIconsID,
			String[] resitemname) {
		mInflater = (LayoutInflater) activity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		Resources res = activity.getResources();
		SetItemIcons(resitemIconsID); 
		SetItemNames(resitemname);
		
		if (HasItemRes() == false)
			return;

		for (int i = 0; i < ResItemNames.length; i++) {
			// Passes the single id itself, so every item gets the same icon.
			mItems.add(new ListItem(res, ResItemNames[i], resitemIconsID, i));
		}

	}
	/**
	 * Label resource ids and icon ids are paired by index, and HasItemRes passes only when both
	 * arrays have equal length.
	 */
	public DropListAdapter(Activity activity, int  resitemIconsID[],
			int[] resitemname) {
		mInflater = (LayoutInflater) activity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		Resources res = activity.getResources();
		SetItemIcons(resitemIconsID);
		SetItemNames(resitemname);
		
		if (HasItemRes() == false)
			return;

		for (int i = 0; i < ResItemNamesID.length; i++) {
			mItems.add(new ListItem(res, ResItemNamesID[i], ResItemIconsID[i], i));
		} 
		
	}
	/**
	 * Icon ids and name strings must have equal length, or one icon id serves every name;
	 * otherwise no items are created.
	 */
	public DropListAdapter(Activity activity, int  resitemIconsID[],
			String[] resitemname) {
		mInflater = (LayoutInflater) activity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		Resources res = activity.getResources();
		SetItemIcons(resitemIconsID);
		SetItemNames(resitemname);
		
		if (HasItemRes() == false)
			return;

		for (int i = 0; i < ResItemNames.length; i++) {
			// A one-element icon array is reused for every label. For example, icons {a} with
			// labels {x,y,z} picks index 0 three times, while icons {a,b,c} map one to one.
			mItems.add(new ListItem(res, ResItemNames[i], ResItemIconsID[ResItemIconsID.length == 1 ? 0 : i], i));
		}

	}
	public DropListAdapter(Activity activity, String []resitemIconsFile,
			String[] resitemname,int width,int height) {
		
		mInflater = (LayoutInflater) activity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		
		// Must run before the items are built, because the file-based ListItem constructor reads
		// ResIconsWidth and ResIconsHeight from this adapter when scaling each bitmap.
		SetIconWidthHeight(width, height);
		
		SetItemIcons(resitemIconsFile);
		SetItemNames(resitemname);
		
		if (HasItemRes() == false)
			return;
		 
		for (int i = 0; i < ResItemNames.length; i++) {
			// Each path is decoded separately, even when the same file repeats.
			mItems.add(new ListItem( ResItemNames[i], ResItemIconsFilename[i], i));
		}
		
	}

	public void SetIconWidthHeight(int w,int h)
    {
    	ResIconsWidth = w;
    	ResIconsHeight = h;
    }

	void SetItemIcons(int  resitemname)
	{
		ResItemIconsID = new int[1]; 
		ResItemIconsID[0] = resitemname; 
	}
	void SetItemIcons(int[]  resitemname)
	{
		ResItemIconsID = new int[resitemname.length]; 
		// The Set methods copy into new arrays, so later changes to the caller's array do not
		// reach this adapter.
		System.arraycopy(resitemname , 0 , ResItemIconsID , 0 , resitemname.length); 
	}
	void SetItemNames(int[]  resitemname)
	{
		ResItemNamesID = new int[resitemname.length]; 
		System.arraycopy(resitemname , 0 , ResItemNamesID , 0 , resitemname.length); 
	}
	void SetItemIcons(String[] resitemname)
	{
		ResItemIconsFilename = new String[resitemname.length]; 
		System.arraycopy(resitemname , 0 , ResItemIconsFilename , 0 , resitemname.length); 
	}
	void SetItemNames(String[] resitemname)
	{
		ResItemNames = new String[resitemname.length]; 
		System.arraycopy(resitemname , 0 , ResItemNames , 0 , resitemname.length); 
	}

	/**
	 * True when any supported pairing is present: icon ids with equal-count labels, icon files
	 * with equal-count labels, icon ids with equal-count label ids, or one icon id with at least
	 * one label. A field never set stays null, and every pairing that needs it fails.
	 */
	boolean HasItemRes()
	{
		boolean has1 = false ; 
		boolean has2 = false ; 
		boolean has3 = false ; 
		boolean has4 = false ; 

		if (this.ResItemIconsID != null && this.ResItemNames != null &&
				this.ResItemIconsID.length == this.ResItemNames.length  )
			has1 = true;
		if (this.ResItemIconsFilename != null && this.ResItemNames != null &&
				this.ResItemIconsFilename.length == this.ResItemNames.length  )
			has2 = true;
		
		if (this.ResItemIconsID != null && this.ResItemNamesID != null &&
				this.ResItemIconsID.length == this.ResItemNamesID.length  )
			has3 = true;
		
		// one shared icon for all names
		if (this.ResItemNames != null && this.ResItemNames.length>0 &&
				this.ResItemIconsID !=null && this.ResItemIconsID.length == 1)
			has4=true;
		
		if (has1 || has2 || has3 || has4)
			return true;

		return false;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// The row layout's root is cast to TextView, and the item's icon is drawn left of its
		// text; a null image shows no icon.
		if (HasItemRes()) {
			ListItem li = (ListItem) getItem(position);

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.droplist_add_list_item,
						parent, false);
			}

			TextView tv = (TextView) convertView;
			tv.setTag(li);
			tv.setText(li.text);
			tv.setCompoundDrawablesWithIntrinsicBounds(li.image, null, null,
					null);
		}
		return convertView;
	}

	public int getCount() {
		return mItems.size();
	} 

	public Object getItem(int position) {
		return mItems.get(position); 
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// Drop-down rows use a different layout from the closed spinner view built in getView.
		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.droplist_listitem, 
					parent, false);
		}
		if (HasItemRes()) {
			ListItem li = (ListItem) getItem(position);

			TextView tv = (TextView) convertView;

			tv.setTag(li);
			tv.setText(li.text);
			tv.setCompoundDrawablesWithIntrinsicBounds(li.image, null, null,
					null);

			convertView = tv;
		}
		return convertView;
	}

	public class ListItem {
		public final CharSequence text;
		public final Drawable image;
		public final int actionTag;

		public ListItem(Resources res, int textResourceId, int imageResourceId,
				int actionTag) {
			text = res.getString(textResourceId);
			// An icon id of -1 means the item has no icon.
			if (imageResourceId != -1) {
				image = res.getDrawable(imageResourceId);
			} else {
				image = null;
			}
			this.actionTag = actionTag;
		}
		public ListItem(Resources res, String textString, int imageResourceId,
				int actionTag) {
			text = textString;
			if (imageResourceId != -1) {
				image = res.getDrawable(imageResourceId);
			} else {
				image = null;
			}
			this.actionTag = actionTag;
		}
		
		public ListItem( String textString, String image_filename,
				int actionTag) {
			text = textString;
			
			// A missing file gives an item without an icon. Otherwise the decoded bitmap goes
			// through fitBitmap with the adapter's icon width and height, then is wrapped as a
			// drawable.
			if (FilePathHelper.isFileExist(image_filename)) {
				
				Bitmap bmp = BitmapFactory.decodeFile(image_filename);

				bmp = BitmapHelper.fitBitmap( bmp,  ResIconsWidth,  ResIconsHeight);
				
				BitmapDrawable bd=new BitmapDrawable (bmp );
				
				image = bd ;

			} else {
				image = null;
			}
			this.actionTag = actionTag;
		}

	}
};
