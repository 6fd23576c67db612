/*
 * A background thread that passes the current static progress path to the native redirectSTDOUT;
 * runFfmpegArgs starts it just before the ffmpeg call.
 */
package com.mivoro;

class FfmpegOutputThread extends Thread {
    final FFmpeg parent;

    FfmpegOutputThread(FFmpeg parent) {
        super();
        this.parent = parent;
    }

    public void run() {
        FFmpeg.redirectSTDOUT(new String[]{FFmpeg.progressFilePath});
    }
}
