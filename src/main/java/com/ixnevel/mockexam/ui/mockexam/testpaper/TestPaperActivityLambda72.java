package com.ixnevel.mockexam.ui.mockexam.testpaper;

import android.view.View;

import com.ixnevel.mockexam.entity.testpager.TestPaperEntity;

/**
 * Runnable that defers the activity's startEvaluatingHighlighted body for the captured view and entity
 * until it is run.
 */
final class TestPaperActivityLambda72 implements Runnable {
  private final TestPaperActivity activity;
  private final View view;
  private final TestPaperEntity entity;

  private TestPaperActivityLambda72(TestPaperActivity activity, View view, TestPaperEntity entity) {
    this.activity = activity;
    this.view = view;
    this.entity = entity;
  }

  public static Runnable create(TestPaperActivity activity, View view, TestPaperEntity entity) {
    return new TestPaperActivityLambda72(activity, view, entity);
  }

  @Override
  public void run() {
    TestPaperActivity.startEvaluatingHighlighted(activity, view, entity);
  }
}
