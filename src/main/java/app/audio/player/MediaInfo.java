/*
 * Describes one media file for display. The full constructor fills the fields, sets resolution to
 * "0x0" when none is given, and then rewrites sizeBytes from a raw byte count into a readable
 * size. formatDuration is a separate helper: duration is stored exactly as passed in and is not
 * run through it here.
 */
package app.audio.player;

import android.net.Uri;

import java.util.concurrent.TimeUnit;

public class MediaInfo {

    public Uri uri;
    public String name;
    public String path;
    public String duration;
    public String sizeBytes;
    public String resolution;

    public MediaInfo() {
        
    }

    public MediaInfo(String name, Uri uri, String path, String duration, String sizeBytes, String resolution) {
        this.name = name;
        this.uri = uri;
        this.path = path;
        this.duration = duration;
        this.sizeBytes = sizeBytes;
        this.resolution = resolution;
        if(this.resolution == null)
            this.resolution = "0x0";
        // Must run only once per value: it replaces the number with text like "1.50MB", and
        // parsing that text again fails and gives "0.00B".
        this.formatSize();
    }
    
    /**
     * Example: 3725042 ms gives 3725 s, 62 min, 1 h and 42 ms left over; after the modulo steps
     * the result is "01:02:05.042". Values under 1 hour drop the hours field, and anything below 1
     * ms gives "00:00.000".
     */
    public String formatDuration(long millis) {
        if (millis < 1) return "00:00.000";
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis);
        long minutes = TimeUnit.SECONDS.toMinutes(seconds);
        long hours = TimeUnit.MINUTES.toHours(minutes);
        long newMilis = millis - TimeUnit.SECONDS.toMillis(seconds);
        seconds = seconds % 60;
        minutes = minutes % 60;
        millis = newMilis % 1000;
        if (hours > 0)
            return String.format("%02d:%02d:%02d.%03d", hours, minutes, seconds, millis);
        else
            return String.format("%02d:%02d.%03d", minutes, seconds, millis);
    }


    public void formatSize() {
        if(sizeBytes == null) sizeBytes = "0B";
        else {
            Double suffixedSize = 0.0;
            String suffix = "B";
            try {
                suffixedSize = Double.parseDouble(sizeBytes);
            } catch (NumberFormatException nfe) {
                suffixedSize = 0.0;
            }
            // The thresholds are strictly greater-than, so exactly 1024 stays "1024.00B", while
            // 1572864 is above 1048576 and becomes "1.50MB". Unparsable text ends as "0.00B", and
            // the decimal separator follows the default locale.
            if(suffixedSize > 1024*1024*1024) {
                suffixedSize /= 1024*1024*1024.0;
                suffix = "GB";
            } else if(suffixedSize > 1024*1024) {
                suffixedSize /= 1024*1024.0;
                suffix = "MB";
            } else if(suffixedSize > 1024) {
                suffixedSize /= 1024.0;
                suffix = "kB";
            }
            this.sizeBytes = String.format("%.2f%s", suffixedSize, suffix);
        }
    }
}
