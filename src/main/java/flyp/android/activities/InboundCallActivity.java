/*
 * Full-screen incoming-call screen that can appear over the lock screen. onResume reads the call
 * details from the intent extras, loads the persona and contact, builds the view and quick-reply
 * dialog, and then rings or buzzes with a 30000 timeout timer. Accept dials the contact's bridge
 * number once CALL_PHONE is granted. Decline sends the persona's first greeting with its text
 * cleared, and a quick reply sends the chosen greeting; both go through backend.callAction. A
 * matching HANGUP notification, the timeout, a backend error or any of these actions all end the
 * screen through finishActivity, which also clears the static ringing flag that other code reads.
 */
package flyp.android.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.WindowManager;
import android.widget.Toast;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import flyp.android.R;
import flyp.android.dialogs.QuickReplyDialog;
import flyp.android.logging.Log;
import flyp.android.models.Greetings;
import flyp.android.pojo.contact.Contact;
import flyp.android.pojo.greeting.Greeting;
import flyp.android.pojo.persona.Persona;
import flyp.android.receivers.NotificationReceiver;
import flyp.android.receivers.notifications.AbstractNotification;
import flyp.android.receivers.notifications.NotificationType;
import flyp.android.util.audio.AudioPlayer;
import flyp.android.util.feature.CountDownTimer;
import flyp.android.util.image.AssetManager;
import flyp.android.util.view.WakeLockUtil;
import flyp.android.views.activities.InboundCallView;
import flyp.android.volley.backend.Call;
import flyp.android.volley.backend.StringHandler;

