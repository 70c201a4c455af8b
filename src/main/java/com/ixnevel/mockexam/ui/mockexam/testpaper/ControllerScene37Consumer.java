/*
 * Forwards values to TestPaperActivity.onSceneOnceReadingCountdown through an RxJava Consumer that
 * captures the activity, entity and view when create is called.
 */
package com.ixnevel.mockexam.ui.mockexam.testpaper;

import android.view.View;

import com.ixnevel.mockexam.entity.testpager.TestPaperEntity;

import io.reactivex.functions.Consumer;

final class ControllerScene37Consumer implements Consumer {
  private final TestPaperActivity activity;

  private final TestPaperEntity entity;

  private final View view;

  private ControllerScene37Consumer(TestPaperActivity activity, TestPaperEntity entity, View view) {
    this.activity = activity;
    this.entity = entity;
    this.view = view;
  }

  public static Consumer create(TestPaperActivity activity, TestPaperEntity entity, View view) {
    return new ControllerScene37Consumer(activity, entity, view);
  }

  @Override
  public void accept(Object value) throws Exception {
    // Any emitted value that is not an Integer throws ClassCastException at this cast, so the
    // activity method is not called.
    TestPaperActivity.onSceneOnceReadingCountdown(activity, entity, view, (Integer) value);
  }
}
