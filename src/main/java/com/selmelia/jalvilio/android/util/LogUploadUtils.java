/*
 * Declares interval, size-limit, model-name and charset constants alongside a chat log method that
 * takes a user id and context and has an empty body.
 */
package com.selmelia.jalvilio.android.util;

import android.content.Context;

public class LogUploadUtils {

    private static final long UPLOAD_TIME_INTERVAL = 21600000;

    private static final long UPLOAD_DATA_SIZE_LIMIT = 225;

    private static final String MODEL_CHAT = "chat-stat";

    private static final String UTF_8 = "UTF-8";

    public static void chatLog(String userId, Context context) {
    }
}
