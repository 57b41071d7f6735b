package com.solraren.common;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.solraren.phone.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Filter picker: one row of choices per group, one choice per group. Each change reports the
 * selected index and label of every group, in addGroup order, to the FilterSelectListener.
 */
public class FilterDialog extends Dialog implements RadioGroup.OnCheckedChangeListener {
	private final LinearLayout groupsView;
	private final List<Integer> selected = new ArrayList<Integer>();
	private final List<List<String>> groups = new ArrayList<List<String>>();
	private final List<RadioGroup> radios = new ArrayList<RadioGroup>();
	private FilterSelectListener listener = null;

	public FilterDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.common_filter_dialog);
		groupsView = (LinearLayout) findViewById(R.id.filterDialogGroups);
		setCanceledOnTouchOutside(true);
	}

	public void setListener(FilterSelectListener listener) {
		this.listener = listener;
	}

	public void addGroup(String title, List<String> items, int selectedIndex) {
		TextView titleView = new TextView(getContext());
		titleView.setText(title);
		groupsView.addView(titleView);
		RadioGroup radio = new RadioGroup(getContext());
		radio.setOrientation(LinearLayout.HORIZONTAL);
		for (int i = 0; i < items.size(); i++) {
			RadioButton b = new RadioButton(getContext());
			// The id is the index + 1, as a RadioGroup takes -1 for "none".
			b.setId(i + 1);
			b.setText(items.get(i));
			radio.addView(b);
		}
		radio.check(selectedIndex + 1);
		radio.setOnCheckedChangeListener(this);
		HorizontalScrollView scroll = new HorizontalScrollView(getContext());
		scroll.addView(radio);
		groupsView.addView(scroll);
		groups.add(items);
		radios.add(radio);
		selected.add(selectedIndex);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		int g = radios.indexOf(group);
		if (g < 0 || checkedId < 1) {
			return;
		}
		selected.set(g, checkedId - 1);
		if (listener != null) {
			List<String> text = new ArrayList<String>();
			for (int i = 0; i < groups.size(); i++) {
				text.add(groups.get(i).get(selected.get(i)));
			}
			listener.onFilterSelected(new ArrayList<Integer>(selected), text);
		}
	}
}
