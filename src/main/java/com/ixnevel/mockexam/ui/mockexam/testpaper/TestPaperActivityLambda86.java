/*
 * Dialog button listener that forwards the bound activity, the clicked dialog and its which value
 * to the activity's static exitOnDownloadFailure; each create call builds a separate instance.
 */
package com.ixnevel.mockexam.ui.mockexam.testpaper;

import android.content.DialogInterface;

final class TestPaperActivityLambda86 implements DialogInterface.OnClickListener {
  private final TestPaperActivity activity;

  private TestPaperActivityLambda86(TestPaperActivity activity) {
    this.activity = activity;
  }

  public static DialogInterface.OnClickListener create(TestPaperActivity activity) {
    return new TestPaperActivityLambda86(activity);
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    TestPaperActivity.exitOnDownloadFailure(activity, dialog, which);
  }
}
