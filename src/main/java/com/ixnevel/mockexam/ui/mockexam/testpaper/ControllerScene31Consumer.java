/*
 * Adapts TestPaperActivity.onSceneAnswerStart to an RxJava Consumer, binding the activity, entity
 * and view at create and passing each accepted value along with them.
 */
package com.ixnevel.mockexam.ui.mockexam.testpaper;

import android.view.View;

import com.ixnevel.mockexam.entity.testpager.TestPaperEntity;

import io.reactivex.functions.Consumer;

final class ControllerScene31Consumer implements Consumer {
  private final TestPaperActivity activity;

  private final TestPaperEntity entity;

  private final View view;

  private ControllerScene31Consumer(TestPaperActivity activity, TestPaperEntity entity, View view) {
    this.activity = activity;
    this.entity = entity;
    this.view = view;
  }

  public static Consumer create(TestPaperActivity activity, TestPaperEntity entity, View view) {
    return new ControllerScene31Consumer(activity, entity, view);
  }

  @Override
  public void accept(Object value) throws Exception {
    // This calls onSceneAnswerStart; ControllerScene35Consumer calls the separate
    // onSceneAnswerStartCopy with the same arguments.
    TestPaperActivity.onSceneAnswerStart(activity, entity, view, (Integer) value);
  }
}
