/*
 * Maps relative-type codes to constants and Chinese labels. toString is overridden to return the
 * label, so getDescription, string concatenation and getNameVal all see the label rather than the
 * constant name.
 */
package com.selmelia.jalvilio.android.enums;

/**
 * 亲人类型
 */
public enum ParentsType {
    /**
     * 父亲
     */
    FATHER(51), 
    /**
     * 母亲
     */
    MOTHER(52),
    
    /**
     * 祖父
     */
    GRAND_FATHER(61), 
    /**
     * 祖母
     */
    GRAND_MOTHER(62),
    
    /**
     * 外祖父
     */
    GRAND_FATHER_W(63), 
    /**
     * 外祖母
     */
    GRAND_MOTHER_W(64),
    
    /**
     * 其他亲人
     */
    OTHER(99), 
    
    UNKNOWN(-1);
    
    private int value;
    
    /**
     * Overloads the implicit valueOf(String), which still resolves by constant name. Any code not
     * listed, including UNKNOWN's own -1, falls to default and gives UNKNOWN.
     */
    public static ParentsType valueOf(int userType) {
        switch (userType) {
            case 51:
                return FATHER;
            case 52:
                return MOTHER;
            case 61:
                return GRAND_FATHER;
            case 62:
                return GRAND_MOTHER;
            case 63:
                return GRAND_FATHER_W;
            case 64:
                return GRAND_MOTHER_W;
            case 99:
                return OTHER;

            default:
                return UNKNOWN;
        }
    }

    /**
     * Parses digits and delegates to valueOf(int). Unlike QRCodeEnum, it does not catch
     * NumberFormatException, so null or non-numeric text throws.
     */
    public static ParentsType valueOfStr(String userTypeStr) {
        return valueOf(Integer.parseInt(userTypeStr));
    }

    private ParentsType(int type) {
        this.value = type;
    }

    public int getValue() {
        return value;
    }

    public String getDescription() {
        return toString();
    }
    
    /**
     * Reverse lookup by label. A null or unmatched label returns null, while the default label
     * returns UNKNOWN.
     */
    public static ParentsType getNameVal(String value){
        
        ParentsType[] pts = ParentsType.values();
        for (ParentsType pt : pts) {
            if(pt.getDescription().equals(value)){
                return pt;
            }
        }
        return null;
    }

    @Override
    public String toString() {

        switch (value) {
            case 51: return "父亲";
            case 52: return "母亲";
            case 61: return "祖父";
            case 62: return "祖母";
            case 63: return "外祖父";
            case 64: return "外祖母";
            case 99: return "其他亲人";

            default:
                return "未知";
        }
    }
    
}
