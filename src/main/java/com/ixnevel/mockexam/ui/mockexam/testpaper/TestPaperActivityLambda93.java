/*
 * Runnable that defers the activity's static handleEngineEnd. It holds an int and a string in
 * final fields, so run passes exactly the values given to create, however late it executes.
 */
package com.ixnevel.mockexam.ui.mockexam.testpaper;

final class TestPaperActivityLambda93 implements Runnable {
  private final TestPaperActivity activity;
  private final int number;
  private final String text;

  private TestPaperActivityLambda93(TestPaperActivity activity, int number, String text) {
    this.activity = activity;
    this.number = number;
    this.text = text;
  }

  public static Runnable create(TestPaperActivity activity, int number, String text) {
    return new TestPaperActivityLambda93(activity, number, text);
  }

  @Override
  public void run() {
    TestPaperActivity.handleEngineEnd(activity, number, text);
  }
}
