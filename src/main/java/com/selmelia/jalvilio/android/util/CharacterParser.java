package com.selmelia.jalvilio.android.util;

/**
 * 汉字转拼音的解析器（好友列表排序用）。拼音转换见 {@link PingYinUtil}。
 */
public class CharacterParser {
}
