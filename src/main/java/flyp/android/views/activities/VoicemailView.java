/*
 * A LinearLayout for recording, playing back and choosing a voicemail greeting, driving a
 * Chronometer and a SeekBar from a small AudioState machine. The constructor casts the Context to
 * ConfirmationListener for the delete and custom-choice prompts. A separate ViewListener, set
 * through setViewListener(), performs the actual recording and playback; it must be set before any
 * record, play or stop, and setupPlayback() can call stop(). Clicks route through onClick() to
 * record(), play() and stop(), each of which updates state, the chronometer and which buttons are
 * clickable. A SeekBarThread advances the seek bar and reads the state back through
 * getAudioState().
 */
package flyp.android.views.activities;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import flyp.android.R;
import flyp.android.util.audio.AudioState;
import flyp.android.util.text.MDNUtil;
import flyp.android.util.text.TextUtil;
import flyp.android.views.components.SeekBarThread;

/**
 * Implementing AudioStateRetriever lets each SeekBarThread created here poll the current state
 * through getAudioState().
 */
public class VoicemailView extends LinearLayout implements View.OnClickListener, SeekBarThread.AudioStateRetriever {

    public interface ViewListener {
        boolean permissions();
        String pressedRecord();
        void pressedStop();
        void pressedPlay();
        void pressedPause();
    }

    public interface ConfirmationListener {
        void pressedDelete();
        void pressedCustom();
    }

    /**
     * Null until record(), stop() or setupPlayback() with the playback UI enabled sets it; play()
     * with a null state skips both progress branches but still switches to PLAYING.
     */
    private AudioState state;
    private Context context;
    private Resources resources;
    private ViewListener viewListener;
    private ConfirmationListener confirmationListener;

    /*
    * Persona
    * */
    private LinearLayout personaLayout;
    private TextView tPersonaName;
    private Button personaBadge;

    /*
    * Chronometer
    * */
    private Chronometer chronometer;
    private int colorRed;
    private int colorBlack;
    private TextView tRec;

    /*
    * Seekbar
    * */
    private SeekBar seekBar;
    private TextView tSeekbarCounter;
    private TextView tSeekbarMax;
    /**
     * Counted in whole seconds: resumeProgress() divides elapsed milliseconds by 1000 before
     * storing it here.
     */
    private int progress;
    /**
     * Chronometer base minus the current elapsed time at the moment of pausing, so it is zero or
     * negative: the negated milliseconds already played.
     */
    private long timeWhenPaused;
    private SeekBarThread threadSeekBar;

    /*
    * Radio Buttons
    * */
    private RadioButton rDefault;
    private RadioButton rCustom;
    public boolean getIsDefaultChecked(){ return rDefault.isChecked(); }

    /*
    * Buttons
    * */
    private ImageButton bRec;
    private ImageButton bStop;
    private ImageButton bPlay;
    private ImageButton bDelete;
    private LinearLayout buttonsLayout;

    /*
     * Other
    * */
    private MDNUtil mdnUtil;

    public VoicemailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        confirmationListener = (ConfirmationListener) context;
        resources = context.getResources();
        colorRed = resources.getColor(R.color.flyp_red_dark);
        colorBlack = resources.getColor(R.color.black);
        mdnUtil = MDNUtil.getInstance();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        personaBadge = (Button) findViewById(R.id.vm_persona_badge);
        chronometer = (Chronometer) findViewById(R.id.vm_chronometer);
        tRec = (TextView) findViewById(R.id.vm_chronometer_rec);
        tPersonaName = (TextView) findViewById(R.id.vm_persona_name);
        tSeekbarCounter = (TextView) findViewById(R.id.vm_seekbar_counter);
        tSeekbarMax = (TextView) findViewById(R.id.vm_seekbar_max);
        seekBar = (SeekBar) findViewById(R.id.vm_seekbar);
        rDefault = (RadioButton) findViewById(R.id.vm_rbutton_default);
        rCustom = (RadioButton) findViewById(R.id.vm_rbutton_custom);
        bRec = (ImageButton) findViewById(R.id.vm_button_record);
        bStop = (ImageButton) findViewById(R.id.vm_button_stop);
        bPlay = (ImageButton) findViewById(R.id.vm_button_play);
        bDelete = (ImageButton) findViewById(R.id.vm_button_delete);
        personaLayout = (LinearLayout) findViewById(R.id.vm_persona_layout);
        buttonsLayout = (LinearLayout) findViewById(R.id.vm_buttons_layout);

