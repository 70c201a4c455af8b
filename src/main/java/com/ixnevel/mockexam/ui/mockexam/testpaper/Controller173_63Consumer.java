/*
 * Packages a call to TestPaperActivity.on173Play as an RxJava Consumer, holding the activity,
 * entity and view given to create and reusing them on every accept.
 */
package com.ixnevel.mockexam.ui.mockexam.testpaper;

import android.view.View;

import com.ixnevel.mockexam.entity.testpager.TestPaperEntity;

import io.reactivex.functions.Consumer;

final class Controller173_63Consumer implements Consumer {
  private final TestPaperActivity activity;

  private final TestPaperEntity entity;

  private final View view;

  private Controller173_63Consumer(TestPaperActivity activity, TestPaperEntity entity, View view) {
    this.activity = activity;
    this.entity = entity;
    this.view = view;
  }

  public static Consumer create(TestPaperActivity activity, TestPaperEntity entity, View view) {
    return new Controller173_63Consumer(activity, entity, view);
  }

  @Override
  public void accept(Object value) throws Exception {
    // The raw Consumer type means the value arrives as Object; the Integer cast is the only check
    // applied to it.
    TestPaperActivity.on173Play(activity, entity, view, (Integer) value);
  }
}
