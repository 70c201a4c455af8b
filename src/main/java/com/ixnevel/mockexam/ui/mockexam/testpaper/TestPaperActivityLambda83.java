/*
 * Dialog button listener that hands each click, together with the bound activity, to the
 * activity's static dismissAndFinish; create returns a new instance on every call.
 */
package com.ixnevel.mockexam.ui.mockexam.testpaper;

import android.content.DialogInterface;

final class TestPaperActivityLambda83 implements DialogInterface.OnClickListener {
  private final TestPaperActivity activity;

  private TestPaperActivityLambda83(TestPaperActivity activity) {
    this.activity = activity;
  }

  public static DialogInterface.OnClickListener create(TestPaperActivity activity) {
    return new TestPaperActivityLambda83(activity);
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    TestPaperActivity.dismissAndFinish(activity, dialog, which);
  }
}
