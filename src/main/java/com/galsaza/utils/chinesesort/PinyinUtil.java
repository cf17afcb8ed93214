/*
 * Converts a string one char at a time with pinyin4j, set to lower case, no tone marks and 'v' for
 * ü. The loop tracks whether the previous char was converted, which decides where the separator
 * goes.
 */
package com.galsaza.utils.chinesesort;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Spells Chinese characters in lower-case pinyin without tones; other characters stay as they
 * are. separator goes between two spelled characters, e.g. ("中文", " ") gives "zhong wen".
 */
public class PinyinUtil {

	public static String hanziToPinyin(String hanzi, String separator) {
		// Null input gives null, while a null separator counts as empty.
		if (hanzi == null) {
			return null;
		}
		if (separator == null) {
			separator = "";
		}
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		StringBuilder sb = new StringBuilder();
		boolean lastSpelled = false;
		for (int i = 0; i < hanzi.length(); i++) {
			char c = hanzi.charAt(i);
			String[] readings = null;
			try {
				readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				readings = null;
			}
			// A char with several readings contributes only the first one pinyin4j returns.
			if (readings != null && readings.length > 0) {
				if (lastSpelled) {
					sb.append(separator);
				}
				sb.append(readings[0]);
				lastSpelled = true;
			} else {
				// An unconverted char resets the flag, e.g. ("中a文", " ") gives "zhongawen", with
				// no separator around 'a'.
				sb.append(c);
				lastSpelled = false;
			}
		}
		return sb.toString();
	}
}
