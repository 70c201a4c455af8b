/*
 * Maps the two storage kinds to codes 0 and 1 and to Chinese labels.
 */
package net.quatenex.weixinserver.enums;

/**
 * 消息存储的类型
 * LOCAL 代表本地存储
 * CLOUD 代表云存储
 *
 */
public enum StoreTypeEnum {
    LOCAL(0), CLOUD(1);
    private int value;

    private StoreTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Any code other than 1, including negatives, returns LOCAL, so bad input silently means local
     * storage.
     */
    public static StoreTypeEnum valueOf(int value) {
        switch (value) {
        case 0:
            return LOCAL;
        case 1:
            return CLOUD;
        default:
            return LOCAL;
        }
    }

    public String toString() {
        switch (this) {
        case LOCAL:
            return "本地存储";
        case CLOUD:
            return "云存储";
        default:
            return "本地存储";
        }
    }

    public boolean equals(StoreTypeEnum storeTypeEnum) {
        return storeTypeEnum != null && (this.value == storeTypeEnum.value);
    }

    /**
     * Compares the stored code directly, so CLOUD.equals(1) is true and LOCAL.equals(1) is false.
     */
    public boolean equals(int value) {
        return this.value == value;
    }
}
