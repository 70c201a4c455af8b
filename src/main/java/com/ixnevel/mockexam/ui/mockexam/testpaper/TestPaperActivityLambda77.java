package com.ixnevel.mockexam.ui.mockexam.testpaper;

import android.view.View;

import com.ixnevel.mockexam.entity.testpager.TestPaperEntity;

import io.reactivex.functions.Consumer;

/**
 * Consumer that sends each emitted Integer, with entity and view, to a second 171-with-dialogue
 * body in the activity.
 */
final class TestPaperActivityLambda77 implements Consumer {
  private final TestPaperActivity activity;
  private final TestPaperEntity entity;
  private final View view;

  private TestPaperActivityLambda77(TestPaperActivity activity, TestPaperEntity entity, View view) {
    this.activity = activity;
    this.entity = entity;
    this.view = view;
  }

  public static Consumer create(TestPaperActivity activity, TestPaperEntity entity, View view) {
    return new TestPaperActivityLambda77(activity, entity, view);
  }

  @Override
  public void accept(Object value) throws Exception {
    // This targets a separate body from the neighbouring consumer, so the two are not
    // interchangeable despite their equal fields.
    TestPaperActivity.on171DialoguePlay(activity, entity, view, (Integer) value);
  }
}
