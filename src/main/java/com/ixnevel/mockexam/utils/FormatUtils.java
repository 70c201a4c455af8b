/*
 * Formats values for display: prices to two decimals, time parts to two digits, and text with runs
 * of line feeds collapsed.
 */
package com.ixnevel.mockexam.utils;

import java.text.DecimalFormat;

public class FormatUtils {
    public static String formatPrice(String price) {
        double priceNum = 0.00;
        try {
            // Unparsable text, or null, which makes parseDouble throw, leaves priceNum at 0,
            // giving "0.00".
            priceNum = Double.parseDouble(price);
        } catch (Exception e) {

        }
        return formatPrice(priceNum);
    }

    /**
     * 格式化double至#####0.00
     */
    public static String formatPrice(double price) {
        DecimalFormat df = new DecimalFormat("#####0.00");
        return df.format(price);
    }

    /**
     * 格式化double至#####00
     */
    public static String formatPlayTime(double price) {
        // At least two integer digits and no fraction, so 5 gives "05" and 125 stays "125".
        DecimalFormat df = new DecimalFormat("#####00");
        return df.format(price);
    }


    /**
     * 去除重复的换行符
     */
    public static String removeLineFeed(String s) {
        boolean isConLF = false;
        StringBuilder sb = new StringBuilder(s.trim());
        // isConLF tells whether the character after index i is a line feed, so each line feed
        // followed by another is deleted: "a\n\n\nb" becomes "a\nb".
        for (int i = sb.length() - 1; i >= 0; i--) {
            boolean isLineFeed;
            if (sb.charAt(i) == '\n') {
                isLineFeed = true;
            } else {
                isLineFeed = false;
            }
            if (isLineFeed && isConLF) {
                sb.deleteCharAt(i);
            }
            isConLF = isLineFeed;
        }
        return sb.toString();
    }

}
