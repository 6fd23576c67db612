/*
 * Only two states, playing or paused, describe the player's mode.
 */
package app.audio.player;

public enum PlaybackState {
    PLAYING,
    PAUSED
}
