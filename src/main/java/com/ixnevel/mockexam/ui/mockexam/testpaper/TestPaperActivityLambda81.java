/*
 * Adapts an RxJava Consumer to the activity's static on174AnswerCountdown. Each instance holds its
 * own activity, entity and view, which are set by create and passed with every emitted value.
 */
package com.ixnevel.mockexam.ui.mockexam.testpaper;

import android.view.View;

import com.ixnevel.mockexam.entity.testpager.TestPaperEntity;

import io.reactivex.functions.Consumer;

final class TestPaperActivityLambda81 implements Consumer {
  private final TestPaperActivity activity;
  private final TestPaperEntity entity;
  private final View view;

  private TestPaperActivityLambda81(TestPaperActivity activity, TestPaperEntity entity, View view) {
    this.activity = activity;
    this.entity = entity;
    this.view = view;
  }

  public static Consumer create(TestPaperActivity activity, TestPaperEntity entity, View view) {
    return new TestPaperActivityLambda81(activity, entity, view);
  }

  @Override
  public void accept(Object value) throws Exception {
    // Only Integer emissions get through this cast, and anything else throws ClassCastException.
    TestPaperActivity.on174AnswerCountdown(activity, entity, view, (Integer) value);
  }
}
