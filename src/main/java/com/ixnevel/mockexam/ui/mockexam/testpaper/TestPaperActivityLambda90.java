/*
 * Dialog button listener that forwards the bound activity, the dialog and the which value to the
 * activity's static exitOnSubmitFailure; each create call returns a new instance.
 */
package com.ixnevel.mockexam.ui.mockexam.testpaper;

import android.content.DialogInterface;

final class TestPaperActivityLambda90 implements DialogInterface.OnClickListener {
  private final TestPaperActivity activity;

  private TestPaperActivityLambda90(TestPaperActivity activity) {
    this.activity = activity;
  }

  public static DialogInterface.OnClickListener create(TestPaperActivity activity) {
    return new TestPaperActivityLambda90(activity);
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    TestPaperActivity.exitOnSubmitFailure(activity, dialog, which);
  }
}
