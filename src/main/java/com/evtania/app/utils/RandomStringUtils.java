package com.evtania.app.utils;

import java.security.SecureRandom;

/**
 * Random text for aliases and file name prefixes.
 */
public final class RandomStringUtils {

    private static final String ALPHABETIC = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final SecureRandom RANDOM = new SecureRandom();

    private RandomStringUtils() {
    }

    /**
     * @param count number of letters, at least 0
     * @return count random ASCII letters, upper and lower case
     */
    public static String randomAlphabetic(int count) {
        if (count < 0) {
            throw new IllegalArgumentException("count < 0: " + count);
        }
        StringBuilder builder = new StringBuilder(count);
        for (int i = 0; i < count; i++) {
            builder.append(ALPHABETIC.charAt(RANDOM.nextInt(ALPHABETIC.length())));
        }
        return builder.toString();
    }
}
