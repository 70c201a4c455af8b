/*
 * Wraps TestPaperActivity.onSceneOnceQuestionReadingCountdown as an RxJava Consumer, binding the
 * activity, entity and view at create and forwarding each accepted value with them.
 */
package com.ixnevel.mockexam.ui.mockexam.testpaper;

import android.view.View;

import com.ixnevel.mockexam.entity.testpager.TestPaperEntity;

import io.reactivex.functions.Consumer;

final class ControllerScene39Consumer implements Consumer {
  private final TestPaperActivity activity;

  private final TestPaperEntity entity;

  private final View view;

  private ControllerScene39Consumer(TestPaperActivity activity, TestPaperEntity entity, View view) {
    this.activity = activity;
    this.entity = entity;
    this.view = view;
  }

  /**
   * The constructor is private, so this factory is the only way to build an instance; it returns
   * the raw Consumer type.
   */
  public static Consumer create(TestPaperActivity activity, TestPaperEntity entity, View view) {
    return new ControllerScene39Consumer(activity, entity, view);
  }

  @Override
  public void accept(Object value) throws Exception {
    TestPaperActivity.onSceneOnceQuestionReadingCountdown(activity, entity, view, (Integer) value);
  }
}
