/*
 * Records one audio clip and returns its file path to the activity that started it.
 * AudioRecordView and AudioRecordFooter forward button presses here, and each press is delegated
 * to an AudioController bound to a single wav file. Controller callbacks for limit hit, recording
 * complete and playback finished reach the views through runOnUiThread, whatever thread they are
 * called on. Leaving by back or home asks whether to send once something has been recorded. The
 * tag of the GenericDialogFragment (delete or send) decides what positivePressed does. Sending
 * stops the controller, puts the absolute path under FILEPATH in an OK result, and finishes.
 */
package flyp.android.activities;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import flyp.android.FlypApp;
import flyp.android.R;
import flyp.android.dialogs.GenericDialogFragment;
import flyp.android.util.ContextUtilsKt;
import flyp.android.util.audio.AudioController;
import flyp.android.views.activities.AudioRecordFooter;
import flyp.android.views.activities.AudioRecordView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class AudioRecordActivity extends FlypActivity implements AudioRecordView.ViewListener, GenericDialogFragment.GenericDialogListener, AudioController.AudioListener, AudioRecordFooter.FooterListener {

    private static final String TAG = AudioRecordActivity.class.getSimpleName();
    private static final String TAG_DELETE = "delete";
    private static final String TAG_SEND = "send";
    /**
     * Every session uses this one file name, which is why onCreate deletes it before anything is
     * recorded.
     */
    private static final String MMS_WAV_FILENAME = "tempAudio.wav";

    /**
     * Key of the result extra that carries the recorded file's absolute path.
     */
    protected static final String FILEPATH = "filepath";

    /**
     * Set on the first record press and cleared by any positive dialog answer; decides whether
     * leaving shows the send prompt or just finishes.
     */
    private boolean audioRecorded;
    private AudioController audioController;
    private AudioRecordView audioRecordView;
    private AudioRecordFooter audioRecordFooter;

    /**
     * Flips to true only through perListener; until then, every call to permissions() asks for
     * RECORD_AUDIO again.
     */
    private boolean permissions;

    private GenericDialogFragment confirmationDialog;

    /**
     * The same callback is given to checkPermissions and handlePermissionResult, so a grant
     * reported by either path sets the flag.
     */
    private Function0<Unit> perListener = new Function0<Unit>() {
        @Override
        public Unit invoke() {
            permissions = true;
            return Unit.INSTANCE;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_record);

        audioRecordView = findViewById(R.id.ar_root);
        audioRecordFooter = findViewById(R.id.ar_footer_root);
        audioRecordView.init(this);
        audioRecordFooter.init(this);

        audioController = new AudioController(this, MMS_WAV_FILENAME, this);
        // Removes a file left by an earlier session, and the footer stays hidden until recording
        // starts.
        audioController.delete();
        audioRecordFooter.setVisibility(View.GONE);

        String colorIndex = null;
        // If reading the selected persona fails for any reason, colorIndex stays null and is
        // passed to getPersonaColor unchanged.
        try {
            colorIndex = FlypApp.getSelectedPersona().getColorIndex();
        }catch (Throwable t){}
        int color = assetManager.getPersonaColor(colorIndex);
        initToolbar(getString(R.string.audio_recorder_title), color,true);
    }

    @Override
    public void onResume(){
        super.onResume();
        // Playback controls are rebuilt from the controller each time the screen returns to the
        // foreground.
        if (audioController != null){
            resetView();
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ContextUtilsKt.handlePermissionResult(this, permissions, grantResults, perListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            confirm();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void pressedPlay() {
        audioController.play();
    }

    @Override
    public void pressedStop() {
        audioController.stop();
    }

    @Override
    public String pressedRecord() {
        // The recorded flag and the footer are set before recording starts; the view receives the
        // string that record returns.
        audioRecorded = true;
        audioRecordFooter.setVisibility(View.VISIBLE);

        return audioController.record();
    }

    @Override
    public void pressedPause() {
        audioController.pause();
    }

    @Override
    public void pressedDelete() {
        confirmationDialog = GenericDialogFragment.newInstance(
                getString(R.string.delete_audio_title), getString(R.string.delete_audio_text),
                getString(R.string.voicemail_ok), getString(R.string.voicemail_cancel), AudioRecordActivity.this
        );
        confirmationDialog.show(getSupportFragmentManager(), TAG_DELETE);
    }

    @Override
    public void positivePressed(boolean positive) {
        if (positive){
            audioRecorded = false;
            // The tag given to show() identifies which prompt answered: TAG_DELETE from
            // pressedDelete or TAG_SEND from confirm.
            String tag = confirmationDialog.getTag();
            if (tag.equals(TAG_DELETE)){
                // Deleting the file, hiding the footer and resetting the view return the screen to
                // its empty state.
                audioController.delete();
                audioRecordFooter.setVisibility(View.GONE);
                // reset view with new audio file
                resetView();
            }else if (tag.equals(TAG_SEND)){
                pressedSend();
            }

        }else {
            // Declining the send prompt leaves without setting a result, which discards the clip;
            // declining the delete prompt changes nothing.
            if (confirmationDialog.getTag().equals(TAG_SEND)){
                finish();
            }
        }
    }

    @Override
    public void recordingLimitHit() {
        stopPlayback(true);
    }

    @Override
    public void recordingComplete(final boolean complete) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A failed save shows an alert, but the view is reset in either case.
                if (!complete){
                    alertDialogUtil.showAlert(AudioRecordActivity.this, getString(R.string.recording_error),
                            getString(R.string.unable_to_save_recording), false);
                }
                resetView();
            }
        });
    }

    @Override
    public void playbackFinished() {
        stopPlayback(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirm();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void resetView(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The playback controls are fed the result of setup() together with the
                // controller's time text and duration.
                audioRecordView.setupPlayback(audioController.setup(), audioController.getHms(), audioController.getDuration());
            }
        });
    }

    private void stopPlayback(final boolean seek){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                audioRecordView.stop(seek);
            }
        });
    }

    private void setReturnData(){
        Intent returnIntent = new Intent();
        // RESULT_OK is set only here, so the caller gets a path only after a send.
        returnIntent.putExtra(FILEPATH, audioController.getFile().getAbsolutePath());
        setResult(RESULT_OK, returnIntent);
    }

    private void confirm(){
        // With nothing recorded, the activity finishes at once and sets no result.
        if (audioRecorded){
            confirmationDialog = GenericDialogFragment.newInstance(
                    getString(R.string.send_audio_title), getString(R.string.send_audio_text),
                    getString(R.string.ok), getString(R.string.cancel), AudioRecordActivity.this
            );
            confirmationDialog.show(getSupportFragmentManager(), TAG_SEND);
        }else{
            finish();
        }
    }

    @Override
    public void pressedCancel() {
        audioController.stop();
        finish();
    }

    @Override
    public void pressedSend() {
        audioController.stop();
        setReturnData();
        finish();
    }

    @Override
    public boolean permissions() {
        if (!permissions) {
            // The method returns the flag as it stands after the check, and recording controls use
            // that value to decide whether to proceed.
            ContextUtilsKt.checkPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 121, perListener);
        }
        return permissions;
    }

}
