package com.solraren.common;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.solraren.phone.OtherTitleListAdapter;
import com.solraren.phone.R;
import com.solraren.phone.TitleListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Filter picker: the groups on the left (TitleListAdapter), the choices of the tapped group on the
 * right (OtherTitleListAdapter), one choice per group. Each change reports the selected index and
 * label of every group, in addGroup order, to the FilterSelectListener.
 */
public class FilterDialog extends Dialog implements AdapterView.OnItemClickListener {
	private final ListView groupList;
	private final ListView optionList;
	private final List<String> titles = new ArrayList<String>();
	private final List<Integer> selected = new ArrayList<Integer>();
	private final List<List<String>> groups = new ArrayList<List<String>>();
	private final TitleListAdapter groupAdapter;
	private final OtherTitleListAdapter optionAdapter;
	private int currentGroup = 0;
	private FilterSelectListener listener = null;

	public FilterDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.common_filter_dialog);
		groupList = (ListView) findViewById(R.id.filterDialogGroups);
		optionList = (ListView) findViewById(R.id.filterDialogOptions);
		groupAdapter = new TitleListAdapter(context, titles);
		optionAdapter = new OtherTitleListAdapter(context);
		groupList.setAdapter(groupAdapter);
		optionList.setAdapter(optionAdapter);
		groupList.setOnItemClickListener(this);
		optionList.setOnItemClickListener(this);
		setCanceledOnTouchOutside(true);
	}

	public void setListener(FilterSelectListener listener) {
		this.listener = listener;
	}

	public void addGroup(String title, List<String> items, int selectedIndex) {
		titles.add(title);
		groups.add(items);
		selected.add(selectedIndex);
		showGroup(groups.size() == 1 ? 0 : currentGroup);
	}

	private void showGroup(int g) {
		currentGroup = g;
		groupAdapter.setCurrent(g);
		optionAdapter.setItems(groups.get(g), selected.get(g));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent == groupList) {
			showGroup(position);
			return;
		}
		if (selected.get(currentGroup) == position) {
			return;
		}
		selected.set(currentGroup, position);
		showGroup(currentGroup);
		if (listener != null) {
			List<String> text = new ArrayList<String>();
			for (int i = 0; i < groups.size(); i++) {
				text.add(groups.get(i).get(selected.get(i)));
			}
			listener.onFilterSelected(new ArrayList<Integer>(selected), text);
		}
	}
}
