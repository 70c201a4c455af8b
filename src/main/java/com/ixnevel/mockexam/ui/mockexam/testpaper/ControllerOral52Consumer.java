/*
 * Feeds values to TestPaperActivity.fillOralProgress via an RxJava Consumer; the activity and
 * entity are fixed by create and reused on each accept.
 */
package com.ixnevel.mockexam.ui.mockexam.testpaper;

import com.ixnevel.mockexam.entity.testpager.TestPaperEntity;

import io.reactivex.functions.Consumer;

final class ControllerOral52Consumer implements Consumer {
  private final TestPaperActivity activity;

  private final TestPaperEntity entity;

  private ControllerOral52Consumer(TestPaperActivity activity, TestPaperEntity entity) {
    this.activity = activity;
    this.entity = entity;
  }

  public static Consumer create(TestPaperActivity activity, TestPaperEntity entity) {
    return new ControllerOral52Consumer(activity, entity);
  }

  @Override
  public void accept(Object value) throws Exception {
    // Every value is forwarded as received; the adapter neither filters nor stores values.
    TestPaperActivity.fillOralProgress(activity, entity, (Integer) value);
  }
}
