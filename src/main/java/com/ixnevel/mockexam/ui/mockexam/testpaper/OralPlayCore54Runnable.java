/*
 * Defers a call to TestPaperActivity.playOralAudio as a Runnable; create binds the activity and
 * entity, and each run repeats the call with those same references.
 */
package com.ixnevel.mockexam.ui.mockexam.testpaper;

import com.ixnevel.mockexam.entity.testpager.TestPaperEntity;

final class OralPlayCore54Runnable implements Runnable {
  private final TestPaperActivity activity;

  private final TestPaperEntity entity;

  private OralPlayCore54Runnable(TestPaperActivity activity, TestPaperEntity entity) {
    this.activity = activity;
    this.entity = entity;
  }

  public static Runnable create(TestPaperActivity activity, TestPaperEntity entity) {
    return new OralPlayCore54Runnable(activity, entity);
  }

  @Override
  public void run() {
    TestPaperActivity.playOralAudio(activity, entity);
  }
}
