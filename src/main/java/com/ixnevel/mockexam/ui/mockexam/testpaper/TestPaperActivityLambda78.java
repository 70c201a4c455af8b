package com.ixnevel.mockexam.ui.mockexam.testpaper;

import android.view.View;

import com.ixnevel.mockexam.entity.testpager.TestPaperEntity;

import io.reactivex.functions.Consumer;

/**
 * Consumer for 171 with dialogue that holds the view before the entity, the same order as the
 * target's parameters.
 */
final class TestPaperActivityLambda78 implements Consumer {
  private final TestPaperActivity activity;
  private final View view;
  private final TestPaperEntity entity;

  private TestPaperActivityLambda78(TestPaperActivity activity, View view, TestPaperEntity entity) {
    this.activity = activity;
    this.view = view;
    this.entity = entity;
  }

  public static Consumer create(TestPaperActivity activity, View view, TestPaperEntity entity) {
    return new TestPaperActivityLambda78(activity, view, entity);
  }

  @Override
  public void accept(Object value) throws Exception {
    // Parameter order here is activity, view, entity, value; reordering the fields alone would not
    // change the call.
    TestPaperActivity.on171DialogueRecording(activity, view, entity, (Integer) value);
  }
}
