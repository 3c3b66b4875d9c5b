package com.welvanex.pac.base;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Pinyin of place names for the letter search: Chinese characters become toneless lower-case
 * pinyin (first reading), other characters are kept as they are.
 */
public class PinyinUtils {

	private static HanyuPinyinOutputFormat format() {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		return format;
	}

	private static String pinyinOf(char c, HanyuPinyinOutputFormat format) {
		if (c < 0x80) {
			return null;
		}
		try {
			String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
			return readings != null && readings.length > 0 ? readings[0] : null;
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			return null;
		}
	}

	/**
	 * Full pinyin, e.g. "北京dong" gives "beijingdong". Null gives "".
	 */
	public static String getPinyin(String src) {
		if (src == null) {
			return "";
		}
		HanyuPinyinOutputFormat format = format();
		StringBuilder sb = new StringBuilder();
		for (char c : src.toCharArray()) {
			String pinyin = pinyinOf(c, format);
			sb.append(pinyin != null ? pinyin : String.valueOf(c));
		}
		return sb.toString();
	}

	/**
	 * Upper-case first letters: one per Chinese character, the first letter of each word of
	 * other text. "北京" gives "BJ", "Ocean Park" gives "OP". Null gives "".
	 */
	public static String getFirstLetters(String src) {
		if (src == null) {
			return "";
		}
		HanyuPinyinOutputFormat format = format();
		StringBuilder sb = new StringBuilder();
		boolean wordStart = true;
		for (char c : src.toCharArray()) {
			String pinyin = pinyinOf(c, format);
			if (pinyin != null) {
				sb.append(pinyin.charAt(0));
				wordStart = true;
			} else if (Character.isLetterOrDigit(c)) {
				if (wordStart) {
					sb.append(c);
				}
				wordStart = false;
			} else {
				wordStart = true;
			}
		}
		return sb.toString().toUpperCase();
	}
}
