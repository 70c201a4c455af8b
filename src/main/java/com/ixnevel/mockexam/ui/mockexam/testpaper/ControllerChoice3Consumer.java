/*
 * Adapts TestPaperActivity.onChoicePlay to an RxJava Consumer; unlike the view-taking adapters,
 * only the activity and entity are bound, and each accepted value is forwarded with them.
 */
package com.ixnevel.mockexam.ui.mockexam.testpaper;

import com.ixnevel.mockexam.entity.testpager.TestPaperEntity;

import io.reactivex.functions.Consumer;

final class ControllerChoice3Consumer implements Consumer {
  private final TestPaperActivity activity;

  private final TestPaperEntity entity;

  private ControllerChoice3Consumer(TestPaperActivity activity, TestPaperEntity entity) {
    this.activity = activity;
    this.entity = entity;
  }

  public static Consumer create(TestPaperActivity activity, TestPaperEntity entity) {
    return new ControllerChoice3Consumer(activity, entity);
  }

  @Override
  public void accept(Object value) throws Exception {
    // A value that is not an Integer fails this cast before onChoicePlay runs.
    TestPaperActivity.onChoicePlay(activity, entity, (Integer) value);
  }
}
