/*
 * Runnable that calls TestPaperActivity.updateChoiceViewColor with an activity, entity, view and
 * int all fixed by create, so unlike the Consumer adapters it receives no value when run.
 */
package com.ixnevel.mockexam.ui.mockexam.testpaper;

import android.view.View;

import com.ixnevel.mockexam.entity.testpager.TestPaperEntity;

final class TestPaperActivityLambda16 implements Runnable {
    private final TestPaperActivity activity;
    private final TestPaperEntity entity;
    private final View view;
    /**
     * Plain int copied at creation; it is the fourth argument of every call and cannot change
     * afterwards.
     */
    private final int value;

    private TestPaperActivityLambda16(TestPaperActivity testPaperActivity, TestPaperEntity testPaperEntity, View view, int value) {
        this.activity = testPaperActivity;
        this.entity = testPaperEntity;
        this.view = view;
        this.value = value;
    }

    public static Runnable create(TestPaperActivity testPaperActivity, TestPaperEntity testPaperEntity, View view, int value) {
        return new TestPaperActivityLambda16(testPaperActivity, testPaperEntity, view, value);
    }

    @Override
    public void run() {
        TestPaperActivity.updateChoiceViewColor(this.activity, this.entity, this.view, this.value);
    }
}
