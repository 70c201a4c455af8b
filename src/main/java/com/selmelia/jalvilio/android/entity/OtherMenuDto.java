/*
 * Serializable marker subtype of BaseMenuDto that adds no fields or methods of its own.
 */
package com.selmelia.jalvilio.android.entity;

import java.io.Serializable;

/**
 * 通讯录顶部的固定入口行（新的朋友、群聊、公众号）
 */
public class OtherMenuDto extends BaseMenuDto implements Serializable {
    private static final long serialVersionUID = 1L;

}
