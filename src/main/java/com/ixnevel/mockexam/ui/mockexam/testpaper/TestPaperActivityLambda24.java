/*
 * Runnable that calls TestPaperActivity.playReadAloudAudio with the activity and entity fixed by
 * create, taking no input when it runs.
 */
package com.ixnevel.mockexam.ui.mockexam.testpaper;

import com.ixnevel.mockexam.entity.testpager.TestPaperEntity;

/**
 * 跟读播放回调
 */
final class TestPaperActivityLambda24 implements Runnable {
    private final TestPaperActivity activity;
    private final TestPaperEntity entity;

    private TestPaperActivityLambda24(TestPaperActivity testPaperActivity, TestPaperEntity testPaperEntity) {
        this.activity = testPaperActivity;
        this.entity = testPaperEntity;
    }

    public static Runnable create(TestPaperActivity testPaperActivity, TestPaperEntity testPaperEntity) {
        return new TestPaperActivityLambda24(testPaperActivity, testPaperEntity);
    }

    @Override
    public void run() {
        // Both references are read from final fields, so every run passes the same entity, even if
        // a different one is current by then.
        TestPaperActivity.playReadAloudAudio(this.activity, this.entity);
    }
}
