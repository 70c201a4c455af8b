/*
 * Forwards each value from an RxJava stream to the activity's static on171Recording, with the
 * activity, view and entity bound once by create.
 */
package com.ixnevel.mockexam.ui.mockexam.testpaper;

import android.view.View;

import com.ixnevel.mockexam.entity.testpager.TestPaperEntity;

import io.reactivex.functions.Consumer;

final class TestPaperActivityLambda74 implements Consumer {
  private final TestPaperActivity activity;
  private final View view;
  private final TestPaperEntity entity;

  private TestPaperActivityLambda74(TestPaperActivity activity, View view, TestPaperEntity entity) {
    this.activity = activity;
    this.view = view;
    this.entity = entity;
  }

  public static Consumer create(TestPaperActivity activity, View view, TestPaperEntity entity) {
    return new TestPaperActivityLambda74(activity, view, entity);
  }

  @Override
  public void accept(Object value) throws Exception {
    // View comes before entity here to match on171Recording, and an emission that is not an
    // Integer throws ClassCastException.
    TestPaperActivity.on171Recording(activity, view, entity, (Integer) value);
  }
}
