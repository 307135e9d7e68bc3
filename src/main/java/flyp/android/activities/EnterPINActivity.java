/*
 * Shows the screen where the user enters the SMS verification code, and creates the user once a
 * code is submitted. onCreate fills the view with the national form of the stored MDN, starts a
 * countdown that ends five minutes after the stored validation time, and registers a receiver for
 * incoming SMS. A PIN caught by the receiver is put into the view two seconds later, and the
 * receiver is then unregistered. onPinEntered runs CreateUserRoutine, whose userCreated callback
 * cancels the countdown and opens number selection or the main screen. If the countdown expires
 * first, timesUp plays a notification sound and opens the resend screen.
 */
package flyp.android.activities;

import android.content.Intent;
import android.content.IntentFilter;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Handler;

import flyp.android.R;
import flyp.android.receivers.PINReceiver;
import flyp.android.util.audio.AudioPlayer;
import flyp.android.util.feature.CountDownTimer;
import flyp.android.util.text.MDNUtil;
import flyp.android.views.activities.EnterPINView;
import flyp.android.volley.backend.Call;
import flyp.android.volley.routines.startup.CreateUserRoutine;

public class EnterPINActivity extends FlypActivity implements PINReceiver.SMSReceiverListener,
        CountDownTimer.TimerListener, EnterPINView.PINViewListener, CreateUserRoutine.CreateUserListener {
    private static final String TAG = "EnterPINActivity";
    private EnterPINView view;
    /**
     * Created in startTimerCountdown; cancelled by userCreated and again in onDestroy.
     */
    private CountDownTimer timer;
    /**
     * This flag is static. cancelTimerCountdown sets it to true and startTimerCountdown clears it,
     * so timesUp is ignored only after the current countdown has been cancelled.
     */
    private static boolean isCancelled;
    private MDNUtil mdnUtil;
    private PINReceiver smsReceiver;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_pin);

        //toolbar
        initToolbar(getString(R.string.enter_verification_code),
                assetManager.getPersonaColor("1"), false);
        mdnUtil = MDNUtil.getInstance();
        view = (EnterPINView) findViewById(R.id.enterpin_root);
        // The MDN is read from prefs under the key "MDN" and converted to national format using
        // the client's country code.
        view.init(mdnUtil.toNational(client.getNumberCountryCode(), prefs.getString("MDN")), this);
        startTimerCountdown();
        //receiver for sms
        smsReceiver = new PINReceiver(this);
        // Stays registered until unregister() runs, either two seconds after the first SMS PIN
        // arrives or in onDestroy.
        registerReceiver(smsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        Handler openKeyboardHandler = new Handler();
        // Opens the keyboard 300 ms after every resume; onPause closes it again.
        openKeyboardHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.openKeyboard();
            }
        }, 300);
    }

    @Override
    protected void onPause() {
        super.onPause();
        view.closeKeyboard(getWindow());
    }

    /*Timer*/
    private void startTimerCountdown() {
        // The deadline is the validation time plus 300000 ms (five minutes). Example: validated at
        // T and now T+120000, so toTime is 180000 ms; once now reaches T+300000, a zero-length
        // timer is used instead.
        long timeValidated = preferences.getValidationTime();
        long currentTime = System.currentTimeMillis();
        long timerLength = timeValidated + 300000;
        if (timerLength > currentTime) {
            long toTime = (timeValidated + 300000) - currentTime;
            log.d(TAG, "timer set for: " + toTime + " in future");
            timer = new CountDownTimer(0, (toTime), this);
        } else timer = new CountDownTimer(0, 0, this);
        // Cleared before start so that timesUp from this new countdown is acted on.
        isCancelled = false;
        timer.start();
    }

    private void cancelTimerCountdown() {
        timer.cancel();
        isCancelled = true;
    }

    /*SMS Received*/
    public void onPinEntered(final String pin) {
        view.closeKeyboard(getWindow());
        // This activity is passed as both context and listener, so the result returns through
        // userCreated or connectionError.
        new CreateUserRoutine(this, this, backend, personaDAO, contactDAO, greetingDAO,
                prefs, pin, client, mdnUtil).run();
    }

    @Override
    public void userCreated() {
        cancelTimerCountdown();
        // A user with no personas must first choose a number.
        if (personaDAO.getAllPersonas().size() == 0) {
            startActivity(new Intent(this, NumberSelectorActivity.class));
        } else {
            startActivity(new Intent(this, MainActivity.class));
        }
        // Finishing removes the PIN screen, so Back does not return to it.
        finish();
    }

    @Override
    public void SMSReceived(final String pin) {
        log.d(TAG, "pin received: " + pin);
        Handler delaySendRequest = new Handler();
        // The view update and unregistering wait 2000 ms, and the receiver stays registered during
        // that delay.
        delaySendRequest.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.addPinToView(pin);
                unregister();
            }
        }, 2000);
    }

    /*ResendPIN*/
    @Override
    public void timesUp(int timerDidExceedValue) {
        if (!isCancelled) {
            AudioPlayer.getInstance().playAudio(this,
                    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            startActivity(new Intent(EnterPINActivity.this, ResendValidationActivity.class));
            // The user stays on the PIN screen after a server error and can submit again.
            view.resetView();
            finish();
        }
    }

    @Override
    public void connectionError(Call call, String message) {
        alertDialogUtil.showAlert(this, getString(R.string.server_error),
                getString(R.string.error_getting_flyp) + message,
                false);
        view.resetView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is null only if onCreate stopped before startTimerCountdown ran.
        if (timer != null) {
            timer.cancel();
        }
        unregister();
    }

    private void unregister() {
        // unregisterReceiver throws if the receiver is not registered, so any failure is only
        // logged.
        try {
            if (smsReceiver != null) {
                unregisterReceiver(smsReceiver);
                // Clearing the field makes a second call, such as from onDestroy after
                // SMSReceived, do nothing.
                smsReceiver = null;
            }
        } catch (Throwable t) {
            log.e(t);
        }
    }

}
