/*
 * Packages TestPaperActivity.playSceneAudio as a Runnable holding the activity and entity from
 * create; every run invokes it again, since nothing records a previous run.
 */
package com.ixnevel.mockexam.ui.mockexam.testpaper;

import com.ixnevel.mockexam.entity.testpager.TestPaperEntity;

final class PlayAudio161Runnable implements Runnable {
  private final TestPaperActivity activity;

  private final TestPaperEntity entity;

  private PlayAudio161Runnable(TestPaperActivity activity, TestPaperEntity entity) {
    this.activity = activity;
    this.entity = entity;
  }

  public static Runnable create(TestPaperActivity activity, TestPaperEntity entity) {
    return new PlayAudio161Runnable(activity, entity);
  }

  @Override
  public void run() {
    TestPaperActivity.playSceneAudio(activity, entity);
  }
}
