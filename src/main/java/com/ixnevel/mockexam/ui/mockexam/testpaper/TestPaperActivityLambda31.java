/*
 * Consumer that forwards each emitted item, cast to Integer, to
 * TestPaperActivity.onSceneQuestionReadingCountdown with the activity, entity and view captured by
 * create.
 */
package com.ixnevel.mockexam.ui.mockexam.testpaper;

import android.view.View;

import com.ixnevel.mockexam.entity.testpager.TestPaperEntity;

import io.reactivex.functions.Consumer;

/**
 * 情景控制回调
 */
final class TestPaperActivityLambda31 implements Consumer {
    private final TestPaperActivity activity;
    private final TestPaperEntity entity;
    private final View view;

    private TestPaperActivityLambda31(TestPaperActivity testPaperActivity, TestPaperEntity testPaperEntity, View view) {
        this.activity = testPaperActivity;
        this.entity = testPaperEntity;
        this.view = view;
    }

    public static Consumer create(TestPaperActivity testPaperActivity, TestPaperEntity testPaperEntity, View view) {
        return new TestPaperActivityLambda31(testPaperActivity, testPaperEntity, view);
    }

    @Override
    public void accept(Object obj) throws Exception {
        // Arguments go as activity, entity, view, then the item; an emission that is not an
        // Integer makes the cast throw ClassCastException out of accept.
        TestPaperActivity.onSceneQuestionReadingCountdown(this.activity, this.entity, this.view, (Integer) obj);
    }
}
