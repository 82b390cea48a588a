/*
 * Converts Chinese characters in a string to uppercase, toneless pinyin with pinyin4j and passes
 * every other character through. getPinyin appends the first full reading of each character, and
 * getFirstPinyin appends only that reading's first letter. Both use getDefaultFormat. On any
 * exception, such as a null input, each logs it and returns whatever was built so far.
 */
package cn.elvatia.weilanye.contact;

import com.lidroid.xutils.util.LogUtils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

public class ToPinYin {

	/**
	 * 获取字符串中汉字的拼音，其他字符原样保留
	 * 
	 * @param chinese
	 */
	public static String getPinyin(String chinese) {
		StringBuilder pybf = new StringBuilder();
		try {
			char[] arr = chinese.trim().toCharArray();
			for (char curchar : arr) {
				// Only the CJK range U+4E00 to U+9FA5 is converted; for example "张3" gives
				// "ZHANG3" here and "Z3" in getFirstPinyin.
				if (Character.toString(curchar).matches("[\\u4E00-\\u9FA5]+")) {
					// A character with several readings takes the first reading the library
					// returns.
					pybf.append(PinyinHelper.toHanyuPinyinStringArray(curchar,
							getDefaultFormat())[0]);
				} else {
					pybf.append(curchar);
				}
			}
		} catch (Exception e) {
			LogUtils.e("getPinyin: ", e);
		}
		return pybf.toString();
	}
	
	/**
	 * 获取汉字首字母
	 * 
	 * @param chinese
	 */
	public static String getFirstPinyin(String chinese) {
		StringBuilder pybf = new StringBuilder();
		try {
			char[] arr = chinese.trim().toCharArray();
			for (char curchar : arr) {
				if (Character.toString(curchar).matches("[\\u4E00-\\u9FA5]+")) {
					pybf.append(PinyinHelper.toHanyuPinyinStringArray(curchar,
							getDefaultFormat())[0].charAt(0));
				} else {
					pybf.append(curchar);
				}
			}
		} catch (Exception e) {
			LogUtils.e("getFirstPinyin: ", e);
		}
		return pybf.toString();
	}

	private static HanyuPinyinOutputFormat getDefaultFormat() {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// ü is written as "u:" rather than as a single character.
		format.setVCharType(HanyuPinyinVCharType.WITH_U_AND_COLON);
		return format;
	}
}
