/*
 * Forwards values to TestPaperActivity.on173Recording through an RxJava Consumer; the three final
 * fields fix which activity, entity and view every call uses.
 */
package com.ixnevel.mockexam.ui.mockexam.testpaper;

import android.view.View;

import com.ixnevel.mockexam.entity.testpager.TestPaperEntity;

import io.reactivex.functions.Consumer;

final class Controller173_64Consumer implements Consumer {
  private final TestPaperActivity activity;

  private final TestPaperEntity entity;

  private final View view;

  private Controller173_64Consumer(TestPaperActivity activity, TestPaperEntity entity, View view) {
    this.activity = activity;
    this.entity = entity;
    this.view = view;
  }

  /**
   * The private constructor leaves this factory as the only way to build one, and it returns a raw
   * Consumer.
   */
  public static Consumer create(TestPaperActivity activity, TestPaperEntity entity, View view) {
    return new Controller173_64Consumer(activity, entity, view);
  }

  @Override
  public void accept(Object value) throws Exception {
    TestPaperActivity.on173Recording(activity, entity, view, (Integer) value);
  }
}
