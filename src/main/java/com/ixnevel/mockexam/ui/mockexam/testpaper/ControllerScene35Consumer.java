/*
 * Adapts TestPaperActivity.onSceneAnswerStartCopy to an RxJava Consumer; create binds the
 * activity, entity and view, and accept passes each value on with them.
 */
package com.ixnevel.mockexam.ui.mockexam.testpaper;

import android.view.View;

import com.ixnevel.mockexam.entity.testpager.TestPaperEntity;

import io.reactivex.functions.Consumer;

final class ControllerScene35Consumer implements Consumer {
  private final TestPaperActivity activity;

  private final TestPaperEntity entity;

  private final View view;

  private ControllerScene35Consumer(TestPaperActivity activity, TestPaperEntity entity, View view) {
    this.activity = activity;
    this.entity = entity;
    this.view = view;
  }

  public static Consumer create(TestPaperActivity activity, TestPaperEntity entity, View view) {
    return new ControllerScene35Consumer(activity, entity, view);
  }

  @Override
  public void accept(Object value) throws Exception {
    // This targets the Copy method; ControllerScene31Consumer calls onSceneAnswerStart with the
    // same argument list.
    TestPaperActivity.onSceneAnswerStartCopy(activity, entity, view, (Integer) value);
  }
}