public class InboundCallActivity extends FlypActivity
        implements InboundCallView.InboundCallViewListener, NotificationReceiver.NotificationListener,
        CountDownTimer.TimerListener, StringHandler.StringListener, QuickReplyDialog.QuickReplyListener {

    private static final String TAG = "InboundCallActivity";

    /**
     * Set on each resume and cleared in finishActivity. isPrimaryCallRinging exposes it.
     */
    private static boolean primaryCallIsRinging;

    public static boolean isPrimaryCallRinging() {
        return primaryCallIsRinging;
    }

    private Persona persona;
    private Contact contact;
    private Greetings greetings;
    private AudioPlayer audioPlayer;
    private InboundCallView view;
    private QuickReplyDialog quickReplyDialog;
    /**
     * This field and log shadow the inherited static fields of the same names, and both point to
     * the same singletons.
     */
    private AssetManager assetManager;
    private Log log = Log.getInstance();
    /**
     * Read from the extras to identify the parked call in backend.callAction.
     */
    private String switchIp, parkedCallId;
    private CountDownTimer timer;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log.d(TAG, "onCreate");

        // These flags let the screen show over the keyguard, turn the display on and keep it on
        // while ringing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Registered under TAG so that HANGUP notifications reach onNotificationReceived.
        NotificationReceiver.addListener(TAG, this);
        audioPlayer = AudioPlayer.getInstance();
        assetManager = AssetManager.getInstance();
        greetings = Greetings.getInstance();
        statTracker.onInboundCallReceived(TAG);
    }

    @Override
    protected void onResume() {
        super.onResume();
        log.d(TAG, "onResume");
        // Set before the extras are checked.
        primaryCallIsRinging = true;
        Bundle bundle = getIntent().getExtras();

        if (bundle == null) {
            finish();
            return;
        }

        final String contactId = bundle.getString("CONTACT_ID");
        final String personaId = bundle.getString("PERSONA_ID");
        final String Ringtone = bundle.getString("RINGTONE");
        switchIp = bundle.getString("SWITCH_IP");
        parkedCallId = bundle.getString("PARKED_CALL_ID");
        boolean isBuzzer = bundle.getBoolean("BUZZER");

        // onResume runs again whenever the activity returns to the foreground, for example after
        // the quick-reply dialog or a permission prompt. For the same contact it returns early, so
        // the view is not rebuilt and ringing is not restarted.
        if (contact != null &&
                contactId.equals(contact.getId())) {
            //already handling this call
            return;
        }

        // The persona and contact are looked up by the ids in the extras, and the code below uses
        // both.
        persona = personaDAO.getPersonaforId(personaId);
        this.contact = contactDAO.getContactforId(contactId);

        log.d(TAG, "Inbound call - contact: " + contact.getNumber() + " switchIP: " + switchIp +
                " parkedCallId: " + parkedCallId);


        //initialize dialog for quick reply
        quickReplyDialog = QuickReplyDialog.newInstance(assetManager.getPersonaColor(persona.getColorIndex()), this);

        setContentView(R.layout.activity_inbound_call);

        view = (InboundCallView) findViewById(R.id.inbound_call_root);
        view.init(this, persona.getName(), persona.getNumber(),
                contact.getName(), contact.getNumber());
        view.animate(this);

        // The BUZZER extra selects a single vibration with no ringtone. Both paths start the same
        // timeout timer.
        if (!isBuzzer) {
            startRinging(Ringtone);
        } else {
            startBuzzing();
        }
    }

    @Override
    public void onQuickReplyPressed() {
        log.d(TAG, "onQuickReplyPressed");
        quickReplyDialog.show(getSupportFragmentManager(), "");
    }

    @Override
    public void onDeclinePressed() {
        log.d(TAG, "onDeclinePressed");
        Toast.makeText(this, "SENDING CALL TO VOICE MAIL", Toast.LENGTH_LONG).show();
        // Decline uses the persona's first greeting with its text cleared, so the persona must
        // have at least one greeting.
        Greeting greeting = greetings.getGreetings(persona.getId()).get(0);
        greeting.setText("");
        sendToVoiceMail(greeting, switchIp, parkedCallId);
    }

    private void sendToVoiceMail(Greeting greeting, String switchIp, String parkedCallId) {
        backend.callAction(this, greeting, switchIp, parkedCallId);
        finishActivity();
    }

    @Override
    public void onAcceptPressed() {
        log.d(TAG, "onAcceptPressed");
        Dexter.withActivity(this)
                .withPermission(Manifest.permission.CALL_PHONE)
                .withListener(new PermissionListener() {
                    @SuppressLint("MissingPermission")
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        Toast.makeText(InboundCallActivity.this, "ACCEPTING CALL", Toast.LENGTH_SHORT).show();
                        Intent callIntent = new Intent(Intent.ACTION_CALL);
                        // Dials the contact's bridge number as a tel: URI through the system call
                        // intent.
                        callIntent.setData(Uri.parse("tel:" + contact.getBridgeNumber()));
                        startActivity(callIntent);
                        finishActivity();
                    }

                    // If the permission is denied, the screen keeps ringing until a timeout, a
                    // hangup or another action.
                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {

                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {

                    }
                }).check();

    }

    @Override
    public void onNotificationReceived(AbstractNotification notification) {
        // Only a HANGUP for the contact currently shown ends the screen; all other notifications
        // are ignored.
        if (notification.type == NotificationType.HANGUP) {
            log.d(TAG, "hangup notification received: " + notification);
            if (contact != null &&
                    notification.contactId.equals(contact.getId())) {
                log.d(TAG, "this is for primary call so hanging up");
                finishActivity();
            }
        }
    }

    /**
     * Single exit path. It cancels the timeout, clears the ringing flag and stops the ringtone
     * before finishing, and a stop failure is only logged so finish still runs.
     */
    private void finishActivity() {
        log.d(TAG, "finishActivity");
        if (timer != null) timer.cancel();
        primaryCallIsRinging = false;
        try {
            audioPlayer.stopRingtone();
        } catch (Throwable t) {
            log.e(t);
        }
        finish();
    }

    /*RINGER*/
    private void startRinging(String ringtone) {
        boolean isVolOn = true;
        //Check if current 'silence' mode is on and volume is on
        try {
            // Settings.Global is available from API 17, so on older versions isVolOn stays true. A
            // failed read is logged, and ringing goes ahead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                int iSetting = Settings.Global.getInt(this.getContentResolver(), "zen_mode");
                if (iSetting == 2 || iSetting == 3) {//do not disturb mode
                    isVolOn = false;
                }
            }
        } catch (Throwable t) {
            log.e(t);
        }

        //vibrate
        try {
            // Vibrates once for 300 ms. The ringtone, chosen by name through assetManager, plays
            // only when volume is considered on.
            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(300);
            if (isVolOn) {
                audioPlayer.playRingtone(this, assetManager.getRingtoneId(ringtone));
            }
        } catch (Throwable t) {
            log.e(TAG, "Caught: " + t, t);
        }

        try {
            // When this timer expires, timesUp ends the screen, so an unanswered call does not
            // ring forever.
            timer = new CountDownTimer(1, 30000, this);
            timer.start();
        } catch (Throwable t) {
            log.e(TAG, "caught: " + t);
            // An IllegalStateException is logged only as a message; any other failure is also
            // logged with its stack trace.
            if (!(t instanceof IllegalStateException)) log.e(t);
        }
    }

    private void startBuzzing() {
        try {
            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            // Buzz mode vibrates once for 500 ms and plays no ringtone.
            v.vibrate(500);
        } catch (Throwable t) {
            log.e(TAG, "Caught: " + t, t);
        }
        try {
            timer = new CountDownTimer(1, 30000, this);
            timer.start();
        } catch (Throwable t) {
            log.e(TAG, "caught: " + t);
            if (!(t instanceof IllegalStateException)) log.e(t);
        }
    }

    @Override
    public void onQuickReplySelected(int index) {
        log.d(TAG, "Quick Reply Selected: " + index);

        // The index from the dialog picks the greeting. A null greeting shows an alert and leaves
        // the screen open.
        Greeting greeting = greetings.getGreetings(persona.getId()).get(index);
        Toast.makeText(this, "SENDING TO QUICK REPLY", Toast.LENGTH_LONG).show();

        if (greeting != null) {
            backend.callAction(this, greeting, switchIp, parkedCallId);
            finishActivity();
        } else {
            alertDialogUtil.showAlert(this,
                    getString(R.string.server_error),
                    getString(R.string.unable_to_handle_call),
                    true);
        }

    }

    /*apply wake lock window flags*/
    @Override
    public void onAttachedToWindow() {
        log.d(TAG, "onAttachedToWindow()");
        // Reapplies the wake-lock window flags through WakeLockUtil when the window is attached.
        WakeLockUtil.getInstance(this).setWindowFlags(this.getWindow());
    }

    @Override
    public void timesUp(int timerDidExceedValue) {
        log.d(TAG, "times up");
        finishActivity();
    }

    @Override
    public void onStringResponse(Call call, String response) {
        // A successful response is only logged; the screen already finished after sending the
        // request.
        log.d(TAG, "response: " + response);
    }

    @Override
    public void onErrorResponse(Call call, String message) {
        // Calling finishActivity again only repeats the cancel, the flag clear and finish.
        finishActivity();
    }

    protected void onDestroy() {
        super.onDestroy();
        log.d(TAG, "onDestroy()");
    }

}
