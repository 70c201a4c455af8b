/*
 * Connects an RxJava value source to TestPaperActivity.onSceneRecording; create captures the
 * activity, entity and view that every accept call reuses.
 */
package com.ixnevel.mockexam.ui.mockexam.testpaper;

import android.view.View;

import com.ixnevel.mockexam.entity.testpager.TestPaperEntity;

import io.reactivex.functions.Consumer;

final class ControllerScene33Consumer implements Consumer {
  private final TestPaperActivity activity;

  private final TestPaperEntity entity;

  private final View view;

  private ControllerScene33Consumer(TestPaperActivity activity, TestPaperEntity entity, View view) {
    this.activity = activity;
    this.entity = entity;
    this.view = view;
  }

  public static Consumer create(TestPaperActivity activity, TestPaperEntity entity, View view) {
    return new ControllerScene33Consumer(activity, entity, view);
  }

  @Override
  public void accept(Object value) throws Exception {
    // Values that are not Integer fail this cast with ClassCastException before onSceneRecording
    // is reached.
    TestPaperActivity.onSceneRecording(activity, entity, view, (Integer) value);
  }
}
