package com.selmelia.jalvilio.android.entity;

/**
 * 菜单项数据的基类
 */
public class BaseMenuDto {

}
