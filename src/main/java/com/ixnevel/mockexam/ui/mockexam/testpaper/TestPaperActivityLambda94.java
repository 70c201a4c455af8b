/*
 * Each create call yields a separate Runnable that keeps the activity and download entity in final
 * fields. Running it later passes exactly those two objects to playCueAndSleep.
 */
package com.ixnevel.mockexam.ui.mockexam.testpaper;

import com.ixnevel.corelib.entity.FileDownloadEntity;

/**
 * Runnable that defers the activity's playCueAndSleep body for one captured download
 * entity.
 */
final class TestPaperActivityLambda94 implements Runnable {
  private final TestPaperActivity activity;
  private final FileDownloadEntity entity;

  private TestPaperActivityLambda94(TestPaperActivity activity, FileDownloadEntity entity) {
    this.activity = activity;
    this.entity = entity;
  }

  public static Runnable create(TestPaperActivity activity, FileDownloadEntity entity) {
    return new TestPaperActivityLambda94(activity, entity);
  }

  @Override
  public void run() {
    // The captured entity is passed through unchanged, including when it is null.
    TestPaperActivity.playCueAndSleep(activity, entity);
  }
}
