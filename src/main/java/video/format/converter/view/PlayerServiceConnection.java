/*
 * Binds AudioPlayerActivity to MediaPlayerService. On connect it casts the binder to PlayerBinder,
 * stores the service on the activity, sets serviceBound and shows a short toast; on disconnect it
 * only clears serviceBound.
 */
package video.format.converter.view;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.Toast;

import video.format.converter.adapter.MediaPlayerService;

class PlayerServiceConnection implements ServiceConnection {
    final AudioPlayerActivity activity;

    PlayerServiceConnection(AudioPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        MediaPlayerService.PlayerBinder binder = (MediaPlayerService.PlayerBinder) iBinder;
        //get service
        activity.service = binder.getService();
        this.activity.serviceBound = true;
        Toast.makeText(this.activity, "Audio Service Bound", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        // The service reference is left as it was, so only serviceBound tells whether it is still
        // live.
        this.activity.serviceBound = false;
    }
}
