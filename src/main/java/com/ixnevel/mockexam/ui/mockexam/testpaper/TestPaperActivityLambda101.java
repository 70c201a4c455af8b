/*
 * Runnable that hands the activity, entity, flag and view captured by create to
 * TestPaperActivity.startEvaluatingWithCue each time it runs.
 */
package com.ixnevel.mockexam.ui.mockexam.testpaper;

import android.view.View;

import com.ixnevel.mockexam.entity.testpager.TestPaperEntity;

/**
 * 开始评测的延迟回调
 */
final class TestPaperActivityLambda101 implements Runnable {
    private final TestPaperActivity activity;
    private final TestPaperEntity entity;
    private final boolean flag;
    private final View view;

    private TestPaperActivityLambda101(TestPaperActivity testPaperActivity, TestPaperEntity testPaperEntity, boolean flag, View view) {
        this.activity = testPaperActivity;
        this.entity = testPaperEntity;
        this.flag = flag;
        this.view = view;
    }

    public static Runnable create(TestPaperActivity testPaperActivity, TestPaperEntity testPaperEntity, boolean flag, View view) {
        return new TestPaperActivityLambda101(testPaperActivity, testPaperEntity, flag, view);
    }

    @Override
    public void run() {
        // The four values are fixed when the Runnable is built, so an entity, view or flag chosen
        // afterwards is not picked up by a Runnable already made.
        TestPaperActivity.startEvaluatingWithCue(this.activity, this.entity, this.flag, this.view);
    }
}
