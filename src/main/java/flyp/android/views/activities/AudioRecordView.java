/*
 * Drives the record, stop, play and delete controls of an audio recorder, keeping an AudioState
 * that decides what a press of play or stop does. Each step first tells the ViewListener, which
 * does the audio work, then updates the chronometer, the button icons and clickability, and the
 * seek bar. A SeekBarThread, given this view as its state source, moves the seek bar while it
 * runs. init has to supply the listener before any button is pressed, and setupPlayback puts the
 * controls into a STOPPED state with or without a recording to play.
 */
package flyp.android.views.activities;

import android.content.Context;
import android.content.res.Resources;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import flyp.android.R;
import flyp.android.util.audio.AudioState;
import flyp.android.views.components.SeekBarThread;

public class AudioRecordView extends RelativeLayout implements View.OnClickListener, SeekBarThread.AudioStateRetriever {

    private static final String TAG = "AudioRecordView";

    private ViewListener viewListener;

    private ImageButton bRecord, bStop, bPlay, bDelete;
    private Chronometer chronometer;
    private TextView chronometerRecText;
    private SeekBar seekBar;
    private TextView seekBarCounter, seekBarMax;
    private LinearLayout buttonsLayout;

    /**
     * Stays null until record or setupPlayback sets it; a play from null goes straight to PLAYING
     * without touching the chronometer base.
     */
    private AudioState state;

    /**
     * Chronometer base minus the current time at pause, in milliseconds, so it is negative by the
     * time already elapsed.
     */
    private long timeWhenPaused = 0;
    /**
     * Seek bar position in seconds.
     */
    private int progress;
    private Context context;

    private int colorRed, colorBlack;
    private SeekBarThread threadSeekBar;

    public interface ViewListener {
        String pressedRecord();
        void pressedPlay();
        void pressedPause();
        void pressedStop();
        void pressedDelete();
        boolean permissions();
    }

    public AudioRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        Resources res = context.getResources();
        colorRed = res.getColor(R.color.flyp_red_dark);
        colorBlack = res.getColor(R.color.black);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        chronometer = findViewById(R.id.ar_chronometer);
        chronometerRecText = findViewById(R.id.ar_chronometer_rec);

        seekBar = findViewById(R.id.ar_seekbar);
        seekBarCounter = findViewById(R.id.ar_seekbar_counter);
        seekBarMax = findViewById(R.id.ar_seekbar_max);

        buttonsLayout = findViewById(R.id.ar_buttons_layout);

        bRecord = findViewById(R.id.ar_button_record);
        bStop = findViewById(R.id.ar_button_stop);
        bPlay = findViewById(R.id.ar_button_play);
        bDelete = findViewById(R.id.ar_button_delete);

        bRecord.setOnClickListener(this);
        bStop.setOnClickListener(this);
        bPlay.setOnClickListener(this);
        bDelete.setOnClickListener(this);

        // Consuming every touch keeps the user from dragging the bar; it only moves from code and
        // the SeekBarThread.
        this.seekBar.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    public void init(ViewListener listener) {
        this.viewListener = listener;
    }

    @Override
    public void onClick(View v) {

        switch(v.getId()) {

            case R.id.ar_button_record: {
                record();
                break;
            }

            case R.id.ar_button_stop: {
                stop(false);
                break;
            }

            case R.id.ar_button_play: {
                play();
                break;
            }

            case R.id.ar_button_delete: {
                viewListener.pressedDelete();
                break;
            }
        }
    }

    /**
     * The time string is shown on the chronometer as given, and duration becomes the seek bar
     * maximum and its end label.
     */
    public void setupPlayback(boolean enablePlay, String time, int duration) {
        enablePlaybackUI(enablePlay);
        chronometer.setTextColor(colorBlack);
        chronometer.setText(time);
        setSeekbarMax(duration);
    }

    private void record() {

        // Nothing happens when permissions returns false.
        if (viewListener.permissions()) {

            String error = viewListener.pressedRecord();

            // pressedRecord returns an empty string on success; any other text is shown as a long
            // toast and the state is left unchanged.
            if (error.length() > 0) {
                Toast.makeText(context, error, Toast.LENGTH_LONG).show();
            } else {

                // resetProgress sets the chronometer base to now so it counts from 0:00, and stop
                // becomes the only clickable button.
                state = AudioState.RECORDING;
                resetProgress();
                chronometer.setTextColor(colorRed);
                chronometer.start();
                chronometerRecText.setVisibility(VISIBLE);
                enableStop();
                disableRecord();
                disablePlay();
                disableDelete();
                startIncrementingSeekbar();
            }
        }
    }

    public void play() {

        // Play toggles: while PLAYING it pauses, otherwise it starts or resumes.
        if (state == AudioState.PLAYING) {
            state = AudioState.PAUSED;
            viewListener.pressedPause();
            // Example: five seconds after a base of now, base minus now is -5000, which
            // resumeProgress adds back to restore the 0:05 count.
            timeWhenPaused = (chronometer.getBase() - SystemClock.elapsedRealtime());
            chronometer.stop();
            enablePlay();
            enableDelete();
        } else {

            // PAUSED continues from the stored offset, STOPPED restarts from zero.
            if (state == AudioState.PAUSED) {
                resumeProgress();
            } else if (state == AudioState.STOPPED) {
                resetProgress();
            }

            state = AudioState.PLAYING;
            viewListener.pressedPlay();
            chronometer.start();
            enablePause();
            disableDelete();
            startIncrementingSeekbar();
        }
    }

