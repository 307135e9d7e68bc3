/*
 * Lets the user record, play back, save or delete a custom voicemail greeting for the persona
 * whose ID arrives in the PERSONA_ID extra. VoicemailView button callbacks drive an
 * AudioController that works on a local file named after the greeting ID, and the controller's
 * callbacks are wrapped in runOnUiThread before they touch the view. Save, back and delete go
 * through GenericDialogFragment confirmations, and each dialog's fragment tag decides in
 * positivePressed what follows. Uploads and deletions run as routines that report a code, where 1
 * means success. The newGreetingRecorded flag marks a recording that has not been saved and
 * decides whether leaving asks first.
 */
package flyp.android.activities;

import android.Manifest;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import flyp.android.R;
import flyp.android.dialogs.GenericDialogFragment;
import flyp.android.models.Greetings;
import flyp.android.network.NetworkManager;
import flyp.android.pojo.greeting.Greeting;
import flyp.android.pojo.persona.Persona;
import flyp.android.util.ContextUtilsKt;
import flyp.android.util.audio.AudioController;
import flyp.android.views.activities.VoicemailView;
import flyp.android.volley.backend.Call;
import flyp.android.volley.backend.VolleyBackend;
import flyp.android.volley.routines.greeting.DeleteGreetingRoutine;
import flyp.android.volley.routines.greeting.UploadGreetingRoutine;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class VoicemailActivity extends FlypActivity implements
        VoicemailView.ConfirmationListener,
        GenericDialogFragment.GenericDialogListener,
        DeleteGreetingRoutine.DeleteGreetingListener,
        UploadGreetingRoutine.UploadGreetingListener,
        AudioController.AudioListener,
        VoicemailView.ViewListener {

    private static final String TAG = "VoicemailActivity";

    /**
     * Appended to the greeting ID to name the local recording, both when the controller is created
     * and when the file is renamed after an upload.
     */
    private static final String FILE_EXT_WAV = ".wav";

    private VoicemailView view;
    private AudioController audioController;
    private Greetings greetings;
    private Greeting greeting;
    private GenericDialogFragment confirmationDialog;

    /**
     * Set by every press of record and cleared only by a successful server delete; a successful
     * upload finishes the screen instead.
     */
    private boolean newGreetingRecorded;
    /**
     * Set only by perListener once the audio permission is reported granted; permissions() returns
     * it.
     */
    private boolean permissions;

    /**
     * These tags are the fragment tags the dialogs are shown with, and positivePressed reads them
     * back to tell the dialogs apart.
     */
    private static final String TAG_DELETE = "Delete";
    private static final String TAG_SAVE = "Save";
    private static final String TAG_DEFAULT = "Default";



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voicemail);
        init();
    }

    @Override
    public void onResume(){

        super.onResume();
        // The view is refreshed on every return to the foreground, with customPressed false.
        view.setupPlayback(audioController.setup(), audioController.getHms(), false, audioController.getDuration());
    }

    private void init() {

        String personaId = "";
        Bundle extras = getIntent().getExtras();

        if(extras != null) {
            personaId = extras.getString("PERSONA_ID");
        }

        // A missing or empty persona ID closes the screen before the controller, view or toolbar
        // are set up.
        if(personaId == null || personaId.length() <= 0) {
            finish();
            return;
        }

        greetings = Greetings.getInstance();
        Persona persona = personaDAO.getPersonaforId(personaId);
        // Index 0 is the greeting this screen edits, and its ID names the local file.
        greeting = greetings.getGreeting(personaId, 0);
        audioController = new AudioController(this, greeting.getId() + FILE_EXT_WAV, this);
        audioController.delete();
        int navigationColor = assetManager.getPersonaColor(persona.getColorIndex());

        initToolbar(getString(R.string.title_activity_wave), navigationColor, true);
        view = findViewById(R.id.vm_root);
        view.setup(persona.getName(), persona.getCountryCode(), navigationColor);
        view.setViewListener(this);
    }

    @RequiresApi(api = 23)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // perListener is passed along so the permissions flag can be set when the result reports a
        // grant.
        ContextUtilsKt.handlePermissionResult(this, permissions, grantResults, perListener);
    }

    /**
     * This single listener is shared by the permission request in permissions() and by the result
     * handler.
     */
    private Function0<Unit> perListener = new Function0<Unit>() {

        @Override
        public Unit invoke() {

            permissions = true;
            return Unit.INSTANCE;
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.vm_actions, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Any menu action first stops the view's playback or recording.
        view.stop(false);
        int id = item.getItemId();

        if (id == R.id.save) {
            if(!NetworkManager.haveLiveConnection(ctx)) {

                alertDialogUtil.showAlert(this, getString(R.string.no_data_connection), getString(R.string.device_does_not_have_data_connection), false);
                return true;
            }

            // A fresh recording is uploaded straight away with no confirmation; otherwise, with
            // default checked and setup() true, the user is asked to confirm the default, and in
            // every other case the screen just closes.
            if(newGreetingRecorded) {

                upload();
                return true;
            }

            if(view.getIsDefaultChecked() && audioController.setup()) {

                confirmationDialog = GenericDialogFragment.newInstance(getString(R.string.use_default_greeting_title), getString(R.string.use_default_greeting_text), getString(R.string.yes), getString(R.string.cancel), this);
                confirmationDialog.show(getSupportFragmentManager(), TAG_DEFAULT);
                return true;
            }

            finish();
            return true;

        } else if (id == android.R.id.home) {

            confirm();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Connection errors from the routines are ignored here; failures reach the user through the
     * result codes instead.
     */
    @Override
    public void connectionError(Call call, String message) { }

    @Override
    public void recordingLimitHit() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.stop(true);
            }
        });
    }

    @Override
    public void recordingComplete(final boolean completedSuccessfully) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The view is reset whether or not the recording succeeded, with an alert added
                // only when it failed.
                if(!completedSuccessfully) {

                    alertDialogUtil.showAlert(VoicemailActivity.this, getString(R.string.recording_error), getString(R.string.unable_to_save_recording), false);
                }

                resetView(false);
            }
        });
    }

    @Override
    public void playbackFinished() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.stop(true);
            }
        });
    }

    @Override
    public void pressedCustom() {

        resetView(true);
    }

    @Override
    public void positivePressed(boolean yes) {

        if(yes) { // Pressed positive button listener.

            // confirmationDialog is replaced each time a dialog is shown, so the tag always
            // belongs to the most recent one.
            switch (confirmationDialog.getTag()) {

                case TAG_DELETE:

                    // The server delete reports back through onGreetingDeleted.
                    new DeleteGreetingRoutine(this, this, backend, greetingDAO, greetings, greeting.getPersonaId()).run();
                    break;

                case TAG_SAVE:

                    statTracker.onSaveGreeting(TAG);
                    upload();
                    break;

                case TAG_DEFAULT:

                    // Confirming the default greeting discards the local file and closes the
                    // screen, with no server call.
                    deleteGreetingAndFinish();
                    break;
            }

        } else { // Pressed the negative button listener

             // Only the Save dialog acts on its negative button, where Discard deletes the
             // recording and leaves; cancelling Delete or Default changes nothing.
             if(confirmationDialog.getTag().equals(TAG_SAVE)) {
                 deleteGreetingAndFinish();
             }
        }
    }

    private void deleteGreetingAndFinish() {
        audioController.delete();
        finish();
    }

    @Override
    public void onGreetingDeleted(int code) {

        // A code of 1 clears the unsaved flag, removes the local file and refreshes the view; any
        // other code only shows an alert and keeps the current state.
        if(code == 1){

            newGreetingRecorded = false;
            audioController.delete();
            resetView(false);
            Toast.makeText(this, R.string.custom_voicemail_greeting_deleted, Toast.LENGTH_SHORT).show();

        } else {

            alertDialogUtil.showAlert(this, getString(R.string.server_error), getString(R.string.unable_to_delete_greeting), false);
        }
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

        statTracker.onRecordGreeting(TAG);
        // The flag is set before recording starts, so even a recording that later fails counts as
        // unsaved; the controller's return value goes back to the view.
        newGreetingRecorded = true;
        return audioController.record();
    }

    @Override
    public void pressedPause() {
        audioController.pause();
    }

    @Override
    public void pressedDelete() {

        confirmationDialog = GenericDialogFragment.newInstance(getString(R.string.title_delete_voicemail), getString(R.string.pressing_ok_deletes_voicemail_greeting), getString(R.string.voicemail_ok), getString(R.string.voicemail_cancel), this);
        confirmationDialog.show(getSupportFragmentManager(), TAG_DELETE);
    }

    private void resetView(final boolean customPressed) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.setupPlayback(audioController.setup(), audioController.getHms(), customPressed, audioController.getDuration());
            }
        });
    }

    private void upload() {

        File voicemail = audioController.getFile();

        // These fields are changed on the in-memory greeting object before it is passed to the
        // upload routine.
        greeting.setType("user");
        greeting.setPath("");
        greeting.setText(null);

        new UploadGreetingRoutine(this, VolleyBackend.getInstance(), greeting.getPersonaId(), greetingDAO, greeting, greetings, voicemail).run();
    }

    @Override
    public void onGreetingUploaded(int code) {

        if(code == 1) {

            // After a successful upload, the greeting is fetched again from Greetings and the
            // local file is renamed to its ID, so the file name follows whatever ID the stored
            // greeting now has.
            greeting = greetings.getGreeting(greeting.getPersonaId(), 0);
            rename();
            finish();

        } else {

            alertDialogUtil.showAlert(this, getString(R.string.server_error), getString(R.string.unable_to_upload_greeting), false);
        }
    }

    private void rename() {

        File file = audioController.getFile();
        if(file.exists()) {
            // The new path is built in the app's files directory as the greeting ID plus .wav.
            file.renameTo(new File(getFilesDir() + "/" + greeting.getId() + FILE_EXT_WAV));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key is consumed and routed through confirm, so an unsaved recording is never
        // dropped without asking.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            confirm();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void confirm() {

        if(newGreetingRecorded) {
            // The Save button uploads through the TAG_SAVE case, and Discard deletes the file and
            // closes the screen.
            confirmationDialog = GenericDialogFragment.newInstance(getString(R.string.save_voicemail_greeting), getString(R.string.recently_recorded_voicemail_not_saved), getString(R.string.voicemail_save), getString(R.string.voicemail_discard), this);
            confirmationDialog.show(getSupportFragmentManager(), TAG_SAVE);

        } else {
            finish();
        }
    }

    @Override
    public boolean permissions() {

        // Audio recording permission is requested with code 121 only while the flag is false; the
        // value returned is the flag as it stands right after the check, so a grant reported later
        // through onRequestPermissionsResult only shows on a later call.
        if(!permissions) {
            ContextUtilsKt.checkPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 121, perListener);
        }

        return permissions;
    }
}
