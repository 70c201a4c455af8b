/*
 * Routes values into TestPaperActivity.onSceneOnceEnd through an RxJava Consumer bound only to the
 * activity and entity passed to create.
 */
package com.ixnevel.mockexam.ui.mockexam.testpaper;

import com.ixnevel.mockexam.entity.testpager.TestPaperEntity;

import io.reactivex.functions.Consumer;

final class ControllerScene42Consumer implements Consumer {
  private final TestPaperActivity activity;

  private final TestPaperEntity entity;

  private ControllerScene42Consumer(TestPaperActivity activity, TestPaperEntity entity) {
    this.activity = activity;
    this.entity = entity;
  }

  public static Consumer create(TestPaperActivity activity, TestPaperEntity entity) {
    return new ControllerScene42Consumer(activity, entity);
  }

  @Override
  public void accept(Object value) throws Exception {
    // Unlike the other scene-once adapters, this one passes no view to its handler.
    TestPaperActivity.onSceneOnceEnd(activity, entity, (Integer) value);
  }
}
