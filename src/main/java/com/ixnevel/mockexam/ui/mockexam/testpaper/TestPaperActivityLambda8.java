/*
 * Forwards each RxJava emission to the activity's static onChoiceEnd, with the activity and entity
 * bound at creation; unlike its neighbours, it captures no view.
 */
package com.ixnevel.mockexam.ui.mockexam.testpaper;

import com.ixnevel.mockexam.entity.testpager.TestPaperEntity;

import io.reactivex.functions.Consumer;

final class TestPaperActivityLambda8 implements Consumer {
  private final TestPaperActivity activity;
  private final TestPaperEntity entity;

  private TestPaperActivityLambda8(TestPaperActivity activity, TestPaperEntity entity) {
    this.activity = activity;
    this.entity = entity;
  }

  public static Consumer create(TestPaperActivity activity, TestPaperEntity entity) {
    return new TestPaperActivityLambda8(activity, entity);
  }

  @Override
  public void accept(Object value) throws Exception {
    // The emission is cast to Integer, so any other type throws ClassCastException.
    TestPaperActivity.onChoiceEnd(activity, entity, (Integer) value);
  }
}
