/*
 * Adapts TestPaperActivity.on173PrepareCountdown to an RxJava Consumer; create binds the activity,
 * entity and view, and accept forwards each value with them.
 */
package com.ixnevel.mockexam.ui.mockexam.testpaper;

import android.view.View;

import com.ixnevel.mockexam.entity.testpager.TestPaperEntity;

import io.reactivex.functions.Consumer;

final class Controller173_62Consumer implements Consumer {
  private final TestPaperActivity activity;

  private final TestPaperEntity entity;

  private final View view;

  private Controller173_62Consumer(TestPaperActivity activity, TestPaperEntity entity, View view) {
    this.activity = activity;
    this.entity = entity;
    this.view = view;
  }

  public static Consumer create(TestPaperActivity activity, TestPaperEntity entity, View view) {
    return new Controller173_62Consumer(activity, entity, view);
  }

  @Override
  public void accept(Object value) throws Exception {
    // Any value that is not an Integer fails this cast with ClassCastException before the activity
    // method runs.
    TestPaperActivity.on173PrepareCountdown(activity, entity, view, (Integer) value);
  }
}
