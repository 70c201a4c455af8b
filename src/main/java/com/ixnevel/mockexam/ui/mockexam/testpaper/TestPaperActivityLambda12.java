/*
 * Consumer that passes each emitted item, cast to Integer, to TestPaperActivity.onChoiceGroupPlay
 * together with the activity and entity supplied to create; no view is captured.
 */
package com.ixnevel.mockexam.ui.mockexam.testpaper;

import com.ixnevel.mockexam.entity.testpager.TestPaperEntity;

import io.reactivex.functions.Consumer;

/**
 * 选择题控制回调
 */
final class TestPaperActivityLambda12 implements Consumer {
    private final TestPaperActivity activity;
    private final TestPaperEntity entity;

    private TestPaperActivityLambda12(TestPaperActivity testPaperActivity, TestPaperEntity testPaperEntity) {
        this.activity = testPaperActivity;
        this.entity = testPaperEntity;
    }

    public static Consumer create(TestPaperActivity testPaperActivity, TestPaperEntity testPaperEntity) {
        return new TestPaperActivityLambda12(testPaperActivity, testPaperEntity);
    }

    @Override
    public void accept(Object obj) throws Exception {
        // An item of any type other than Integer fails the cast with ClassCastException, which
        // propagates out of accept.
        TestPaperActivity.onChoiceGroupPlay(this.activity, this.entity, (Integer) obj);
    }
}
