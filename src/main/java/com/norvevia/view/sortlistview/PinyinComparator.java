/*
 * Sorts by sort letters in three ranks: "@" or "班干部" first, "#" last, everything else in between.
 * Ties within a rank are broken by String.compareTo.
 */
package com.norvevia.view.sortlistview;

import java.util.Comparator;

/** 按拼音首字母排序，'@' 在最前，'#' 在最后 */
public class PinyinComparator implements Comparator<SortModel> {
	@Override
	public int compare(SortModel o1, SortModel o2) {
		return compareLetters(o1.getSortLetters(), o2.getSortLetters());
	}

	static int compareLetters(String a, String b) {
		int d = rank(a) - rank(b);
		return d != 0 ? d : a.compareTo(b);
	}

	private static int rank(String s) {
		return s.equals("@") || s.equals("班干部") ? 0 : s.equals("#") ? 2 : 1;
	}
}
