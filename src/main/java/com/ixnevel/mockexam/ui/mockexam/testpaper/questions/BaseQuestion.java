/*
 * Holds an executor and an activity; playDescribeNew only calls shutdownNow, which interrupts
 * running tasks, drops queued ones and makes the executor refuse new work.
 */
package com.ixnevel.mockexam.ui.mockexam.testpaper.questions;

import android.app.Activity;
import android.view.View;

import com.ixnevel.mockexam.entity.testpager.TestPaperEntity;

import java.util.concurrent.ExecutorService;

public class BaseQuestion {
    protected ExecutorService mExecutorService;
    private Activity mActivity;

    private void playDescribeNew(final TestPaperEntity tpEntity, final View baseView) {
        // 自动停止上一份Question试卷的播放
        mExecutorService.shutdownNow();

    }
}
