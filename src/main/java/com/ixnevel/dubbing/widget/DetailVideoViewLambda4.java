package com.ixnevel.dubbing.widget;

import android.content.DialogInterface;

/**
 * the shared listener for the other button in the wifi dialog
 * 
 */
final class DetailVideoViewLambda4 implements DialogInterface.OnClickListener {

  /**
   * Holds no state, so one shared instance serves every dialog.
   */
  private static final DetailVideoViewLambda4 instance = new DetailVideoViewLambda4();

  private DetailVideoViewLambda4() {}

  public static DialogInterface.OnClickListener create() {
    return instance;
  }

  @Override
  public void onClick(final DialogInterface dialog, final int which) {
    // Needs no view reference, unlike the confirm listener, since onWifiDialogCancel takes only
    // the dialog and button.
    DetailVideoView.onWifiDialogCancel(dialog, which);
  }
}
