/*
 * Changes which of DetailVideoView's inherited controls are shown, based on the screen mode and
 * the play state, and turns off touch handling outside mode 1. currentScreenUpdateView sets a
 * fixed visibility for each control in modes 0, 1 and 2. setUiWitStateAndScreen lets the parent
 * apply the state first and then adjusts only the start button. onTouch sends events to the parent
 * only when the mode is not 0 or 2. All the fields it touches are inherited, so what each control
 * holds is defined in DetailVideoView.
 */
package com.ixnevel.dubbing.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

/**
 * 视频播放view
 *
 */
public class DynaimcVideoView extends DetailVideoView {
  public DynaimcVideoView(Context context) {
    super(context);
  }

  public DynaimcVideoView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Any value other than 0, 1 or 2 changes no visibility at all.
   */
  @Override public void currentScreenUpdateView(int currentScreen) {
    Log.d("DetailVideoView", "currentScreenUpdateView : " + currentScreen);
    // Mode 1 shows mFullMode, mFullDefinition and mBackground and hides mStandardMode; every other
    // control gets the same value in all three modes.
    if (currentScreen == 1) {
      mStandardMode.setVisibility(GONE);
      mFullMode.setVisibility(VISIBLE);
      progressBar.setVisibility(VISIBLE);
      currentTimeTextView.setVisibility(VISIBLE);
      totalTimeTextView.setVisibility(VISIBLE);
      mFullDefinition.setVisibility(VISIBLE);
      mCustomCover.setVisibility(VISIBLE);
      mBackground.setVisibility(VISIBLE);
      startButton.setVisibility(VISIBLE);
      mCompleteLayout.setVisibility(GONE);
      fullscreenButton.setVisibility(GONE);
      mDefinitionSwitchLayout.setVisibility(GONE);
    } else if (currentScreen == 0) {
      mStandardMode.setVisibility(VISIBLE);
      mFullMode.setVisibility(GONE);
      progressBar.setVisibility(VISIBLE);
      currentTimeTextView.setVisibility(VISIBLE);
      totalTimeTextView.setVisibility(VISIBLE);
      mFullDefinition.setVisibility(GONE);
      mCustomCover.setVisibility(VISIBLE);
      mBackground.setVisibility(GONE);
      startButton.setVisibility(VISIBLE);
      mCompleteLayout.setVisibility(GONE);
      fullscreenButton.setVisibility(GONE);
      mDefinitionSwitchLayout.setVisibility(GONE);
    } else if (currentScreen == 2) {
      mStandardMode.setVisibility(VISIBLE);
      mFullMode.setVisibility(GONE);
      progressBar.setVisibility(VISIBLE);
      currentTimeTextView.setVisibility(VISIBLE);
      totalTimeTextView.setVisibility(VISIBLE);
      mFullDefinition.setVisibility(GONE);
      mCustomCover.setVisibility(VISIBLE);
      mBackground.setVisibility(GONE);
      startButton.setVisibility(VISIBLE);
      mCompleteLayout.setVisibility(GONE);
      fullscreenButton.setVisibility(GONE);
      mDefinitionSwitchLayout.setVisibility(GONE);
    }
  }

  @Override public void setUiWitStateAndScreen(int state) {
    // The parent runs first, so the start-button settings below override whatever it chose; the
    // switch reads the inherited currentState field, not the state argument.
    super.setUiWitStateAndScreen(state);
    switch (currentState) {
      case 0:
        startButton.setVisibility(VISIBLE);
        break;
      case 1:
        startButton.setVisibility(INVISIBLE);
        break;
      // In state 2 the button is shown in every mode, but the timer that dismisses the control
      // views is started only outside mode 1.
      case 2:
        if (currentScreen == 1) {
          startButton.setVisibility(VISIBLE);
        } else {
          startButton.setVisibility(VISIBLE);
          startDismissControlViewTimer();
        }
        break;
      // Both branches here, and in states 5 and 6, set the same value, so the mode makes no
      // difference in those states.
      case 3:
        if (currentScreen == 1) {
          startButton.setVisibility(INVISIBLE);
        } else {
          startButton.setVisibility(INVISIBLE);
        }
        break;
      case 5:
        if (currentScreen == 1) {
          startButton.setVisibility(VISIBLE);
        } else {
          startButton.setVisibility(VISIBLE);
        }
        break;
      case 6:
        if (currentScreen == 1) {
          startButton.setVisibility(INVISIBLE);
        } else {
          startButton.setVisibility(INVISIBLE);
        }
        break;
      case 7:
        startButton.setVisibility(VISIBLE);
        break;
      case 8:
        startButton.setVisibility(INVISIBLE);
        break;
      case 9:
        startButton.setVisibility(VISIBLE);
        break;
      // Other states, such as 4 or any value outside 0 to 9, keep whatever the parent set.
      default:
    }
  }

  @Override public boolean onTouch(View v, MotionEvent event) {
    // Returning false in modes 0 and 2 leaves the event unconsumed and skips the parent's touch
    // handling; all other modes go to the parent.
    if (currentScreen == 0
        || currentScreen == 2) {
      return false;
    }
    return super.onTouch(v, event);
  }
}
