/*
 * Lets RxJava values drive TestPaperActivity.onSceneOnceQuestionPlay; create fixes the activity,
 * entity and view, and accept passes each value on with them.
 */
package com.ixnevel.mockexam.ui.mockexam.testpaper;

import android.view.View;

import com.ixnevel.mockexam.entity.testpager.TestPaperEntity;

import io.reactivex.functions.Consumer;

final class ControllerScene40Consumer implements Consumer {
  private final TestPaperActivity activity;

  private final TestPaperEntity entity;

  private final View view;

  private ControllerScene40Consumer(TestPaperActivity activity, TestPaperEntity entity, View view) {
    this.activity = activity;
    this.entity = entity;
    this.view = view;
  }

  public static Consumer create(TestPaperActivity activity, TestPaperEntity entity, View view) {
    return new ControllerScene40Consumer(activity, entity, view);
  }

  @Override
  public void accept(Object value) throws Exception {
    // The Integer cast throws ClassCastException for any other value type before the activity is
    // called.
    TestPaperActivity.onSceneOnceQuestionPlay(activity, entity, view, (Integer) value);
  }
}
