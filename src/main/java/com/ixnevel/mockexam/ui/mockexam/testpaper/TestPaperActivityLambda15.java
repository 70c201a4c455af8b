/*
 * Consumer that forwards each emitted item, cast to Integer, to
 * TestPaperActivity.blackenChoiceGroup together with the activity, entity and view fixed by
 * create.
 */
package com.ixnevel.mockexam.ui.mockexam.testpaper;

import android.view.View;

import com.ixnevel.mockexam.entity.testpager.TestPaperEntity;

import io.reactivex.functions.Consumer;

/**
 * 选择题控制回调
 */
final class TestPaperActivityLambda15 implements Consumer {
    private final TestPaperActivity activity;
    private final TestPaperEntity entity;
    private final View view;

    private TestPaperActivityLambda15(TestPaperActivity testPaperActivity, TestPaperEntity testPaperEntity, View view) {
        this.activity = testPaperActivity;
        this.entity = testPaperEntity;
        this.view = view;
    }

    public static Consumer create(TestPaperActivity testPaperActivity, TestPaperEntity testPaperEntity, View view) {
        return new TestPaperActivityLambda15(testPaperActivity, testPaperEntity, view);
    }

    @Override
    public void accept(Object obj) throws Exception {
        // Arguments go as activity, entity, view, then the item; a non-Integer item throws
        // ClassCastException out of accept.
        TestPaperActivity.blackenChoiceGroup(this.activity, this.entity, this.view, (Integer) obj);
    }
}
