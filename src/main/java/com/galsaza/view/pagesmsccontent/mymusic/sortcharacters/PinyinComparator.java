/*
 * Orders strings by pinyin, ignoring case: compareString converts both strings with
 * PinyinUtil.hanziToPinyin using an empty separator, and the album comparator's fallback calls it
 * statically.
 */
package com.galsaza.view.pagesmsccontent.mymusic.sortcharacters;

import com.galsaza.utils.chinesesort.PinyinUtil;

import java.util.Comparator;

public class PinyinComparator implements Comparator<String> {

    @Override
    public int compare(String a, String b) {
        return compareString(a, b);
    }

    public static int compareString(String a, String b) {
        String po1 = PinyinUtil.hanziToPinyin(a, "");
        String po2 = PinyinUtil.hanziToPinyin(b, "");
        return po1.compareToIgnoreCase(po2);
    }
}
