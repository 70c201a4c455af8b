/*
 * Adapts TestPaperActivity.onOralPlay to an RxJava Consumer, binding only the activity and entity
 * at create and forwarding each value given to accept.
 */
package com.ixnevel.mockexam.ui.mockexam.testpaper;

import com.ixnevel.mockexam.entity.testpager.TestPaperEntity;

import io.reactivex.functions.Consumer;

final class ControllerOral50Consumer implements Consumer {
  private final TestPaperActivity activity;

  private final TestPaperEntity entity;

  private ControllerOral50Consumer(TestPaperActivity activity, TestPaperEntity entity) {
    this.activity = activity;
    this.entity = entity;
  }

  public static Consumer create(TestPaperActivity activity, TestPaperEntity entity) {
    return new ControllerOral50Consumer(activity, entity);
  }

  @Override
  public void accept(Object value) throws Exception {
    // No view is passed, unlike the oral prepare-countdown and recording adapters.
    TestPaperActivity.onOralPlay(activity, entity, (Integer) value);
  }
}
