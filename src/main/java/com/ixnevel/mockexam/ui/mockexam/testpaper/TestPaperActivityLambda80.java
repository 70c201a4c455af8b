/*
 * Adapts an RxJava Consumer to the activity's static on174ReadingCountdown. The activity, entity
 * and view are bound at creation and passed along with each emitted value.
 */
package com.ixnevel.mockexam.ui.mockexam.testpaper;

import android.view.View;

import com.ixnevel.mockexam.entity.testpager.TestPaperEntity;

import io.reactivex.functions.Consumer;

final class TestPaperActivityLambda80 implements Consumer {
  private final TestPaperActivity activity;
  private final TestPaperEntity entity;
  private final View view;

  private TestPaperActivityLambda80(TestPaperActivity activity, TestPaperEntity entity, View view) {
    this.activity = activity;
    this.entity = entity;
    this.view = view;
  }

  public static Consumer create(TestPaperActivity activity, TestPaperEntity entity, View view) {
    return new TestPaperActivityLambda80(activity, entity, view);
  }

  @Override
  public void accept(Object value) throws Exception {
    // The cast requires Integer emissions, so any other type throws ClassCastException from
    // accept.
    TestPaperActivity.on174ReadingCountdown(activity, entity, view, (Integer) value);
  }
}
