/*
 * Encodes text as MD5(MD5(text) + text), taken as 32 characters, followed by the zipped text;
 * decode drops those 32 characters and unzips the rest.
 */
package com.selmelia.jalvilio.android.util;

import org.apache.commons.lang.StringUtils;

public class RemoteCallUtils
{
  /**
   * 32位MD5校验串拼接压缩编码后的内容
   * 
   * @param undecodedStr
   * @return
   */
  public static String encode(String undecodedStr)
  {
    return SecurityUtils.encodeByMD5(SecurityUtils.encodeByMD5(undecodedStr) + undecodedStr)
        + ZipUtils.zipEncode(undecodedStr);
  }

  // 跳过前32位校验串后解压
  public static String decode(String encodedStr)
  {
    return ZipUtils.unzipDecode(StringUtils.substring(encodedStr, 32));
  }
}
