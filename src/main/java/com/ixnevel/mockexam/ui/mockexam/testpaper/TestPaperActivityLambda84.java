/*
 * Stateless dialog button listener that forwards clicks to the activity's static dismissAndStay
 * without any activity reference.
 */
package com.ixnevel.mockexam.ui.mockexam.testpaper;

import android.content.DialogInterface;

final class TestPaperActivityLambda84 implements DialogInterface.OnClickListener {
  /**
   * Because it captures nothing, one shared instance serves every caller and create never
   * allocates.
   */
  private static final TestPaperActivityLambda84 INSTANCE = new TestPaperActivityLambda84();

  private TestPaperActivityLambda84() {
  }

  public static DialogInterface.OnClickListener create() {
    return INSTANCE;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    TestPaperActivity.dismissAndStay(dialog, which);
  }
}
