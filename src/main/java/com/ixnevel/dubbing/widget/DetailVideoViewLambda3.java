/*
 * Adapts a DetailVideoView to a dialog click listener: create wraps the view, and each click
 * passes the view, the dialog and the button index to DetailVideoView.onWifiDialogConfirm.
 */
package com.ixnevel.dubbing.widget;

import android.content.DialogInterface;

/**
 * the listener for click confirm in the dialog
 * 
 */
final class DetailVideoViewLambda3 implements DialogInterface.OnClickListener {

  private final DetailVideoView detailVideoView;

  private DetailVideoViewLambda3(final DetailVideoView detailVideoView) {
    this.detailVideoView = detailVideoView;
  }

  public static DialogInterface.OnClickListener create(final DetailVideoView detailVideoView) {
    return new DetailVideoViewLambda3(detailVideoView);
  }

  @Override
  public void onClick(final DialogInterface dialog, final int which) {
    DetailVideoView.onWifiDialogConfirm(detailVideoView, dialog, which);
  }
}
