/*
 * Wraps TestPaperActivity.onOralPrepareCountdown as an RxJava Consumer that remembers the
 * activity, entity and view from create and hands them, plus each value, to that method.
 */
package com.ixnevel.mockexam.ui.mockexam.testpaper;

import android.view.View;

import com.ixnevel.mockexam.entity.testpager.TestPaperEntity;

import io.reactivex.functions.Consumer;

final class ControllerOral48Consumer implements Consumer {
  private final TestPaperActivity activity;

  private final TestPaperEntity entity;

  private final View view;

  private ControllerOral48Consumer(TestPaperActivity activity, TestPaperEntity entity, View view) {
    this.activity = activity;
    this.entity = entity;
    this.view = view;
  }

  public static Consumer create(TestPaperActivity activity, TestPaperEntity entity, View view) {
    return new ControllerOral48Consumer(activity, entity, view);
  }

  @Override
  public void accept(Object value) throws Exception {
    // Each accept call is independent; no count or state is kept between values.
    TestPaperActivity.onOralPrepareCountdown(activity, entity, view, (Integer) value);
  }
}
