/*
 * Treats lifting a finger off the heart image as a positive dismissal.
 */
package com.mivoro;

import android.view.MotionEvent;
import android.view.View;

class HeartTouchListener implements View.OnTouchListener {

    final InstallDialog parent;

    HeartTouchListener(InstallDialog parent) {
      this.parent = parent;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
      // Every touch event is consumed by returning true, but only ACTION_UP calls
      // handleDismiss(true), which plays the animation once per lift.
      if (event.getActionMasked() == MotionEvent.ACTION_UP) {
        parent.handleDismiss(true);
      }
      return true;
    }
  }
