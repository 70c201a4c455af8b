/*
 * Adapts an RxJava Consumer to the activity's static on171PrepareCountdown. The activity, entity
 * and view are fixed at creation, so every emitted value reaches that method with them.
 */
package com.ixnevel.mockexam.ui.mockexam.testpaper;

import android.view.View;

import com.ixnevel.mockexam.entity.testpager.TestPaperEntity;

import io.reactivex.functions.Consumer;

final class TestPaperActivityLambda73 implements Consumer {
  private final TestPaperActivity activity;
  private final TestPaperEntity entity;
  private final View view;

  private TestPaperActivityLambda73(TestPaperActivity activity, TestPaperEntity entity, View view) {
    this.activity = activity;
    this.entity = entity;
    this.view = view;
  }

  public static Consumer create(TestPaperActivity activity, TestPaperEntity entity, View view) {
    return new TestPaperActivityLambda73(activity, entity, view);
  }

  @Override
  public void accept(Object value) throws Exception {
    // Emitted values must be Integer, because any other type fails this cast with
    // ClassCastException.
    TestPaperActivity.on171PrepareCountdown(activity, entity, view, (Integer) value);
  }
}
