/*
 * Converts text to pinyin through one shared instance whose output format is fixed once in the
 * private constructor: lowercase, without tone marks, with v written for ü. getSelling converts
 * each char on its own and joins the results.
 */
package com.galsaza.view.pagesmsccontent.mymusic.sortcharacters;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Turns Chinese characters into lowercase toneless pinyin; other characters are kept as they are.
 */
public class CharacterParser {
	private static CharacterParser characterParser = new CharacterParser();

	private HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	public static CharacterParser getInstance() {
		return characterParser;
	}

	private CharacterParser() {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/**
	 * Null gives ""; text with no Chinese characters, such as "Abc", comes back unchanged.
	 */
	public String getSelling(String chs) {
		StringBuilder buffer = new StringBuilder();
		if (chs == null)
			return "";
		for (int i = 0; i < chs.length(); i++) {
			char ch = chs.charAt(i);
			String[] pinyins = null;
			try {
				// The format is fixed, but if it is rejected the character is copied as it is.
				pinyins = PinyinHelper.toHanyuPinyinStringArray(ch, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				pinyins = null;
			}
			// A character with several readings takes the first; a null or empty result means no
			// pinyin, so the character is kept.
			if (pinyins != null && pinyins.length > 0)
				buffer.append(pinyins[0]);
			else
				buffer.append(ch);
		}
		return buffer.toString();
	}
}
