/*
 * Sends a click on the dialog's dismiss button to handleDismiss(false), which closes the dialog
 * immediately and skips the heart animation.
 */
package com.mivoro;

import android.view.View;

class DismissClickListener implements View.OnClickListener {

    final InstallDialog parent;

    DismissClickListener(InstallDialog parent) {
      this.parent = parent;
    }

    @Override
    public void onClick(View v) {
      parent.handleDismiss(false);
    }
  }
