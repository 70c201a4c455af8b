/*
 * Bridges an RxJava value source to TestPaperActivity.onChoiceReadingCountdown: create captures
 * the activity, entity and view, and accept passes each value with them.
 */
package com.ixnevel.mockexam.ui.mockexam.testpaper;

import android.view.View;

import com.ixnevel.mockexam.entity.testpager.TestPaperEntity;

import io.reactivex.functions.Consumer;

final class ControllerChoice2Consumer implements Consumer {
  private final TestPaperActivity activity;

  private final TestPaperEntity entity;

  private final View view;

  private ControllerChoice2Consumer(TestPaperActivity activity, TestPaperEntity entity, View view) {
    this.activity = activity;
    this.entity = entity;
    this.view = view;
  }

  public static Consumer create(TestPaperActivity activity, TestPaperEntity entity, View view) {
    return new ControllerChoice2Consumer(activity, entity, view);
  }

  @Override
  public void accept(Object value) throws Exception {
    // Casting to Integer throws ClassCastException for other types, so producers must emit Integer
    // values.
    TestPaperActivity.onChoiceReadingCountdown(activity, entity, view, (Integer) value);
  }
}
