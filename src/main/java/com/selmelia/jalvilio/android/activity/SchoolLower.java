/*
 * Holds a single integer, underOption, alongside whatever BaseMenuDto carries. It is set through
 * the constructor or the setter, and stays 0 when the no-argument constructor is used.
 */
package com.selmelia.jalvilio.android.activity;

import com.selmelia.jalvilio.android.entity.BaseMenuDto;

/**
 * 通讯录中的"下级联系人"一行（教育局等单位用户）：underOption 决定点开哪一级列表（0 无权限，1 市，2 县区，3 学段）
 */
public class SchoolLower extends BaseMenuDto {

    private int underOption;

    public SchoolLower() {
    }

    public SchoolLower(int underOption) {
        this.underOption = underOption;
    }

    public int getUnderOption() {
        return underOption;
    }

    public void setUnderOption(int underOption) {
        this.underOption = underOption;
    }
}
