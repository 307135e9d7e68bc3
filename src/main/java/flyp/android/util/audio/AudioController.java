/*
 * Records microphone audio to a WAV file and plays it back, reporting results through
 * AudioListener. Recording runs on a background thread inside AudioRecorder, while a
 * CountDownTimer ends it after 30250 ms unless stop() ends it first; both paths finish in
 * stopRecording, which converts the raw capture to WAV and picks the listener callback. Playback
 * state is the mediaPlayer plus position: play() builds a new player when position is 0 and
 * otherwise resumes from the offset that pause() saved. setup() is called to learn whether a
 * recording already exists and to fill the mm:ss text that getHms() returns.
 */
package flyp.android.util.audio;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.os.Build;

import flyp.android.R;
import flyp.android.logging.Log;
import flyp.android.util.feature.CountDownTimer;

import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.TimeUnit;

public class AudioController implements CountDownTimer.TimerListener, MediaPlayer.OnCompletionListener {



    private static final String TAG = "AudioController";
    private static final int RECORDER_MAX_RECORD_LENGTH = 30250; //in ms. max record length of 30 sec.

    private AudioRecorder audioRecorder;
    private MediaPlayer mediaPlayer;
    /**
     * Duration of the existing recording as "mm:ss", set by setup(); "00:00" when there is none or
     * it cannot be read.
     */
    private String hms;
    /**
     * Playback offset in ms saved by pause(); 0 means the next play() rebuilds the player and
     * starts from the beginning.
     */
    private int position;
    /**
     * Counts recordings so timesUp can tell the current timer from timers started by earlier
     * recordings.
     */
    private int recordId;

    private Context ctx;
    private Log log;
    private AudioListener listener;

    public AudioController(Context ctx, String uniqueId, AudioListener listener) {
        this.ctx = ctx;
        this.listener = listener;
        this.audioRecorder = new AudioRecorder(ctx, uniqueId);
        this.log = Log.getInstance();
        this.recordId = 0;
    }

    public boolean setup() {
        boolean copyWavFile = true;

        // Only an existing file is opened; otherwise, and on any failure below, the method falls
        // through to "00:00" and false.
        if (this.audioRecorder.fileExists(AudioRecorder.getFilePath(), this.audioRecorder.getFileName())) {
            try {
                FileInputStream fis = this.ctx.openFileInput(this.audioRecorder.getFileName());
                this.mediaPlayer = new MediaPlayer();
                this.mediaPlayer.setDataSource(fis.getFD());
                this.mediaPlayer.prepare();
                int duration = this.mediaPlayer.getDuration();

                // Example: duration 75500 ms gives 1 minute % 60 = 1 and 75 seconds % 60 = 15, so
                // hms becomes "01:15"; hours are dropped.
                hms = String.format("%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(duration) % TimeUnit.HOURS.toMinutes(1),
                        TimeUnit.MILLISECONDS.toSeconds(duration) % TimeUnit.MINUTES.toSeconds(1));
                return copyWavFile;
            }
            catch (Throwable throwable) {
                this.log.e(TAG, "caught: " + throwable, throwable);
            }
        }
        copyWavFile = false;
        hms = "00:00";
        return copyWavFile;
    }

    public String record() {
        String error;
        error = "";
        this.audioRecorder.createAudioRecord();
        // An AudioRecord that failed to initialise (for example with no microphone access) is
        // reported as a localized error string; an empty string means recording started.
        if (this.audioRecorder.getRecorderState() != AudioRecord.STATE_INITIALIZED) {
            return this.ctx.getString(R.string.voicemail_could_not_record);
        } else {

            new Thread(new Runnable() {
                public void run() {
                    audioRecorder.writeAudioDataToFile();
                }
            }, TAG).start();

            this.recordId++;
            // Example: record (id 1), stop after 10 s, record again (id 2); timer 1 still fires at
            // 30.25 s, but timesUp ignores it because recordId is now 2.
            new CountDownTimer(this.recordId, RECORDER_MAX_RECORD_LENGTH, this).start();
            return error;
        }
    }

