/*
 * Adapts an RxJava Consumer to the activity's static onChoiceGroupReadingCountdown. The activity,
 * entity and view are held in final fields set by create and passed with each emitted value.
 */
package com.ixnevel.mockexam.ui.mockexam.testpaper;

import android.view.View;

import com.ixnevel.mockexam.entity.testpager.TestPaperEntity;

import io.reactivex.functions.Consumer;

final class TestPaperActivityLambda9 implements Consumer {
  private final TestPaperActivity activity;
  private final TestPaperEntity entity;
  private final View view;

  private TestPaperActivityLambda9(TestPaperActivity activity, TestPaperEntity entity, View view) {
    this.activity = activity;
    this.entity = entity;
    this.view = view;
  }

  public static Consumer create(TestPaperActivity activity, TestPaperEntity entity, View view) {
    return new TestPaperActivityLambda9(activity, entity, view);
  }

  @Override
  public void accept(Object value) throws Exception {
    // The emitted value must be an Integer, because any other type throws ClassCastException from
    // this cast.
    TestPaperActivity.onChoiceGroupReadingCountdown(activity, entity, view, (Integer) value);
  }
}
