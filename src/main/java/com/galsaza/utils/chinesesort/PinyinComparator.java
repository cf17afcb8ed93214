package com.galsaza.utils.chinesesort;

import java.util.Comparator;

/**
 * <p>
 * PinyinComparator compares two texts by their pinyin, ignoring case. This is
 * used when you want to sort a list of chinese text.
 * </p>
 *
 */
public class PinyinComparator implements Comparator<String> {
    @Override
    public int compare(String lhs, String rhs) {
        return compareString(lhs, rhs);
    }

    /**
     * Both texts become pinyin with an empty separator, so syllables run together, and are then
     * compared ignoring case.
     */
    public static int compareString(String lhs, String rhs) {
        String pinyin0 = PinyinUtil.hanziToPinyin(lhs, "");
        String pinyin1 = PinyinUtil.hanziToPinyin(rhs, "");
        return pinyin0.compareToIgnoreCase(pinyin1);
    }
}
