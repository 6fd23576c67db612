/*
 * Pauses the service's player when a call rings or is answered and resumes it when the phone goes
 * idle, using the service's ongoingCall flag to remember that the pause came from a call.
 */
package video.format.converter.adapter;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

class PhoneCallListener extends PhoneStateListener {

    final MediaPlayerService service;

    PhoneCallListener(MediaPlayerService service) {
        this.service = service;
    }

    @Override
    public void onCallStateChanged(int state, String phoneNumber) {
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                // The flag check means going idle resumes only playback this listener paused, not
                // media the user had paused.
                if (this.service.mediaPlayer != null && this.service.ongoingCall) {
                    this.service.ongoingCall = false;
                    this.service.resumeMedia();
                }
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
            // RINGING falls through to share the OFFHOOK branch; a player that is not playing is
            // left alone and the flag stays false.
            case TelephonyManager.CALL_STATE_RINGING:
                if (this.service.mediaPlayer != null && this.service.mediaPlayer.isPlaying()) {
                    this.service.pauseMedia();
                    this.service.ongoingCall = true;
                }
        }

    }
}
