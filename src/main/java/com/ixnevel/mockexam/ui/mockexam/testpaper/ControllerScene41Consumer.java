/*
 * Adapts TestPaperActivity.onSceneOnceRecording to an RxJava Consumer holding the activity, entity
 * and view from create; each accepted value is forwarded with them.
 */
package com.ixnevel.mockexam.ui.mockexam.testpaper;

import android.view.View;

import com.ixnevel.mockexam.entity.testpager.TestPaperEntity;

import io.reactivex.functions.Consumer;

final class ControllerScene41Consumer implements Consumer {
  private final TestPaperActivity activity;

  private final TestPaperEntity entity;

  private final View view;

  private ControllerScene41Consumer(TestPaperActivity activity, TestPaperEntity entity, View view) {
    this.activity = activity;
    this.entity = entity;
    this.view = view;
  }

  public static Consumer create(TestPaperActivity activity, TestPaperEntity entity, View view) {
    return new ControllerScene41Consumer(activity, entity, view);
  }

  @Override
  public void accept(Object value) throws Exception {
    // No state changes between calls, so the same instance can receive any number of values.
    TestPaperActivity.onSceneOnceRecording(activity, entity, view, (Integer) value);
  }
}
