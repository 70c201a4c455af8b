/*
 * Gives each third-party push provider an integer code from 0 to 4 and a Chinese display name
 * through per-constant overrides. The codes match declaration order, so they equal ordinal(), but
 * there is no lookup from code to constant here.
 */
package com.selmelia.jalvilio.android.enums;

/**第三方推送类型*/
public enum PushModuleEnum {
    // 百度云推
    BAIDU{
        @Override
        public int getValue() {
            return 0;
        }

        @Override
        public String getNameValue() {
            return "百度云推";
        }
    },
    // 个推
    GETUI{
        @Override
        public int getValue() {
            return 1;
        }

        @Override
        public String getNameValue() {
            return "个推";
        }
    },
    // 华为推送
    HUAWEI{
        @Override
        public int getValue() {
            return 2;
        }

        @Override
        public String getNameValue() {
            return "华为推送";
        }
    },
    // 小米推送
    XIAOMI{
        @Override
        public int getValue() {
            return 3;
        }

        @Override
        public String getNameValue() {
            return "小米推送";
        }
    },
    // 魅族推送
    MEIZU{
        @Override
        public int getValue() {
            return 4;
        }

        @Override
        public String getNameValue() {
            return "魅族推送";
        }
    };

    /**
     * Every constant must override both methods, or the enum will not compile.
     */
    public abstract int getValue();
    public abstract String getNameValue();
}
