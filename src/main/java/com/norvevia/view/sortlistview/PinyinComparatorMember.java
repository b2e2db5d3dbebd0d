/*
 * Applies the same ranking as PinyinComparator to UserMessage sort letters, so members and friends
 * sort the same way.
 */
package com.norvevia.view.sortlistview;

import java.util.Comparator;

import com.norvevia.entity.UserMessage;

/** 班级成员按拼音首字母排序，班干部在最前，'#' 在最后 */
public class PinyinComparatorMember implements Comparator<UserMessage> {
	@Override
	public int compare(UserMessage o1, UserMessage o2) {
		return PinyinComparator.compareLetters(o1.getSortLetters(), o2.getSortLetters());
	}
}
