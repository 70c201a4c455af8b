/*
 * Lists the regional variants of the app, each with an int value from 0 to 7, a lowercase code, a
 * display name taken from the private constants at the bottom, and a start year held as a string.
 * getAreaType turns a code string back into a constant. Values currently match declaration order,
 * and so ordinal(), but nothing ties the two together, so inserting a constant mid-list would
 * break that match.
 */
package com.selmelia.jalvilio.android.enums;

/**
 * 
 * 区域类型枚举
 * 
 */
public enum AreaTypeEnum {
    /**
     * JALVILIO is also what getAreaType returns for null or any unmatched code, so a failed lookup
     * looks the same as a real JALVILIO code.
     */
    JALVILIO {
        @Override
        public int getValue() {
            return 0;
        }

        @Override
        public String getCode() {
            return "jalvilio";
        }

        @Override
        public String getNameValue() {
            // The name constants are read when the method runs, after class initialisation, so
            // declaring them below the enum constants works.
            return JALVILIO_NAMW;
        }

        @Override
        public String getAppStartYear() {
            // The start year is a String, so numeric comparison or arithmetic needs parsing first;
            // several areas share the same year.
            return "2014";
        }
    },
    UCAN {

        @Override
        public int getValue() {
            return 1;
        }

        @Override
        public String getCode() {
            return "ucan";
        }

        @Override
        public String getNameValue() {
            return UCAN_NAMW;
        }

        @Override
        public String getAppStartYear() {
            return "2016";
        }
    },
    BINJIANG {
        @Override
        public int getValue() {
            return 2;
        }

        @Override
        public String getCode() {
            return "binjiang";
        }

        @Override
        public String getNameValue() {
            return BINJIANG_NAME;
        }

        @Override
        public String getAppStartYear() {
            return "2017";
        }
    },
    XINGHUA {

        @Override
        public int getValue() {
            return 3;
        }

        @Override
        public String getCode() {
            return "xinghua";
        }

        @Override
        public String getNameValue() {
            return XINGHUA_NAME;
        }

        @Override
        public String getAppStartYear() {
            return "2017";
        }
    },
    JILIN {

        @Override
        public int getValue() {
            return 4;
        }

        @Override
        public String getCode() {
            return "jilin";
        }

        @Override
        public String getNameValue() {
            return JILIN_NAME;
        }

        @Override
        public String getAppStartYear() {
            return "2017";
        }
    },
    LANZHOU {

        @Override
        public int getValue() {
            return 5;
        }

        @Override
        public String getCode() {
            return "lanzhou";
        }

        @Override
        public String getNameValue() {
            return LANZHOU_NAME;
        }

        @Override
        public String getAppStartYear() {
            return "2017";
        }
    },
    SONGPAN {

        @Override
        public int getValue() {
            return 6;
        }

        @Override
        public String getCode() {
            return "songpan";
        }

        @Override
        public String getNameValue() {
            return SONGPAN_NAME;
        }

        @Override
        public String getAppStartYear() {
            return "2017";
        }
    },
    SHANXIOA {

        @Override
        public int getValue() {
            return 7;
        }

        @Override
        public String getCode() {
            // getAreaType matches codes with case-sensitive equals, so an input of SHANXIOA in
            // upper case does not match and resolves to JALVILIO.
            return "shanxioa";
        }

        @Override
        public String getNameValue() {
            return SHANXIOA_NAME;
        }

        @Override
        public String getAppStartYear() {
            // SHANXIOA is both the last constant and the last branch of getAreaType, so a new area
            // needs a constant, with 8 as the next value if values are to stay sequential, and a
            // branch in that chain.
            return "2018";
        }
    };

    /**
     * Each constant must override all four abstract methods or the enum will not compile.
     */
    public abstract int getValue();

    public abstract String getCode();

    public abstract String getNameValue();

    public abstract String getAppStartYear();

    /**
     * Compares the given code against each area's code in declaration order; null or an unknown
     * code falls back to JALVILIO rather than failing.
     */
    public static AreaTypeEnum getAreaType(String appArea) {
        // A new area must be added to this chain as well as to the constants, or its code will
        // resolve to JALVILIO.
        return JALVILIO.getCode().equals(appArea) ? JALVILIO : UCAN.getCode().equals(appArea) ? UCAN : BINJIANG.getCode()
                .equals(appArea) ? BINJIANG : XINGHUA.getCode().equals(appArea) ? XINGHUA : JILIN.getCode().equals(
                appArea) ? JILIN : LANZHOU.getCode().equals(appArea) ? LANZHOU : SONGPAN.getCode().equals(appArea) ? SONGPAN : SHANXIOA
                .getCode().equals(appArea) ? SHANXIOA : JALVILIO;
    }


    /**
     * Display names returned by getNameValue; they are private, so outside code reaches them only
     * through a constant.
     */
    private static final String JALVILIO_NAMW = "微课掌上通";
    private static final String JALVILIO_CODE = "jalvilio";

    private static final String UCAN_NAMW = "优肯教育通";
    private static final String UCAN_CODE = "ucan";

    private static final String BINJIANG_NAME = "滨江教育";
    private static final String BINJIANG_CODE = "binjiang";
    private static final String XINGHUA_NAME = "兴华人";
    private static final String XINGHUA_CODE = "xinghua";
    private static final String JILIN_NAME = "吉林教育";
    private static final String JILIN_CODE = "jilin";
    private static final String LANZHOU_NAME = "兰州教育通";
    private static final String LANZHOU_CODE = "lanzhou";
    private static final String SONGPAN_NAME = "松潘教育";
    private static final String SONGPAN_CODE = "songpan";
    private static final String SHANXIOA_NAME = "陕西教育OA";
    private static final String SHANXIOA_CODE = "shanxioa";
    
}
