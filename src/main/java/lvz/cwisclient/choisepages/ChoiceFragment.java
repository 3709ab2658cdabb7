/*
 * Shows a title and a single-choice list of labels and reports the chosen label. create sets the
 * title, the labels and the starting choice, and onCreateView checks that choice in the list. Each
 * tap overwrites selectedItem, which GetSelectedInfos reads, so the two agree without consulting
 * the view.
 */
package lvz.cwisclient.choisepages;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import lvz.cwisclient.R;

public class ChoiceFragment extends Fragment{

	/**
	 * This default title is replaced by whatever create passes.
	 */
	private String PageTitle ="向导项目名称";
	private String[] labels = null;
	/**
	 * The selection is kept here, so GetSelectedInfos also works before onCreateView and after
	 * the view is gone.
	 */
	private int selectedItem = 0;

	/**
	 * defaultItem must be a valid index into labels, since both setItemChecked and
	 * GetSelectedInfos use it; with three labels, only 0 to 2 work.
	 */
	public static ChoiceFragment create(String Titlename,String[] labels,int defaultItem) {
		ChoiceFragment cf = new ChoiceFragment();
		cf.PageTitle=Titlename;
		cf.labels=labels;
		cf.selectedItem=defaultItem;
		return cf;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState){
		View rootView = inflater.inflate(R.layout.choisepages_choicefragment, container, false);

		//设置页面标题
		TextView mTVtitle=(TextView)rootView.findViewById(R.id.titlename);
		mTVtitle.setText(PageTitle);

		//单选列表，默认项选中
		ListView listView = (ListView) rootView.findViewById(android.R.id.list);
		// labels must already be set by create when the view is built. The adapter shows them in
		// array order.
		listView.setAdapter(new ArrayAdapter<String>(rootView.getContext(),
				android.R.layout.simple_list_item_single_choice, labels));
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setItemChecked(selectedItem, true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only taps change the choice. CHOICE_MODE_SINGLE moves the visible check to the
				// tapped row, so the list and selectedItem stay in step.
				selectedItem=position;
			}
		});

		return rootView;
	}

	/**
	 * 返回选中项的名称
	 */
	public ArrayList<String> GetSelectedInfos()
	{
		// Always returns a one-element list holding the current label; for example, ["B"] after
		// tapping the second of A, B, C.
		ArrayList<String> infos = new ArrayList<String>();
		infos.add(labels[selectedItem]);
		return infos;
	}
}
