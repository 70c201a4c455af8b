/*
 * Plain data holder with no Parcelable support that groups lists of area, grade and type entries
 * for the exam address selection.
 */
package com.ixnevel.mockexam.entity.address;

import com.galnerex.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * description ： 考试地址切换
 */

public class MockExamAddressEntity extends MultiItemEntity {

    /**
     * 地区
     */
    public static final int FLAG_AREA = 1;
    /**
     * 年级
     */
    public static final int FLAG_GRADE = 2;
    /**
     * 类型
     */
    public static final int FLAG_TYPE = 3;


    public List<MockExamAreaEntity> area;
    public List<MockExamAreaEntity> areaList;
    /**
     * The grade and type element classes declare no fields of their own beyond what
     * MultiItemEntity gives them.
     */
    public List<MockExamGradeEntity> gradeList;
    public List<MockExamTypeEntity> typeList;


    @Override
    public String toString() {
        return "MockExamAddressEntity{" +
                "areaList=" + areaList +
                ", gradeList=" + gradeList +
                ", typeList=" + typeList +
                '}';
    }
}
