/*
 * Process-wide singleton that owns two static MediaPlayers: mp for general and remote audio
 * playback and mp2 for ringtones, so a ringtone can sound beside other audio. Each play method
 * releases the previous player in its slot before making a new one. The three-argument playAudio
 * streams a Uri with user-id and auth-token headers, sets voice-communication attributes, prepares
 * it, and leaves the start to onPrepared; it also sets the music stream to 70% of its maximum. The
 * MediaPlayerControl methods work on whatever mp currently holds, so a MediaController can drive
 * it, and each swallows failures, returning 0 or false.
 */
package flyp.android.util.audio;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.widget.MediaController;

import flyp.android.logging.Log;
import flyp.android.pojo.Client;

import java.util.HashMap;
import java.util.Map;

public class AudioPlayer implements MediaPlayer.OnPreparedListener, MediaController.MediaPlayerControl {

    private static final String TAG = "AudioPlayer";

    private static AudioPlayer instance;
    /**
     * Static, so the players outlive any one caller; mp is replaced by each playAudio call and mp2
     * by each playRingtone call.
     */
    private static MediaPlayer mp, mp2;

    private Client client;
    private Log log;
    private AudioManager m_amAudioManager;

    public static AudioPlayer getInstance() {
        if (instance == null) {
            instance = new AudioPlayer();
        }
        return instance;
    }

    private AudioPlayer() {
        this.client = Client.getInstance();
        this.log = Log.getInstance();
    }

    /**
     * Public methods
     **/

    public AudioManager getAudioManager() {
        // Null until the three-argument playAudio has fetched the audio service.
        return this.m_amAudioManager;
    }

    public void playRingtone(Context ctx, int resId) {
        stopRingtone();
        // MediaPlayer.create returns an already prepared player, or null on failure, in which case
        // nothing plays.
        mp2 = MediaPlayer.create(ctx, resId);
        if (mp2 == null) {
            return;
        }
        mp2.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                mp2.setLooping(false);
                mp2.start();
                log.d(TAG, "playing ringtone");
            }
        });
        mp2.setLooping(false);
        mp2.start();
        log.d(TAG, "playing ringtone");
    }

    public void stopRingtone() {
        try {
            if (mp2 != null) {
                // stop() is skipped for a player that is neither playing nor looping; reset and
                // release always follow, and the static reference is cleared so the next
                // playRingtone starts clean.
                if (mp2.isPlaying() || mp2.isLooping()) {
                    mp2.stop();
                }
                mp2.reset();
                mp2.release();
                mp2 = null;
                this.log.d(TAG, "ringtone stopped");
            }
        } catch (Throwable e) {
            this.log.d(TAG, "caught: " + e);
        }
    }

    public void playAudio(Context ctx, int resId) {
        try {
            if (mp != null) {
                // The old player is released but the reference is overwritten on the next line, so
                // only one mp exists at a time.
                mp.release();
            }
            mp = MediaPlayer.create(ctx, resId);
            if (mp != null) {
                mp.start();
            }
        } catch (Throwable throwable) {
            log.e(TAG, "caught throwable: " + throwable, throwable);
        }
    }

    public void playAudio(Context context, Uri uriId) {
        try {
            if (mp != null) {
                mp.release();
            }
            mp = MediaPlayer.create(context, uriId);
            if (mp != null) {
                mp.start();
            }
        } catch (Throwable throwable) {
            log.e(TAG, "caught: " + throwable, throwable);
        }
    }

    public void playAudio(Context ctx, Uri path, MediaPlayer.OnCompletionListener onFinishedListener) {

        try {
            if (mp != null) {
                mp.release();
            }

            mp = new MediaPlayer();
            mp.setOnPreparedListener(this);
            // The caller's listener learns of the end of playback; onPrepared on this class starts
            // it.
            mp.setOnCompletionListener(onFinishedListener);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mp.setAudioAttributes(new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                        .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                        .build());
            } else {
                mp.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
            }

            Map<String, String> headers = new HashMap<>();
            // These headers go with the data source request, so the server can identify the user
            // fetching the audio.
            headers.put("X-Flyp-User-ID", this.client.getUserId());
            headers.put("X-Flyp-Auth-Token", this.client.getAuthToken());

            mp.setDataSource(ctx, path, headers);
            mp.prepare();
            m_amAudioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
            int maxVolume = m_amAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            if (maxVolume > 0) {
                // Example: a maximum of 15 gives 10.5, truncated to 10; a maximum of 0 is passed
                // through unchanged.
                maxVolume = (int) (((double) maxVolume) * 0.70);
            }
            // Flag 0 changes the volume without showing the system volume UI.
            m_amAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
            // Sets full per-player gain on both channels, so loudness depends on the stream volume
            // set above.
            mp.setVolume(1.0f, 1.0f);
        } catch (Throwable throwable) {
            log.e(TAG, "caught: " + throwable, throwable);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        log.d(TAG, "onPrepared");
        try {
            mp.start();
        } catch (Throwable throwable) {
            this.log.e(TAG, "caught: " + throwable, throwable);
        }
    }

    public void stopPlaying() {
        try {
            if (mp != null) {
                // mp is released but not set to null, so later control calls reach the catch
                // blocks below and log instead of acting.
                mp.stop();
                mp.release();
            }
        } catch (Throwable throwable) {
            log.e(TAG, "caught: " + throwable, throwable);
        }
    }

    /**
     * Inherited methods
     **/

    @Override
    public void start() {
        try {
            mp.start();
        } catch (Throwable t) {
            log.e(TAG, "caught: " + t, t);
        }
    }

    @Override
    public void pause() {
        try {
            mp.pause();
        } catch (Throwable t) {
            log.e(TAG, "caught: " + t, t);
        }
    }

    @Override
    public int getDuration() {
        // Returns 0 when mp is null or not in a state that can report a duration.
        int duration = 0;
        try {
            duration = mp.getDuration();
        } catch (Throwable t) {
            log.d(TAG, "caught: " + t, t);
        }
        return duration;
    }

    @Override
    public int getCurrentPosition() {
        int position = 0;
        try {
            position = mp.getCurrentPosition();
        } catch (Throwable t) {
            log.d(TAG, "caught: " + t, t);
        }
        return position;
    }

    @Override
    public void seekTo(int pos) {
        try {
            mp.seekTo(pos);
        } catch (Throwable t) {
            log.e(TAG, "caught: " + t, t);
        }
    }

    @Override
    public boolean isPlaying() {
        boolean playing = false;
        try {
            playing = mp.isPlaying();
        } catch (Throwable t) {
            log.d(TAG, "caught: " + t, t);
        }
        return playing;
    }

    @Override
    public int getBufferPercentage() {
        // No buffering progress is reported, and canPause and both seek checks always return true.
        return 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        // 0 is returned instead of mp's real audio session id.
        return 0;
    }
}
