/*
 * Wraps TestPaperActivity.onSceneQuestionEndCopy as an RxJava Consumer holding the activity,
 * entity and view given to create, forwarded with each value.
 */
package com.ixnevel.mockexam.ui.mockexam.testpaper;

import android.view.View;

import com.ixnevel.mockexam.entity.testpager.TestPaperEntity;

import io.reactivex.functions.Consumer;

final class ControllerScene34Consumer implements Consumer {
  private final TestPaperActivity activity;

  private final TestPaperEntity entity;

  private final View view;

  private ControllerScene34Consumer(TestPaperActivity activity, TestPaperEntity entity, View view) {
    this.activity = activity;
    this.entity = entity;
    this.view = view;
  }

  public static Consumer create(TestPaperActivity activity, TestPaperEntity entity, View view) {
    return new ControllerScene34Consumer(activity, entity, view);
  }

  @Override
  public void accept(Object value) throws Exception {
    // The three fields are final, so the same activity, entity and view reach
    // onSceneQuestionEndCopy on every value.
    TestPaperActivity.onSceneQuestionEndCopy(activity, entity, view, (Integer) value);
  }
}
