/*
 * Each create call builds a new instance that holds its own activity, entity and view. Subscribers
 * made for different entities therefore share no captured state.
 */
package com.ixnevel.mockexam.ui.mockexam.testpaper;

import android.view.View;

import com.ixnevel.mockexam.entity.testpager.TestPaperEntity;

import io.reactivex.functions.Consumer;

/**
 * Consumer that forwards each emitted Integer, with the captured entity and view, to the
 * activity's on171DialoguePrepareCountdown body.
 */
final class TestPaperActivityLambda76 implements Consumer {
  private final TestPaperActivity activity;
  private final TestPaperEntity entity;
  private final View view;

  /**
   * The constructor is private, so instances come only from create.
   */
  private TestPaperActivityLambda76(TestPaperActivity activity, TestPaperEntity entity, View view) {
    this.activity = activity;
    this.entity = entity;
    this.view = view;
  }

  public static Consumer create(TestPaperActivity activity, TestPaperEntity entity, View view) {
    return new TestPaperActivityLambda76(activity, entity, view);
  }

  @Override
  public void accept(Object value) throws Exception {
    // A value that is not an Integer throws ClassCastException here, before
    // on171DialoguePrepareCountdown runs.
    TestPaperActivity.on171DialoguePrepareCountdown(activity, entity, view, (Integer) value);
  }
}
