/*
 * Runnable that defers the activity's static updateViewColor for one view and two int values.
 * These are held in final fields, so a later run uses exactly the arguments given to create.
 */
package com.ixnevel.mockexam.ui.mockexam.testpaper;

import android.view.View;

final class TestPaperActivityLambda95 implements Runnable {
  private final TestPaperActivity activity;
  private final View view;
  private final int firstValue;
  private final int secondValue;

  private TestPaperActivityLambda95(TestPaperActivity activity, View view, int firstValue, int secondValue) {
    this.activity = activity;
    this.view = view;
    this.firstValue = firstValue;
    this.secondValue = secondValue;
  }

  public static Runnable create(TestPaperActivity activity, View view, int firstValue, int secondValue) {
    return new TestPaperActivityLambda95(activity, view, firstValue, secondValue);
  }

  @Override
  public void run() {
    // The two ints reach updateViewColor in the same order in which they were passed to create.
    TestPaperActivity.updateViewColor(activity, view, firstValue, secondValue);
  }
}
