/*
 * Consumer that forwards each emitted item, cast to Integer, to
 * TestPaperActivity.onReadAloudRecording with the activity, view and entity captured by create.
 */
package com.ixnevel.mockexam.ui.mockexam.testpaper;

import android.view.View;

import com.ixnevel.mockexam.entity.testpager.TestPaperEntity;

import io.reactivex.functions.Consumer;

/**
 * 跟读控制回调
 */
final class TestPaperActivityLambda19 implements Consumer {
    private final TestPaperActivity activity;
    private final View view;
    private final TestPaperEntity entity;

    private TestPaperActivityLambda19(TestPaperActivity testPaperActivity, View view, TestPaperEntity testPaperEntity) {
        this.activity = testPaperActivity;
        this.view = view;
        this.entity = testPaperEntity;
    }

    public static Consumer create(TestPaperActivity testPaperActivity, View view, TestPaperEntity testPaperEntity) {
        return new TestPaperActivityLambda19(testPaperActivity, view, testPaperEntity);
    }

    @Override
    public void accept(Object obj) throws Exception {
        // Here the view comes before the entity, both in create and in this call, unlike the
        // adapters that take the entity first; a non-Integer item throws ClassCastException.
        TestPaperActivity.onReadAloudRecording(this.activity, this.view, this.entity, (Integer) obj);
    }
}
