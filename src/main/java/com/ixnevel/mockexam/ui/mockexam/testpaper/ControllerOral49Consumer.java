/*
 * Lets an RxJava source drive TestPaperActivity.onOralRecording: create fixes the activity, entity
 * and view, and accept forwards every received value together with them.
 */
package com.ixnevel.mockexam.ui.mockexam.testpaper;

import android.view.View;

import com.ixnevel.mockexam.entity.testpager.TestPaperEntity;

import io.reactivex.functions.Consumer;

final class ControllerOral49Consumer implements Consumer {
  private final TestPaperActivity activity;

  private final TestPaperEntity entity;

  private final View view;

  private ControllerOral49Consumer(TestPaperActivity activity, TestPaperEntity entity, View view) {
    this.activity = activity;
    this.entity = entity;
    this.view = view;
  }

  public static Consumer create(TestPaperActivity activity, TestPaperEntity entity, View view) {
    return new ControllerOral49Consumer(activity, entity, view);
  }

  @Override
  public void accept(Object value) throws Exception {
    // The value is cast to Integer, so any other type throws ClassCastException here.
    TestPaperActivity.onOralRecording(activity, entity, view, (Integer) value);
  }
}