    public void stop() {
        if (this.audioRecorder.isRecording()) {
            // Stopping a recording ends in recordingComplete; otherwise playback is stopped and
            // position cleared, so the next play() starts over.
            stopRecording(false);
        } else {
            if (this.mediaPlayer != null) {
                this.mediaPlayer.stop();
            }
            this.position = 0;
        }
    }

    public void play() {
        try {
            File file = new File(AudioRecorder.getFilePath() + this.audioRecorder.getFileName());
            if (file.exists()) {
                // A fresh player is needed when there is no saved pause offset or no player yet;
                // readyMediaPlayer releases any previous one first.
                if (this.position <= 0 || this.mediaPlayer == null) {
                    readyMediaPlayer();
                    FileInputStream fis = this.ctx.openFileInput(this.audioRecorder.getFileName());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        this.mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                                .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                                .build());
                    } else {
                        this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
                    }
                    this.mediaPlayer.setDataSource(fis.getFD());
                    this.mediaPlayer.prepare();
                    // prepare() is synchronous, so start() can follow at once.
                    this.mediaPlayer.start();
                    return;
                }
                this.mediaPlayer.seekTo(this.position);
                this.mediaPlayer.start();
                // The offset is used once; a later play() without another pause() rebuilds the
                // player from the start.
                this.position = 0;
            }
        } catch (Throwable throwable) {
            this.log.e(TAG, "caught: " + throwable, throwable);
        }
    }

    public void pause() {
        if (this.mediaPlayer != null && this.mediaPlayer.isPlaying()) {
            this.mediaPlayer.pause();
            this.position = this.mediaPlayer.getCurrentPosition();
        }
    }

    public void delete() {
        this.audioRecorder.deleteFile(AudioRecorder.getFilePath(), this.audioRecorder.getFileName());
        clearMediaPlayer();
    }

    @Override
    public void timesUp(int timerId) {
        // Both checks are needed: the recording may already have been stopped by hand, or this
        // timer may belong to an earlier recording.
        if (this.audioRecorder.isRecording() && this.recordId == timerId) {
            stopRecording(true);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        this.position = 0;
        listener.playbackFinished();
    }

    public String getHms() {
        return this.hms;
    }

    public File getFile() {
        return new File(AudioRecorder.getFilePath(), this.audioRecorder.getFileName());
    }

    public int getDuration() {
        if (this.mediaPlayer != null) {
            int dur = this.mediaPlayer.getDuration();
            // Returns whole seconds with a minimum of 1: 800 ms gives 1, 2500 ms gives 2 by
            // integer division; 30 is returned when no player exists.
            if (dur <= 1000) {
                return 1;
            }
            return dur / 1000;
        } else {
            return 30;
        }
    }

    /**
     * Private methods
     **/

    private void stopRecording(boolean timesUp) {
        // Setting the state to STOPPED ends the capture loop in the writer thread; copyWavFile
        // then wraps the raw file in a WAV header.
        audioRecorder.stopRecording();
        boolean success = audioRecorder.copyWavFile();
        // A time-out reports recordingLimitHit without the copy result; a manual stop passes the
        // copy result to recordingComplete.
        if (timesUp) {
            listener.recordingLimitHit();
        } else {
            listener.recordingComplete(success);
        }
    }

    private void readyMediaPlayer() {
        clearMediaPlayer();
        this.mediaPlayer = new MediaPlayer();
        // The completion listener resets position and tells the listener, so only players built
        // here report playbackFinished.
        this.mediaPlayer.setOnCompletionListener(this);
    }

    private void clearMediaPlayer() {
        if (this.mediaPlayer != null) {
            this.mediaPlayer.release();
        }
        this.mediaPlayer = null;
    }

    public interface AudioListener {

        public void playbackFinished();

        public void recordingComplete(boolean success);

        public void recordingLimitHit();
    }

}
