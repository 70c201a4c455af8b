/*
 * Routes values into TestPaperActivity.onOralEnd through an RxJava Consumer that holds the
 * activity and entity passed to create.
 */
package com.ixnevel.mockexam.ui.mockexam.testpaper;

import com.ixnevel.mockexam.entity.testpager.TestPaperEntity;

import io.reactivex.functions.Consumer;

final class ControllerOral51Consumer implements Consumer {
  private final TestPaperActivity activity;

  private final TestPaperEntity entity;

  private ControllerOral51Consumer(TestPaperActivity activity, TestPaperEntity entity) {
    this.activity = activity;
    this.entity = entity;
  }

  public static Consumer create(TestPaperActivity activity, TestPaperEntity entity) {
    return new ControllerOral51Consumer(activity, entity);
  }

  @Override
  public void accept(Object value) throws Exception {
    // A value that is not an Integer throws ClassCastException at this cast.
    TestPaperActivity.onOralEnd(activity, entity, (Integer) value);
  }
}
