/*
 * Value object for one track: title, artist, file path and duration, all kept as strings and never
 * changed after construction because there are no setters. Gson writes these fields when
 * AudioStorage saves a list.
 */
package app.audio.player;

import java.io.Serializable;

public class AudioItem implements Serializable {

    private String path;
    private String duration;
    private String title;
    private String artist;

    public AudioItem(String title, String artist, String path, String duration) {
        this.title = title;
        this.artist = artist;
        this.path = path;
        this.duration = duration;
    }

    public String getPath()         { return this.path; }
    public String getDuration()     { return this.duration; }
    public String getTitle()        { return this.title; }
    public String getArtist()       { return this.artist; }
}
