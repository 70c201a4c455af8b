/*
 * Dialog button listener that passes the bound activity, the dialog and the which value to the
 * activity's static openSchoolReport; a new instance is made per create call.
 */
package com.ixnevel.mockexam.ui.mockexam.testpaper;

import android.content.DialogInterface;

final class TestPaperActivityLambda87 implements DialogInterface.OnClickListener {
  private final TestPaperActivity activity;

  private TestPaperActivityLambda87(TestPaperActivity activity) {
    this.activity = activity;
  }

  public static DialogInterface.OnClickListener create(TestPaperActivity activity) {
    return new TestPaperActivityLambda87(activity);
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    TestPaperActivity.openSchoolReport(activity, dialog, which);
  }
}
