/*
 * Adapts TestPaperActivity.onScenePlayOnce to an RxJava Consumer; the activity, entity and view
 * given to create are stored in final fields and reused on every accept.
 */
package com.ixnevel.mockexam.ui.mockexam.testpaper;

import android.view.View;

import com.ixnevel.mockexam.entity.testpager.TestPaperEntity;

import io.reactivex.functions.Consumer;

final class ControllerScene38Consumer implements Consumer {
  private final TestPaperActivity activity;

  private final TestPaperEntity entity;

  private final View view;

  private ControllerScene38Consumer(TestPaperActivity activity, TestPaperEntity entity, View view) {
    this.activity = activity;
    this.entity = entity;
    this.view = view;
  }

  public static Consumer create(TestPaperActivity activity, TestPaperEntity entity, View view) {
    return new ControllerScene38Consumer(activity, entity, view);
  }

  @Override
  public void accept(Object value) throws Exception {
    // The value is passed through unchanged apart from the Integer cast.
    TestPaperActivity.onScenePlayOnce(activity, entity, view, (Integer) value);
  }
}
