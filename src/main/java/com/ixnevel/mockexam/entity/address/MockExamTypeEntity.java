package com.ixnevel.mockexam.entity.address;

import com.galnerex.library.adapter.base.entity.MultiItemEntity;

/**
 * description ： 类型
 */

public class MockExamTypeEntity extends MultiItemEntity {
}
