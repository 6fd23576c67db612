/*
 * Sends a click on the install button to handleDismiss(true), which plays the heart animation and
 * closes the dialog after a delay.
 */
package com.mivoro;

import android.view.View;

class InstallClickListener implements View.OnClickListener {

    final InstallDialog parent;

    InstallClickListener(InstallDialog parent) {
      this.parent = parent;
    }

    @Override
    public void onClick(View v) {
      parent.handleDismiss(true);
    }
  }
