/*
 * Dialog button listener that passes the bound activity, the dialog and the which value to the
 * activity's static restartQuestion; a separate instance is built per create call.
 */
package com.ixnevel.mockexam.ui.mockexam.testpaper;

import android.content.DialogInterface;

final class TestPaperActivityLambda91 implements DialogInterface.OnClickListener {
  private final TestPaperActivity activity;

  private TestPaperActivityLambda91(TestPaperActivity activity) {
    this.activity = activity;
  }

  public static DialogInterface.OnClickListener create(TestPaperActivity activity) {
    return new TestPaperActivityLambda91(activity);
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    TestPaperActivity.restartQuestion(activity, dialog, which);
  }
}
