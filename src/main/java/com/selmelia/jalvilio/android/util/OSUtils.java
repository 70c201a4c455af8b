/*
 * Classifies the running ROM as one of the ROM_TYPE values. getRomType first asks Rom.isEmui,
 * Rom.isMiui and Rom.isFlyme in that order. Only if all three are false does it load properties
 * through BuildProperties and look for marker keys, again in the order EMUI, MIUI, FLYME. The
 * first match wins, and OTHER is returned when nothing matches.
 */
package com.selmelia.jalvilio.android.util;

import android.text.TextUtils;

public class OSUtils {
    /**
     * Each constant's getName returns the same text as its enum name().
     */
    public enum ROM_TYPE {
        MIUI {
            @Override
            public String getName() {
                return "MIUI";
            }
        },
        FLYME {
            @Override
            public String getName() {
                return "FLYME";
            }
        },
        EMUI {
            @Override
            public String getName() {
                return "EMUI";
            }
        },
        OTHER {
            @Override
            public String getName() {
                return "OTHER";
            }
        };

        public abstract String getName();
    }

    public static final String TAG = OSUtils.class.getSimpleName();
    /**
     * Property keys checked by getRomType; each group of three marks one ROM type.
     */
    private static final String KEY_MIUI_VERSION_CODE      = "ro.miui.ui.version.code";
    private static final String KEY_MIUI_VERSION_NAME      = "ro.miui.ui.version.name";
    private static final String KEY_MIUI_INTERNAL_STORAGE  = "ro.miui.internal.storage";
    /**
     * Unlike the other keys, this one decides nothing by presence alone: its value must also
     * contain KEY_FLYME_ID_FALG_VALUE_KEYWORD.
     */
    private static final String KEY_FLYME_ID_FALG_KEY      = "ro.build.display.id";
    private static final String KEY_FLYME_ID_FALG_VALUE_KEYWORD = "Flyme";
    private static final String KEY_FLYME_ICON_FALG        = "persist.sys.use.flyme.icon";
    private static final String KEY_FLYME_SETUP_FALG       = "ro.meizu.setupwizard.flyme";
    private static final String KEY_FLYME_PUBLISH_FALG     = "ro.flyme.published";
    private static final String KEY_EMUI_API_LEVEL         = "ro.build.hw_emui_api_level";
    private static final String KEY_EMUI_VERSION_CODE      = "ro.build.version.emui";
    private static final String KEY_EMUI_CONFIG_HW_SYS_VERSION = "ro.confg.hw_systemversion";

    /**
     * check the ROM type
     */
    public static ROM_TYPE getRomType() {
        ROM_TYPE rom_type = ROM_TYPE.OTHER;
        try {
            if (Rom.isEmui()) {
                rom_type = ROM_TYPE.EMUI;
            } else if (Rom.isMiui()) {
                rom_type = ROM_TYPE.MIUI;
            } else if (Rom.isFlyme()) {
                rom_type = ROM_TYPE.FLYME;
            } else {
                BuildProperties buildProperties = BuildProperties.newInstance();
                // Any one of the three keys is enough, and keys are tested for presence only, not
                // for their values.
                if (buildProperties.containsKey(KEY_EMUI_VERSION_CODE) ||
                        buildProperties.containsKey(KEY_EMUI_API_LEVEL) ||
                        buildProperties.containsKey(KEY_EMUI_CONFIG_HW_SYS_VERSION)) {
                    rom_type = ROM_TYPE.EMUI;
                    LogUtils.debug(TAG, "getRomType---EMUI");
                } else if (buildProperties.containsKey(KEY_MIUI_VERSION_CODE)
                        || buildProperties.containsKey(KEY_MIUI_VERSION_NAME)
                        || buildProperties.containsKey(KEY_MIUI_INTERNAL_STORAGE)) {
                    rom_type = ROM_TYPE.MIUI;
                    LogUtils.debug(TAG, "getRomType---MIUI");
                } else if (buildProperties.containsKey(KEY_FLYME_ICON_FALG)
                        || buildProperties.containsKey(KEY_FLYME_SETUP_FALG)
                        || buildProperties.containsKey(KEY_FLYME_PUBLISH_FALG)) {
                    rom_type = ROM_TYPE.FLYME;
                    LogUtils.debug(TAG, "getRomType---FLYME");
                } else if (buildProperties.containsKey(KEY_FLYME_ID_FALG_KEY)) {
                    String romName = buildProperties.getProperty(KEY_FLYME_ID_FALG_KEY);
                    if (!TextUtils.isEmpty(romName) && romName.contains(KEY_FLYME_ID_FALG_VALUE_KEYWORD)) {
                        rom_type = ROM_TYPE.FLYME;
                        LogUtils.debug(TAG, "getRomType---FLYME");
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, including one from BuildProperties.newInstance, is logged, and the
            // type set before the throw is returned, normally OTHER.
            e.printStackTrace();
            LogUtils.error(TAG, e.getMessage());
        }
        return rom_type;
    }
}
