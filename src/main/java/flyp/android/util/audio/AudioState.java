/*
 * Named states for playback and recording; the recorder's capture loop runs while RECORDING.
 */
package flyp.android.util.audio;

public enum AudioState {
    PAUSED,
    PLAYING,
    STOPPED,
    RECORDING
}
