package com.solraren.common;

import java.util.List;

/**
 * One selected index (0 = "all") and its label per FilterDialog group, in addGroup order.
 */
public interface FilterSelectListener {
	void onFilterSelected(List<Integer> selected, List<String> text);
}
