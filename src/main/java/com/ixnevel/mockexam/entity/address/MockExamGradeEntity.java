package com.ixnevel.mockexam.entity.address;

import com.galnerex.library.adapter.base.entity.MultiItemEntity;

/**
 * description ： 年级
 */

public class MockExamGradeEntity extends MultiItemEntity {
}
