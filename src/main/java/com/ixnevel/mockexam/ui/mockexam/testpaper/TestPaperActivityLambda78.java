package com.ixnevel.mockexam.ui.mockexam.testpaper;

import android.view.View;

import com.ixnevel.mockexam.entity.testpager.TestPaperEntity;

import io.reactivex.functions.Consumer;

/**
 * Consumer for controller171_020 that holds the view before the entity, the same order as the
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

  public static Consumer lambdaFactory$(TestPaperActivity activity, View view, TestPaperEntity entity) {
    return new TestPaperActivityLambda78(activity, view, entity);
  }

  @Override
  public void accept(Object value) throws Exception {
    // Parameter order here is activity, view, entity, value; reordering the fields alone would not
    // change the call.
    TestPaperActivity._lambda$controller171_020$79(activity, view, entity, (Integer) value);
  }
}
