/*
 * Consumer that hands each emitted item, cast to Integer, to TestPaperActivity.onChoiceGroupEnd
 * with the activity and entity given to create.
 */
package com.ixnevel.mockexam.ui.mockexam.testpaper;

import com.ixnevel.mockexam.entity.testpager.TestPaperEntity;

import io.reactivex.functions.Consumer;

/**
 * 选择题控制回调
 */
final class TestPaperActivityLambda14 implements Consumer {
    private final TestPaperActivity activity;
    private final TestPaperEntity entity;

    private TestPaperActivityLambda14(TestPaperActivity testPaperActivity, TestPaperEntity testPaperEntity) {
        this.activity = testPaperActivity;
        this.entity = testPaperEntity;
    }

    public static Consumer create(TestPaperActivity testPaperActivity, TestPaperEntity testPaperEntity) {
        return new TestPaperActivityLambda14(testPaperActivity, testPaperEntity);
    }

    @Override
    public void accept(Object obj) throws Exception {
        // An item of another type makes the cast throw ClassCastException before the activity
        // method is reached.
        TestPaperActivity.onChoiceGroupEnd(this.activity, this.entity, (Integer) obj);
    }
}
