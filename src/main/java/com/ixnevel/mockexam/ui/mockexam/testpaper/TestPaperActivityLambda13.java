/*
 * Consumer that forwards each emitted item, cast to Integer, to
 * TestPaperActivity.onSubQuestionAnswerCountdown along with two entities and a view captured by
 * create.
 */
package com.ixnevel.mockexam.ui.mockexam.testpaper;

import android.view.View;

import com.ixnevel.mockexam.entity.testpager.TestPaperEntity;

import io.reactivex.functions.Consumer;

/**
 * 选择题控制回调
 */
final class TestPaperActivityLambda13 implements Consumer {
    private final TestPaperActivity activity;
    private final TestPaperEntity entity;
    /**
     * Second entity, passed right after entity; create takes the two in the same order, so
     * swapping them at creation swaps them in every call.
     */
    private final TestPaperEntity otherEntity;
    private final View view;

    private TestPaperActivityLambda13(TestPaperActivity testPaperActivity, TestPaperEntity testPaperEntity, TestPaperEntity otherTestPaperEntity, View view) {
        this.activity = testPaperActivity;
        this.entity = testPaperEntity;
        this.otherEntity = otherTestPaperEntity;
        this.view = view;
    }

    public static Consumer create(TestPaperActivity testPaperActivity, TestPaperEntity testPaperEntity, TestPaperEntity otherTestPaperEntity, View view) {
        return new TestPaperActivityLambda13(testPaperActivity, testPaperEntity, otherTestPaperEntity, view);
    }

    @Override
    public void accept(Object obj) throws Exception {
        // Call order is activity, entity, otherEntity, view, item; a non-Integer item throws
        // ClassCastException here.
        TestPaperActivity.onSubQuestionAnswerCountdown(this.activity, this.entity, this.otherEntity, this.view, (Integer) obj);
    }
}
