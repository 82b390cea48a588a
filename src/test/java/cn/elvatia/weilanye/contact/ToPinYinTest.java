/*
 * Tests ToPinYin: full pinyin is upper case with no spaces between syllables, outer spaces are
 * trimmed, and Latin letters, digits, inner spaces and hyphens are kept.
 */
package cn.elvatia.weilanye.contact;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 15: pinyin of the Chinese characters, other characters kept. */
public class ToPinYinTest {

	@Test
	public void chineseTurnsIntoUpperCasePinyinAndInitials() {
		assertEquals("LANYECHASHE", ToPinYin.getPinyin("蓝夜茶社"));
		assertEquals("CHENGDONGKTV 1", ToPinYin.getPinyin(" 城东KTV 1 "));
		assertEquals("LYCS", ToPinYin.getFirstPinyin("蓝夜茶社"));
		assertEquals("CDKTV-1", ToPinYin.getFirstPinyin("城东KTV-1"));
	}
}
