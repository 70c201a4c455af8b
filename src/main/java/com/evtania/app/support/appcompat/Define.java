/*
 * Shared constants: document-kind names, Bundle key strings for the protocol, and integer message
 * codes grouped by area. Each crypto request code from 1001 to 1007 has a reply code equal to it
 * plus 9000. The later groups use codes from 1100 upward.
 */
package com.evtania.app.support.appcompat;

public interface Define {

    /**
     * Document-kind names are plain strings, so any comparison against them must match exactly.
     */
    String MS_OFFICE = "office_document";

    String PDF = "pdf";

    String XPS = "xps";

    String IMAGE = "image";

    /*********** 'protocol related' *********************/

    String BUNDLE = "BUNDLE";
    String HEADERS = "HEADERS";
    String FIELDS = "FIELDS";

    String CRYPTO_ON_KEY = "CRYPTO_ON";
    String CRYPTO_OFF_KEY = "CRYPTO_OFF";

    String INSTALL_CRYPTO_LIB_KEY = "INSTALL_CRYPTO_LIB";
    String UNINSTALL_CRYPTO_LIB_KEY = "UNINSTALL_CRYPTO_LIB";
    String SELECT_CRYPTO_LIB_KEY = "SELECT_CRYPTO_LIB";
    String FIND_CRYPTO_LIB_KEY = "FIND_CRYPTO_LIB";
    String LIST_CRYPTO_LIB_KEY = "LIST_CRYPTO_LIB";

    String CRYPTO_LIB_ALIAS_KEY = "CRYPTO_LIB_ALIAS";
    String CRYPTO_INSTALL_LIB_NAME = "INSTALL_LIB_NAME";
    String CRYPTO_INSTALL_LIB_PATH = "INSTALL_PATH";

    int MATH = 1000;
    /**
     * Sets the request-to-reply offset: 1000 + 9000 = 10000, and likewise CRYPTO_ON 1001 pairs
     * with 10001 and LIST_CRYPTO_LIB 1007 with 10007.
     */
    int MATH_REPLAY = MATH + 9000;

    int CRYPTO_ON = 1001;
    int CRYPTO_ON_REPLAY = 10001;

    int CRYPTO_OFF = 1002;
    int CRYPTO_OFF_REPLAY = 10002;

    int INSTALL_CRYPTO_LIB = 1003;
    int INSTALL_CRYPTO_LIB_REPLAY = 10003;

    int UNINSTALL_CRYPTO_LIB = 1004;
    int UNINSTALL_CRYPTO_LIB_REPLAY = 10004;

    int FIND_CRYPTO_LIB = 1005;
    int FIND_CRYPTO_LIB_REPLAY = 10005;

    int SELECT_CRYPTO_LIB = 1006;
    /**
     * Spelled without the _LIB part that its neighbours carry; refer to it by exactly this name.
     */
    int SELECT_CRYPTO_REPLAY = 10006;

    int LIST_CRYPTO_LIB = 1007;
    int LIST_CRYPTO_LIB_REPLAY = 10007;

    /*********** 'service related' *********************/
    int CREATE = 1102;
    int ABI_UI_TABLE = 1103;

    /*********** 'schedule related' *********************/
    int CACHE_CLR = 1105;

    /*********** 'activity related' *********************/
    int OBTAIN = 1100;
    /**
     * The codes in these groups fall in two bands, 1100 to 1106 and 1200 to 1207, and none of the
     * shown values repeats another, so a new code should avoid all of them.
     */
    int OPEN = 1101;
    int UPLOAD = 1104;
    int VIEW = 1106;
    int VERIFY_SIGNATURE = 1201;
    int APPLY_LICENSE = 1200;
    int CANCEL_DOWNLOAD = 1202;
    int VIEW_IMAGE = 1206;
    int VIEW_XPS = 1207;

}
