/*
 * Runs once the heart animation delay has passed: it closes the parent's dialog, then reports a
 * positive dismissal to the listener if one is set.
 */
package com.mivoro;

class DismissDelayedRunnable implements Runnable {

    final InstallDialog parent;

    DismissDelayedRunnable(InstallDialog parent) {
      this.parent = parent;
    }

    @Override
    public void run() {
      parent.dialog.dismiss();
      if (parent.dismissListener != null)  {
        parent.dismissListener.onDismiss(true);
      }
    }
  }
