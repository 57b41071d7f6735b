/*
 * Receives the chosen paths together with the actionId given to FileExploreDialog.
 */
package com.solraren.phone;

import java.util.List;

public interface OnPathsSelectedListener {
	boolean onPathsSelected(int actionId,List<String> paths);
}
