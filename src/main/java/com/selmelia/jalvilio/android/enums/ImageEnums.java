/*
 * Names image size and usage variants by integer codes, and valueOf(int) turns a stored code back
 * into its constant.
 */
package com.selmelia.jalvilio.android.enums;

public enum ImageEnums {
	
	/** 临时文件 **/
    TEMP(0), 
    
    /** 小头像 **/
    AVATAR_SMALL(11),   
    
    /** 大头像 **/
    AVATAR_BIG(12),
    
    /** 小头像 **/
    AVATAR_SMALL_C(110),
    
    /** 临时班级头像比例压缩，不加裁剪 **/
    AVATAR_SMALL_CLASS(113),
    
    /** 小头像 **/
    AVATAR_SMALL_5R(111),

    /** 小头像 **/
    AVATAR_SMALL_10R(112),

    /** 缩略图 **/
    IMAGE_S(21),
    
    /** 标准图 **/
    IMAGE_N(22),
    
    /** 大图 **/
    IMAGE_L(23),
    
    /** 长图 **/
    IMAGE_L_R(24),
    
    /** 消息图片尺寸自适应窗口 **/
    CHAT_M(31),
    
    // 我的文件缩略图
    IMAGE_T(4),
    
    /** 书库资源 **/
    IMAGE_RESOURCE(5);
    
    
    public int getValue(){
        return value;
    }
    
    private int value =0;
    
    ImageEnums(int type){
        value = type;
    }
    
    /**
     * The codes are not contiguous, so each one needs its own case; a code without a case, such as
     * 3 or 25, falls back to TEMP, the same as code 0. This overloads the built-in
     * valueOf(String), so passing "11" looks up a constant name and throws
     * IllegalArgumentException instead of reaching this switch.
     */
    public static ImageEnums valueOf(int type){
        switch (type) {
        case 0:
            return TEMP;
        case 4:
        	return IMAGE_T;
        case 11:
            return AVATAR_SMALL;
        case 12:
            return AVATAR_BIG;
        case 110:
            return AVATAR_SMALL_C;
        case 113:
            return AVATAR_SMALL_CLASS;
        case 111:
            return AVATAR_SMALL_5R;
        case 112:
            return AVATAR_SMALL_10R;
        case 21:
            return IMAGE_S;
        case 22:
            return IMAGE_N;
        case 23:
            return IMAGE_L;
        case 24:
            return IMAGE_L_R;
        case 5:
            return IMAGE_RESOURCE;
        case 31:
            return CHAT_M;
        default:
            return TEMP;
        }
    }
}