        rDefault.setOnClickListener(this);
        rCustom.setOnClickListener(this);
        bRec.setOnClickListener(this);
        bStop.setOnClickListener(this);
        bPlay.setOnClickListener(this);
        bDelete.setOnClickListener(this);

        // Consuming every touch event keeps the user from dragging the seek bar; only code moves
        // it.
        seekBar.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    public void setViewListener(ViewListener viewListener) {
        this.viewListener = viewListener;
    }

    public void setup(String name, String number, int colorId) {
        personaLayout.setBackgroundColor(colorId);
        personaBadge.setTextColor(colorId);
        // AbsSeekBar.getThumb() exists only from API level 16, so older devices keep the default
        // tint.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            seekBar.getProgressDrawable().setColorFilter(
                    new PorterDuffColorFilter(colorId, PorterDuff.Mode.SRC_IN));
            seekBar.getThumb().setColorFilter(
                    new PorterDuffColorFilter(colorId, PorterDuff.Mode.SRC_IN));
        }
        // A null or empty name leaves the name label and badge untouched; the number is then not
        // shown at all.
        if (name != null && name.length() > 0) {
            tPersonaName.setText(mdnUtil.formatInternational(name, number));
            personaBadge.setText(TextUtil.getInitials(name));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vm_rbutton_default:
                disablePlaybackUI();
                break;
            case R.id.vm_rbutton_custom:
                confirmationListener.pressedCustom();
                break;
            case R.id.vm_button_record:
                record();
                break;
            case R.id.vm_button_stop:
                stop(false);
                break;
            case R.id.vm_button_play:
                play();
                break;
            case R.id.vm_button_delete:
                confirmationListener.pressedDelete();
                break;
        }
    }

    public void setupPlayback(boolean hasCustom, String timeDisplay, boolean checkRadioBtn, int progress) {
        // The playback UI is hidden only when there is no custom greeting and the custom radio is
        // not requested; hasCustom false with checkRadioBtn true still shows it, with only Record
        // clickable.
        if (!hasCustom && !checkRadioBtn) {
            disablePlaybackUI();
            rDefault.setChecked(true);
        } else {
            enablePlaybackUI(hasCustom);
            rCustom.setChecked(true);
        }
        chronometer.setTextColor(colorBlack);
        chronometer.setText(timeDisplay);
        // The progress argument becomes the seek bar maximum and the max label, counted in the
        // same seconds as the progress field.
        setSeekbarMax(progress);
    }

    private void record() {
        // If permissions() returns false nothing changes. pressedRecord() returns a non-null
        // message: non-empty text is shown as a toast and recording is not started, while an empty
        // string means recording began.
        if (viewListener.permissions()) {
            String message = viewListener.pressedRecord();
            if (message.length() > 0) {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            } else {
                /* Start recording vm */
                state = AudioState.RECORDING;
                // Resetting sets the chronometer base to now, so the REC timer counts from 0:00.
                resetProgress();
                chronometer.setTextColor(colorRed);
                chronometer.start();
                tRec.setVisibility(VISIBLE);
                enableStop();
                disableRecord();
                disablePlay();
                disableDelete();
                startIncrementingSeekbar();
            }
        }
    }

    public void play() {
        if (state == AudioState.PLAYING) {
            /* Pause vm playback */
            state = AudioState.PAUSED;
            viewListener.pressedPause();
            // With base 10,000 ms and elapsed time 17,500 ms this stores -7,500, which
            // resumeProgress() later adds back to the new elapsed time.
            timeWhenPaused = chronometer.getBase() - SystemClock.elapsedRealtime();
            chronometer.stop();
            enablePlay();
            enableDelete();
        } else {
            // PAUSED resumes from the stored offset and STOPPED rewinds to zero; any other state
            // keeps the current chronometer base and seek bar position.
            if (state == AudioState.PAUSED) {
                /* Continue playing vm */
                resumeProgress();
            } else if (state == AudioState.STOPPED) {
                /* Start playing vm */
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

    public void stop(boolean limitHasBeenReached) {
        if (state == AudioState.RECORDING) {
            /* Stop recording vm */
            chronometer.setTextColor(colorBlack);
            tRec.setVisibility(INVISIBLE);
            Toast.makeText(context, determineToast(limitHasBeenReached), Toast.LENGTH_SHORT).show();
            enableReplay();
        } else {
            // Outside recording, a reached limit means playback ran to the end, so the bar is
            // filled and Replay shown; a manual stop rewinds to zero and shows Play.
            if (limitHasBeenReached) {
                enableReplay();
                seekBar.setProgress(seekBar.getMax());
            } else {
                resetProgress();
                enablePlay();
            }
        }
        // pressedStop() runs in every branch, and the state always ends as STOPPED whatever it was
        // before.
        viewListener.pressedStop();
        chronometer.stop();
        enableDelete();
        state = AudioState.STOPPED;
    }

    private String determineToast(boolean limitHasBeenReached) {
        if (limitHasBeenReached) {
            return getContext().getString(R.string.voicemail_max_limit);
        }
        return getContext().getString(R.string.voicemail_custom_recorded);
    }

    private void enablePlaybackUI(boolean hasCustomGreeting) {
        buttonsLayout.setVisibility(VISIBLE);
        chronometer.setVisibility(VISIBLE);
        tRec.setVisibility(INVISIBLE);
        enableSeekBar();
        // Setting STOPPED here makes the next play() start from zero rather than resume.
        state = AudioState.STOPPED;

        if (hasCustomGreeting) {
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
        bRec.setClickable(true);
        bRec.setImageResource(R.drawable.ic_fiber_manual_record_black_24px);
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
    private void enableReplay() {
        bPlay.setClickable(true);
        bPlay.setImageResource(R.drawable.ic_replay_black_24px);
    }
    private void enablePause() {
        bPlay.setClickable(true);
        bPlay.setImageResource(R.drawable.ic_pause_black_24px);
    }
    private void enableSeekBar() {
        tSeekbarMax.setVisibility(VISIBLE);
        tSeekbarCounter.setVisibility(VISIBLE);
        seekBar.setVisibility(VISIBLE);
    }

    private void disablePlaybackUI() {
        // stop(false) runs first so recording or playback ends before the controls are hidden; it
        // calls pressedStop(), so the ViewListener must already be set.
        stop(false);
        buttonsLayout.setVisibility(INVISIBLE);
        chronometer.setVisibility(INVISIBLE);
        tRec.setVisibility(INVISIBLE);
        disableSeekBar();
    }
    private void disableRecord() {
        bRec.setClickable(false);
        bRec.setImageResource(R.drawable.disabled_ic_fiber_manual_record_black_24px);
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
    private void disableSeekBar() {
        tSeekbarMax.setVisibility(INVISIBLE);
        tSeekbarCounter.setVisibility(INVISIBLE);
        seekBar.setVisibility(INVISIBLE);
    }

    private void startIncrementingSeekbar() {
        // Any running thread is told to stop before a new one is created, so only the newest
        // SeekBarThread is left running after a restart.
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

    private void resetProgress() {
        progress = 0;
        seekBar.setProgress(progress);
        chronometer.setBase(SystemClock.elapsedRealtime());
    }

    private void resumeProgress() {
        long continueFromTime = SystemClock.elapsedRealtime() + timeWhenPaused;
        chronometer.setBase(continueFromTime);
        // The seek bar moves only once a full second has played: an offset of -7,500 ms gives
        // progress 7, while -600 ms leaves the bar where it was.
        if (-timeWhenPaused >= 1000) {
            progress = (int) (-timeWhenPaused / 1000);
            seekBar.setProgress(progress);
        }
    }

    private void setSeekbarMax(int progress) {
        seekBar.setMax(progress);
        // Seconds below ten get a leading zero: 7 shows as "0:07" and 25 as "0:25".
        tSeekbarMax.setText(progress < 10 ? "0:0" + progress : "0:" + progress);
    }

    @Override
    public AudioState getAudioState() {
        return state;
    }
}
