/*
 * A background thread started by runFfprobeArgs that hands the shared progress path to native
 * redirectSTDOUT during an ffprobe run.
 */
package com.mivoro;

class FfprobeOutputThread extends Thread {
    final FFmpeg parent;

    FfprobeOutputThread(FFmpeg parent) {
        super();
        this.parent = parent;
    }

    public void run() {
        FFmpeg.redirectSTDOUT(new String[]{FFmpeg.progressFilePath});
    }
}
