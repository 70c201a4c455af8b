/*
 * Sends clicks to TestPaperActivity.onNextOrBackClick with the bound activity and the clicked
 * view; because the view comes from each click, one instance can serve several views.
 */
package com.ixnevel.mockexam.ui.mockexam.testpaper;

import android.view.View;

final class SetListener1ClickListener implements View.OnClickListener {
  private final TestPaperActivity activity;

  private SetListener1ClickListener(TestPaperActivity activity) {
    this.activity = activity;
  }

  public static View.OnClickListener create(TestPaperActivity activity) {
    return new SetListener1ClickListener(activity);
  }

  @Override
  public void onClick(View v) {
    TestPaperActivity.onNextOrBackClick(activity, v);
  }
}
