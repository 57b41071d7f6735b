/*
 * Orders StreamFile objects by totalSize parsed as an int, largest first. Sizes 500 and 200
 * compare as -1, so a sort puts 500 ahead. A non-numeric size throws NumberFormatException.
 */
package com.solraren.video;

import java.util.Comparator;

public class TotalSizeComparator implements Comparator {

	@Override
	public int compare(Object a, Object b) {
		return this.compareTotalSize((StreamFile)a, (StreamFile)b);
	}
	
	public int compareTotalSize(StreamFile a, StreamFile b) {
		int totalSizeA = Integer.parseInt(a.totalSize);
		int totalSizeB = Integer.parseInt(b.totalSize);
		if (totalSizeB > totalSizeA) {
			return 1;
		} else if (totalSizeA == totalSizeB) {
			return 0;
		} else {
			return -1;
		}
	}
}
