/*
 * Orders SortModel items by their sort letter: "@" goes before everything and "#" after
 * everything, while any other letters compare as plain strings.
 */
package com.galsaza.utils.chinesesort;

import com.galsaza.view.pagesmsccontent.mymusic.sortcharacters.SortModel;

import java.util.Comparator;

public class PinyinComparatorTwo implements Comparator<SortModel> {

	@Override
	public int compare(SortModel o1, SortModel o2) {
		if (o1.getSortLatters().equals("@")
				|| o2.getSortLatters().equals("#")) {
			return -1;
		} else if (o1.getSortLatters().equals("#")
				|| o2.getSortLatters().equals("@")) {
			return 1;
		} else {
			return o1.getSortLatters().compareTo(o2.getSortLatters());
		}
	}

}
