/*
 * Converts Chinese text to uppercase toneless pinyin one character at a time with pinyin4j, so
 * that names can be sorted, grouped by initial and searched.
 */
package com.selmelia.jalvilio.android.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音（pinyin4j），用于通讯录排序、首字母分组与搜索。
 */
public abstract class PingYinUtil {

    /**
     * 全拼，大写无声调（多音字取第一个读音）；非汉字字符原样保留，字母转大写。null 返回空串
     * 例如 "张三abc" 得 "ZHANGSANABC"
     */
    public static String getFullPingYin(String src) {
        if (src == null) {
            return "";
        }
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // WITH_V writes ü as the letter v, so 绿 becomes LV.
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        StringBuilder sb = new StringBuilder();
        // Leading and trailing whitespace is trimmed first; inner spaces are kept and passed
        // through unchanged.
        for (char c : src.trim().toCharArray()) {
            String[] pinyins = null;
            // Only the basic CJK range U+4E00 to U+9FA5 is looked up; rarer ideographs outside it
            // fall back to the character itself.
            if (c >= '\u4e00' && c <= '\u9fa5') {
                try {
                    pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    // A format error keeps the character instead of failing the whole string.
                    pinyins = null;
                }
            }
            // A null or empty reading array also falls back to the uppercased character.
            if (pinyins != null && pinyins.length > 0) {
                sb.append(pinyins[0]);
            } else {
                sb.append(Character.toUpperCase(c));
            }
        }
        return sb.toString();
    }
}
