/*
 * Turns TestPaperActivity.onSceneEnd into an RxJava Consumer bound to the activity and entity from
 * create; each value given to accept is forwarded with them.
 */
package com.ixnevel.mockexam.ui.mockexam.testpaper;

import com.ixnevel.mockexam.entity.testpager.TestPaperEntity;

import io.reactivex.functions.Consumer;

final class ControllerScene36Consumer implements Consumer {
  private final TestPaperActivity activity;

  private final TestPaperEntity entity;

  private ControllerScene36Consumer(TestPaperActivity activity, TestPaperEntity entity) {
    this.activity = activity;
    this.entity = entity;
  }

  public static Consumer create(TestPaperActivity activity, TestPaperEntity entity) {
    return new ControllerScene36Consumer(activity, entity);
  }

  @Override
  public void accept(Object value) throws Exception {
    // No view is held, so only the activity, entity and Integer value are passed.
    TestPaperActivity.onSceneEnd(activity, entity, (Integer) value);
  }
}
