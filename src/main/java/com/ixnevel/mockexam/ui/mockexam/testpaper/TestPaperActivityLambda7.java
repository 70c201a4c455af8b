/*
 * Adapts an RxJava Consumer to the activity's static onChoiceAnswerCountdown. The activity, entity
 * and view are bound when the consumer is created, and each emitted value is passed along with
 * them.
 */
package com.ixnevel.mockexam.ui.mockexam.testpaper;

import android.view.View;

import com.ixnevel.mockexam.entity.testpager.TestPaperEntity;

import io.reactivex.functions.Consumer;

final class TestPaperActivityLambda7 implements Consumer {
  private final TestPaperActivity activity;
  private final TestPaperEntity entity;
  private final View view;

  private TestPaperActivityLambda7(TestPaperActivity activity, TestPaperEntity entity, View view) {
    this.activity = activity;
    this.entity = entity;
    this.view = view;
  }

  public static Consumer create(TestPaperActivity activity, TestPaperEntity entity, View view) {
    return new TestPaperActivityLambda7(activity, entity, view);
  }

  @Override
  public void accept(Object value) throws Exception {
    // The cast assumes the upstream emits Integer, so any other type throws ClassCastException
    // from accept.
    TestPaperActivity.onChoiceAnswerCountdown(activity, entity, view, (Integer) value);
  }
}
