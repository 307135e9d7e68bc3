/*
 * Runs the verification step, where a four-character code is typed in or filled in from an
 * incoming SMS caught by PINReceiver, then sent through CreateUserRoutine. A countdown ending five
 * minutes after the stored validation time sends the user to ResendValidationActivity if no code
 * has been accepted by then. On success, userCreated cancels the countdown and picks the next
 * screen from the build flavor and the stored personas. The SMS receiver is registered in onCreate
 * and unregistered either when a PIN arrives or in onDestroy.
 */
package flyp.android.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AlertDialog;

import flyp.android.R;
import flyp.android.config.Build;
import flyp.android.pojo.persona.Persona;
import flyp.android.receivers.PINReceiver;
import flyp.android.util.CreatePersonaRedirector;
import flyp.android.util.audio.AudioPlayer;
import flyp.android.util.feature.CountDownTimer;
import flyp.android.util.file.FileManager;
import flyp.android.util.file.FileUtil;
import flyp.android.util.text.MDNUtil;
import flyp.android.views.activities.ValidateView;
import flyp.android.volley.backend.Call;
import flyp.android.volley.routines.DownloadAssetsRoutine;
import flyp.android.volley.routines.startup.CreateUserRoutine;

import java.util.List;

public class ValidateActivity extends FlypActivity implements
        ValidateView.ValidateViewListener,
        CountDownTimer.TimerListener,
        CreateUserRoutine.CreateUserListener,
        PINReceiver.SMSReceiverListener,
        CreatePersonaRedirector.RedirectorListener {

    private static final String TAG = "ValidateActivity";
    /**
     * Static, so it is shared by every instance of this screen; startTimerCountdown clears it,
     * cancelTimerCountdown sets it, and timesUp checks it.
     */
    private static boolean isCancelled;

    private ValidateView view;
    private CountDownTimer timer;
    private AlertDialog dialog;

    private PINReceiver smsReceiver;



    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_validate);

        initToolbar(getString(R.string.enter_verification_code), assetManager.getPersonaColor("1"), false);

        view = findViewById(R.id.validate_root);
        view.init();

        startTimerCountdown();
        smsReceiver = new PINReceiver(this);
        // The receiver stays registered until unregister() runs, either after an auto-filled PIN
        // or in onDestroy.
        registerReceiver(smsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
    }

    @Override
    protected void onResume() {

        super.onResume();
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                view.openKeyboard();
            }
        }, 300);
    }

    @Override
    protected void onPause() {

        super.onPause();
        // The dialog field is only set by connectionError; it is dismissed here so an error alert
        // does not stay attached to the window while the screen is in the background.
        if(dialog != null) dialog.dismiss();
        view.closeKeyboard(getWindow());
    }

    private void startTimerCountdown() {

        // The deadline is the stored validation time plus 300000 ms. For example, with a start of
        // 10,000 and a current time of 100,000, the end is 310,000, so the timer is set for
        // 210,000 ms; if the deadline has already passed, diff stays 0.
        long startTime = preferences.getValidationTime();
        long currentTime = System.currentTimeMillis();
        long onTime = 300000;
        long endTime = startTime + onTime;
        long diff = 0;

        if(endTime > currentTime) {

            diff = endTime - currentTime;
            log.d(TAG, "timer set for: " + diff + " in future");
        }

        isCancelled = false;
        timer = new CountDownTimer(0, diff, this);
        timer.start();
    }

    private void cancelTimerCountdown() {

        // Setting the flag as well as cancelling the timer means a timesUp call that still comes
        // through returns without redirecting.
        timer.cancel();
        isCancelled = true;
    }

    @Override
    public void submit(String pin) {

        // Only the length is checked here; a wrong code of the right length is left to
        // CreateUserRoutine to reject.
        if(pin.length() != 4) {

            alertDialogUtil.showAlert(this, getString(R.string.server_error), getString(R.string.please_enter_a_valid_code), false);
            statTracker.onVerificationCodeInputError(TAG);
            return;
        }

        view.closeKeyboard(getWindow());
        // The OK button stays disabled until connectionError re-enables it, so a pending request
        // can't be submitted twice.
        view.disableOkButton();
        new CreateUserRoutine(this, this, backend, personaDAO, contactDAO, greetingDAO, prefs, pin, client, MDNUtil.getInstance()).run();
    }

    @Override
    public void userCreated() {

        // The countdown is stopped first so that an expiry cannot send the user to the resend
        // screen after the account exists.
        cancelTimerCountdown();

        if(Build.isFlex()) {

            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }

        List<Persona> personas = personaDAO.getAllPersonas();

        // With no personas, Solo builds hand off to CreatePersonaRedirector, which reports back
        // through onCreatePersonaRedirect; other builds go to number selection.
        if(personas.size() == 0) {

            if (Build.isSolo()) {

                String sysId = prefs.getString("sys_id", null);
                boolean numberSelection = false;
                // If no sys_id is stored, numberSelection stays false and a null sysId is passed
                // to the redirector.
                if (sysId != null) numberSelection = planDAO.getPlanforId(sysId).getNumberSelection();
                new CreatePersonaRedirector(this, client, "", numberSelection, sysId, backend, greetingDAO, planDAO, personaDAO, alertDialogUtil, prefs, this).redirect();

            } else {

                startActivity(new Intent(this, NumberSelectorActivity.class));
                finish();
            }

        } else {
            // The asset download is started and the main screen is opened right away, without
            // waiting for the download.
            new DownloadAssetsRoutine(backend, personas, planDAO, FileUtil.getInstance(), FileManager.getInstance()).run();
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    @Override
    public void timesUp(int tick) {

        if(isCancelled) return;

        // On expiry the device plays the default notification sound, opens the resend screen and
        // closes this one.
        AudioPlayer.getInstance().playAudio(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        startActivity(new Intent(this, ResendValidationActivity.class));
        view.resetView();
        finish();
    }

    @Override
    public void connectionError(Call call, String status) {

        // The server status is appended to the message, and the dialog is kept in a field so that
        // onPause can dismiss it.
        dialog = alertDialogUtil.showAlert(this, getString(R.string.server_error), getString(R.string.error_getting_flyp) + status, false);
        view.enableOkButton();
        view.resetView();
    }

    @Override
    public void SMSReceived(final String pin) {

        log.d(TAG, "pin received: " + pin);
        statTracker.onVerificationCodeInput(TAG, "autoFill");
        Handler handler = new Handler();

        // Don't set pin and submit immediately.  Wait for user experience to land.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // After 2 seconds the PIN is shown and the receiver is dropped so later SMS are
                // ignored; after 4 seconds the same PIN is submitted through the normal submit
                // path.
                view.setPin(pin);
                unregister();
            }
        }, 2000L);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                submit(pin);
            }
        }, 4000L);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // This only stops the timer and leaves isCancelled as it is.
        timer.cancel();
        unregister();
    }

    private void unregister() {

        // Nulling the field and catching everything lets this run twice, once after auto-fill and
        // again in onDestroy, without failing.
        try {
            if(smsReceiver != null) {

                unregisterReceiver(smsReceiver);
                smsReceiver = null;
            }
        } catch (Throwable ignore) { }
    }

    @Override
    public void onCreatePersonaRedirect(Intent intent) {
        startActivity(intent);
        finish();
    }
}
