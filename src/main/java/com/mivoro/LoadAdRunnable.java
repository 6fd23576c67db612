/*
 * Runs the parent's fetchConfig, printing and swallowing any Exception so that a failure never
 * propagates out of run.
 */
package com.mivoro;

class LoadAdRunnable implements Runnable {

    final AdController parent;
    LoadAdRunnable(AdController parent) {
      this.parent = parent;
    }

    @Override
    public void run() {
      try {
        parent.fetchConfig();
      } catch (Exception ignore) {
        ignore.printStackTrace();
      }
    }
  }