    /**
     * maxReached is true when the limit was hit; it picks the toast text after recording and,
     * during playback, leaves the bar full with a replay icon instead of resetting it.
     */
    public void stop(boolean maxReached) {

        if (state == AudioState.RECORDING) {
            chronometer.setTextColor(colorBlack);
            chronometerRecText.setVisibility(INVISIBLE);
            String msg = determineToast(maxReached);
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            enableReplay();
        } else {

            if (maxReached) {
                enableReplay();
                seekBar.setProgress(seekBar.getMax());
            } else {
                resetProgress();
                enablePlay();
            }
        }

        // These steps run in every case, so the listener always hears about the stop and the view
        // always ends STOPPED with delete enabled.
        viewListener.pressedStop();
        // The seek bar thread is not stopped here; the only link to it is getAudioState, which now
        // returns STOPPED.
        chronometer.stop();

        enableDelete();

        state = AudioState.STOPPED;
    }

    private String determineToast(boolean maxReached) {

        String msg;

        if(maxReached) {
            msg = getContext().getString(R.string.voicemail_max_limit);
        } else {
            msg = getContext().getString(R.string.audio_recorded);
        }

        return msg;
    }

    /**
     * enablePlay true means a recording exists: play, delete and stop are enabled and record is
     * not; otherwise record is the only enabled button.
     */
    private void enablePlaybackUI(boolean enablePlay) {
        buttonsLayout.setVisibility(VISIBLE);
        chronometer.setVisibility(VISIBLE);
        chronometerRecText.setVisibility(INVISIBLE);
        enableSeekBar();
        state = AudioState.STOPPED;

        if (enablePlay) {
            enablePlay();
            enableDelete();
            enableStop();
            disableRecord();
        } else {
            disablePlay();
            disableDelete();
            disableStop();
            enableRecord();
        }
    }

    private void enableRecord() {
        bRecord.setClickable(true);
        bRecord.setImageResource(R.drawable.ic_fiber_manual_record_black_24px);
    }

    private void enableStop() {
        bStop.setClickable(true);
        bStop.setImageResource(R.drawable.ic_stop_black_24px);
    }

    private void enablePlay() {
        bPlay.setClickable(true);
        bPlay.setImageResource(R.drawable.ic_play_arrow_black_24px);
    }

    private void enableDelete() {
        bDelete.setClickable(true);
        bDelete.setImageResource(R.drawable.ic_delete_black_24px);
    }

    /**
     * bPlay carries three icons, play, pause and replay, but every click on it goes to play, which
     * chooses by state.
     */
    private void enableReplay() {
        bPlay.setClickable(true);
        bPlay.setImageResource(R.drawable.ic_replay_black_24px);
    }

    private void enablePause() {
        bPlay.setClickable(true);
        bPlay.setImageResource(R.drawable.ic_pause_black_24px);
    }

    private void enableSeekBar() {
        seekBarMax.setVisibility(VISIBLE);
        seekBarCounter.setVisibility(VISIBLE);
        seekBar.setVisibility(VISIBLE);
    }

    private void disableRecord() {
        bRecord.setClickable(false);
        bRecord.setImageResource(R.drawable.disabled_ic_fiber_manual_record_black_24px);
    }

    private void disableStop() {
        bStop.setClickable(false);
        bStop.setImageResource(R.drawable.disabled_ic_stop_black_24px);
    }

    private void disablePlay() {
        bPlay.setClickable(false);
        bPlay.setImageResource(R.drawable.disabled_ic_play_arrow_black_24px);
    }

    private void disableDelete() {
        bDelete.setClickable(false);
        bDelete.setImageResource(R.drawable.disabled_ic_delete_black_24px);
    }

    /**
     * Any running thread is stopped first so that two threads never move the bar at once.
     */
    private void startIncrementingSeekbar() {
        stopIncrementingSeekbar();
        threadSeekBar = null;
        threadSeekBar = new SeekBarThread(seekBar, this);
        threadSeekBar.start();
    }

    private void stopIncrementingSeekbar() {
        if (threadSeekBar != null) {
            threadSeekBar.stopThread();
        }
    }

    /**
     * Puts both the bar and the chronometer back to zero.
     */
    private void resetProgress() {
        progress = 0;
        seekBar.setProgress(progress);
        chronometer.setBase(SystemClock.elapsedRealtime());
    }

    /**
     * Adds the negative offset to now, so the chronometer base lies back by the time already
     * played and counting continues from there.
     */
    private void resumeProgress() {

        long resumeTime = (SystemClock.elapsedRealtime() + timeWhenPaused);
        chronometer.setBase(resumeTime);
        if (timeWhenPaused >= 1000) {
            progress = (int) (timeWhenPaused / 1000);
            seekBar.setProgress(progress);
        }
    }

    /**
     * The label assumes a single minute: max 7 gives "0:07", max 42 gives "0:42".
     */
    private void setSeekbarMax(int max) {
        seekBar.setMax(max);
        seekBarMax.setText(max < 10 ? "0:0" + max : "0:" + max);
    }

    /**
     * This is how the SeekBarThread reads the current state; it returns null before record or
     * setupPlayback has run.
     */
    @Override
    public AudioState getAudioState() {
        return state;
    }
}
