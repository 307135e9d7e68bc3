/*
 * Shows the message feed for one contact and sends texts, images and audio to it, reloading the
 * feed as changes arrive. onCreate reads the CONTACT_ID extra and finds the contact, locally or
 * through the repository. postLoad then sets up persona, view and toolbar, and starts a two-stage
 * load: LoadContactCommsTask fills the adapter from local storage (onCommsLoaded), then
 * LoadContactFeedRoutine adds network results (onContactFeedLoaded). Images go camera or gallery,
 * then OptimizeImageTask, then a confirm dialog, then SendMMSRoutine; recordings skip the dialog.
 * Every yes/no dialog leads to positivePressed, which acts on the commAction stored just before
 * the dialog was shown. The static isVisible and contact fields let notification code ask which
 * conversation is on screen.
 */
package flyp.android.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import flyp.android.R;
import flyp.android.adapters.ContactFeedAdapter;
import flyp.android.adapters.holders.AudioHolder;
import flyp.android.config.Build;
import flyp.android.dialogs.GenericDialogFragment;
import flyp.android.dialogs.GenericImageDialogFragment;
import flyp.android.enums.CommAction;
import flyp.android.enums.CommState;
import flyp.android.enums.CommType;
import flyp.android.enums.Operation;
import flyp.android.logging.Log;
import flyp.android.network.NetworkManager;
import flyp.android.pojo.comm.Communication;
import flyp.android.pojo.contact.Contact;
import flyp.android.pojo.mms.Audio;
import flyp.android.pojo.mms.Image;
import flyp.android.pojo.mms.Mms;
import flyp.android.pojo.persona.Persona;
import flyp.android.receivers.NotificationReceiver;
import flyp.android.receivers.notifications.AbstractNotification;
import flyp.android.receivers.notifications.NotificationType;
import flyp.android.repository.ContactRepository;
import flyp.android.storage.CommGlobalDAO;
import flyp.android.storage.MmsCacheDAO;
import flyp.android.tasks.EncodeURITask;
import flyp.android.tasks.comm.LoadContactCommsTask;
import flyp.android.tasks.mms.OptimizeImageTask;
import flyp.android.tasks.mms.PruneMmsCacheTask;
import flyp.android.util.audio.AudioPlayer;
import flyp.android.util.audio.AudioState;
import flyp.android.util.feature.DialerUtil;
import flyp.android.util.feature.KeyboardUtil;
import flyp.android.util.file.FileManager;
import flyp.android.util.mms.DisplayMetrics;
import flyp.android.util.mms.MimeUtil;
import flyp.android.util.mms.MmsUtil;
import flyp.android.util.mms.PhotoUtil;
import flyp.android.util.text.DateTimeUtil;
import flyp.android.util.text.MDNUtil;
import flyp.android.util.text.TextUtil;
import flyp.android.views.activities.ContactFeedView;
import flyp.android.volley.backend.Call;
import flyp.android.volley.backend.VolleyBackend;
import flyp.android.volley.routines.comm.DeleteConversationRoutine;
import flyp.android.volley.routines.comm.LoadContactFeedRoutine;
import flyp.android.volley.routines.comm.TextMessageRoutine;
import flyp.android.volley.routines.contact.CreateUpdateContactRoutine;
import flyp.android.volley.routines.mms.GetMMSRoutine;
import flyp.android.volley.routines.mms.SendMMSRoutine;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import may.will.emojitextview.EmojiHandler;

/**
 * ContactFeedActivity
 *
 * This class controls addition of the conversations into the feed, sending
 * of all messages, and deletion of conversations.
 *
 */

public class ContactFeedActivity extends FlypActivity implements
        ContactFeedView.ContactFeedViewListener, LoadContactFeedRoutine.LoadContactFeedRoutineListener,
        TextMessageRoutine.TextMessageRoutineListener, NotificationReceiver.NotificationListener,
        GenericDialogFragment.GenericDialogListener, DeleteConversationRoutine.DeleteConversationListener,
        MediaPlayer.OnCompletionListener, EncodeURITask.EncodeURIListener, OptimizeImageTask.OptimizeImageListener,
        SendMMSRoutine.SendMMSListener, GetMMSRoutine.RetrieveMMSListener, LoadContactCommsTask.LoadCommsListener,
        ContactFeedView.PopupMenuListener, PruneMmsCacheTask.DeleteAllMmsListener,
        GenericImageDialogFragment.GenericImageDialogListener, CreateUpdateContactRoutine.CreateContactListener {
    /**
     * Used as the log tag, as the key this activity registers under with NotificationReceiver, and
     * as the fragment tag for the plan-disabled dialogs.
     */
    private static final String TAG = "ContactFeedActivity";
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult; they
     * only have to differ from each other.
     */
    private static final int REQUEST_CODE_CAMERA = 10;
    private static final int REQUEST_CODE_MICROPHONE = 20;
    private static final int REQUEST_CODE_ATTACH_IMAGE = 40;

    /**
     * Created only after onCreate finds a CONTACT_ID; it fetches and saves a contact that local
     * storage does not yet hold.
     */
    private ContactRepository contactRepository;
    /**
     * isVisible variable is set from onResume and onPause. This is used for
     * handling when a new message is received. If this activity is visible or
     * not.
     */
    private static boolean isVisible;

    /**
     * contact is set when ContactFeed is created to the contact whose
     * conversation we are currently viewing, for handling when a new message
     * is received.
     */
    private static flyp.android.pojo.contact.Contact contact;
    /**
     * Root view of the layout; all feed rendering, refresh indicator and audio playback state go
     * through it.
     */
    private ContactFeedView view;
    /**
     * Owner of the shown contact, looked up in postLoad; its id, number, country code, plan and
     * color feed every routine started here, so it is null until postLoad has run.
     */
    private Persona persona;

    private Log log;
    /**
     * Passed to LoadContactCommsTask on every reload of the feed.
     */
    private MmsCacheDAO cacheDAO;

    /**
     * One field reused for the delete prompt and both retry prompts; what a yes does is decided by
     * commAction, not by the dialog.
     */
    private GenericDialogFragment choiceDialog;
    private GenericImageDialogFragment confirmSendImageDialog;
    /**
     * Opened when an image result arrives and closed by closeProgress on optimize failure, on
     * cancel of the send dialog, or once the MMS is created.
     */
    private ProgressDialog progressDialog;
    /**
     * Set right before a dialog is shown and read in positivePressed; a dialog shown later
     * overwrites the action of an earlier one.
     */
    private CommAction commAction;
    /**
     * The last created routines are kept so that a retry prompt can call retry on them; each retry
     * call in positivePressed is wrapped in a try-catch.
     */
    private GetMMSRoutine getMMSRoutine;
    private SendMMSRoutine sendMMSRoutine;

    /**
     * Holds the image being captured or picked, from the moment its temporary files are generated
     * until it is sent or the send dialog is cancelled; the camera result path depends on this
     * field having been set before the camera started.
     */
    private Image image;
    private FileManager fileManager;
    private DialerUtil dialerUtil;
    private AudioPlayer audioPlayer;
    private MmsUtil mmsUtil;
    private TextMessageRoutine textRoutine;
    /**
     * Raised in callPressed and read once by onRestart, which then clears it, so only the first
     * restart after dialing skips the reload.
     */
    private boolean placedOutboundCall = false;

    /**
     * Kept from onCreateOptionsMenu so refreshMenu can retitle the block item after a block or
     * unblock completes.
     */
    private Menu menu;

    /**
     * This function is reached to check if the contact activity for this
     * contact is currently in view. Should only return contactId if there is a
     * contact selected.
     *
     * @return flyp.android.pojo.contact.Contact.ID variable of current contact
     */

    public static String ifVisibleGetContactId() {
        // Both checks read static state, so the answer reflects whichever instance last ran
        // onResume/onPause and last assigned contact.
        if (isVisible) {
            if (contact != null) {
                return contact.getId();
            }
        }
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_feed);
        // Fills the shared DisplayMetrics instance in place with the default display's metrics.
        getWindowManager().getDefaultDisplay().getMetrics(DisplayMetrics.getInstance());
        audioPlayer = AudioPlayer.getInstance();
        dialerUtil = new DialerUtil(this);
        mmsUtil = new MmsUtil();

        fileManager = FileManager.getInstance();
        cacheDAO = new MmsCacheDAO(fileManager);

        log = Log.getInstance();
        view = findViewById(R.id.cf_root);
        // The view reports popup menu choices back to this activity.
        view.setPopupMenuListener(this);

        Bundle extras = getIntent().getExtras();
        // Without extras or a CONTACT_ID the method returns here: the layout is shown but nothing
        // is loaded and no notification listener is registered.
        if (extras == null) {
            return;
        }

        String contactId = extras.getString("CONTACT_ID", null);
        if (contactId == null)
            return;
        // Clears any pending notification as the conversation opens.
        NotificationReceiver.cancelNotification();
        contactRepository = new ContactRepository(contactDAO, personaDAO, (CommGlobalDAO) commGlobalDAO);
        // Local lookup comes first. If it finds nothing, the repository fetches and saves the
        // contact, and postLoad runs in the subscribe callback, so all setup in postLoad waits for
        // the contact.
        contact = contactDAO.getContactforId(contactId);
        if (contact == null) {
            contactRepository.getContactAndSave(contactId)
                    .subscribe(contact1 -> {
                        // The static field is assigned before postLoad runs, because postLoad
                        // reads contact directly.
                        contact = contact1;
                        postLoad(contactId);
                    });
        } else {
            postLoad(contactId);
        }
    }

    private void postLoad(String contactId) {
        // Requires contact to be set; the persona comes from the contact's persona id and its
        // color index picks the toolbar and view color.
        persona = personaDAO.getPersonaforId(contact.getPersonaId());
        int personaColor = assetManager.getPersonaColor(persona.getColorIndex());
        // Registered under TAG, so onNotificationReceived starts getting notifications from here
        // on.
        NotificationReceiver.addListener(TAG, this);
        // Showing the refresh indicator is queued on the view instead of being done directly here;
        // onContactFeedLoaded turns it off once network results arrive.
        view.post(new Runnable() {
            @Override
            public void run() {
                view.setRefreshing(true);
            }
        });
        view.init(personaColor, this);

        initToolbar(TextUtil.formatContactTitle(contact, persona.getCountryCode(), MDNUtil.getInstance()), personaColor,
                true);

        // Starts the local-then-network load that ends in onCommsLoaded and onContactFeedLoaded.
        loadContactComms(contactId);

        KeyboardUtil.closeKeyboard(getWindow());

        statTracker.onConversationView(TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Read by ifVisibleGetContactId, so notification handling treats the conversation as not
        // on screen while paused.
        isVisible = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isVisible = true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        log.d(TAG, "restarting");
        // skip reloading when returning from an outbound call
        if (!placedOutboundCall) {
            loadContactComms(contact.getId());
        }
        placedOutboundCall = false;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        this.menu = menu;
        MenuInflater inflater = getMenuInflater();
        // A contact that is unknown, or neither visible nor part of a group, gets the add-contact
        // menu; for example a hidden contact with a group id still gets the regular message menu.
        if (contact == null || (!contact.isVisible() && contact.getGroupId() == null))
            inflater.inflate(R.menu.message_add_contact_actions, menu);
        else
            inflater.inflate(R.menu.message_activity_actions, menu);
        // refreshMenu reads this.menu, which is why the menu is stored before the call.
        refreshMenu();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        int optionId = item.getItemId();
        // The connection check comes before the switch, so every item except home and clear
        // cache only shows the offline alert while there is no data connection.
        if (optionId != android.R.id.home && optionId != R.id.clear_cache
                && !NetworkManager.haveNetworkConnection(this)) {
            alertDialogUtil.showAlert(this, getString(R.string.no_data_connection),
                    getString(R.string.device_does_not_have_data_connection), false);
            return true;
        }
        switch (optionId) {
            case R.id.add_to_contact:
                /*
                 * ADD TO CONTACT ACTION
                 *
                 * Start Activity where user can add the number that is
                 * currently in the conversation feed to a contact.
                 */
                log.d(TAG, "add to contact selected");
                // Each contact action returns without acting if no contact was loaded.
                if (contact == null)
                    return true;
                intent = new Intent(this, AddToContactActivity.class);
                intent.putExtra("NEW_NUMBER", contact.getNumber());
                intent.putExtra("PERSONA_ID", persona.getId());
                startActivity(intent);
                // Finishing here removes the feed from the back stack; the started activity
                // replaces it.
                finish();
                return true;
            case R.id.save_contact:
				/*
				 * SAVE CONTACT ACTION
				 *
				 * Start Activity where user can save with a new name to this
				 * persona.
				 */
                if (contact == null)
                    return true;
                log.d(TAG, "save contact selected with invisible contact: " + contact.getId());
                intent = new Intent(this, ContactDetailsActivity.class);
                intent.putExtra("PERSONA_ID", persona.getId());
                intent.putExtra("CONTACT_ID", contact.getId());
                intent.putExtra("GROUP_ID", contact.getGroupId());
                intent.putExtra("OPERATION", String.valueOf(Operation.WRITE));
                startActivity(intent);
                finish();
                return true;
            case R.id.view_contact:
				/*
				 * VIEW CONTACT ACTION
				 *
				 * Start Contact Details Activity for contact saved in this
				 * persona.
				 */
                if (contact == null)
                    return true;
                intent = new Intent(this, ContactDetailsActivity.class);
                intent.putExtra("PERSONA_ID", persona.getId());
                intent.putExtra("CONTACT_ID", contact.getId());
                intent.putExtra("GROUP_ID", contact.getGroupId());
                intent.putExtra("OPERATION", String.valueOf(Operation.READ));
                startActivity(intent);
                finish();
                return true;
            case R.id.block_contact:
                if (contact == null)
                    return true;
                List<flyp.android.pojo.contact.Contact> contacts = new ArrayList<>();
                // The flag is toggled locally before the server call; onContactCreatedUpdated
                // reports the new state and onCreateUpdateContactError flips the contact's flag
                // back.
                contact.setBlocked(!contact.isBlocked());
                if (contact.getGroupId() != null) {
                    // contact is a group
                    contacts = contactDAO.getContactsForGid(contact.getGroupId());
                    for (flyp.android.pojo.contact.Contact c : contacts) {
                        c.setBlocked(contact.isBlocked());
                    }
                } else{
                    contacts.add(contact);
                }
                new CreateUpdateContactRoutine(VolleyBackend.getInstance(), contacts, contactDAO,
                        persona.getId(), persona.getNumber(), persona.getCountryCode(), this).run();
                return true;
            case R.id.delete_thread:
                log.d(TAG, "delete thread selected");

                choiceDialog = GenericDialogFragment.newInstance(
                        getString(R.string.delete_conversation),
                        getString(R.string.are_you_sure_you_want_to_delete_all_messages),
                        getString(R.string.yes), getString(R.string.cancel),this);
                // Set before the dialog shows; a yes then reaches the DELETE branch of
                // positivePressed.
                commAction = CommAction.DELETE;
                choiceDialog.show(getSupportFragmentManager(), "");

                return true;
            case R.id.clear_cache:
                // The current time is handed to the prune task, and its outcome arrives in
                // onMmsCacheDeleted.
                new PruneMmsCacheTask(FileManager.getInstance(), System.currentTimeMillis(), this)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                return true;
            case android.R.id.home:
                handleBackButton();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void callPressed() {
        log.d(TAG, "Call Pressed");
        // Only Solo builds check the plan's voice flag and show a disabled-call dialog; other
        // builds dial straight away.
        if (Build.isSolo()) {
            if (!planDAO.getPlanforId(persona.getPlanId()).isVoiceEnabled()) {
                GenericDialogFragment.newInstance(getString(R.string.disabled_call_title), getString(R.string.disabled_call_text),
                        getString(R.string.ok), null, null).show(getSupportFragmentManager(), TAG);
                return;
            }
        }

        // now proceed to dial if plan enabled
        placedOutboundCall = true;
        // placedOutboundCall is raised before dialing, so the restart when the user comes back
        // from the call skips reloading the feed.
        dialerUtil.dial(contact.getNumber(), contact.getBridgeNumber(), contact.getPhoneType(), persona, getSupportFragmentManager(),
                "conversation");
    }

    @Override
    public void sendPressed() {
        log.d(TAG, "Send Pressed");

        if (Build.isSolo()) {
            if (!planDAO.getPlanforId(persona.getPlanId()).isSmsEnabled()) {
                GenericDialogFragment.newInstance(getString(R.string.disabled_sms_title), getString(R.string.disabled_sms_text),
                        getString(R.string.ok), null, null).show(getSupportFragmentManager(), TAG);
                return;
            }
        }

        String unsent = view.getMessageText();
        log.d(TAG, "message: " + unsent);
        // Null or empty input is ignored without any message.
        if (validateText(unsent)) {
            // The routine is built once and reused: later sends only swap its content and keep the
            // ids and numbers from the first send. For example, sending "hi" then "ok" builds the
            // routine with the encoded "hi", then calls setContent with the encoded "ok" and runs
            // the same routine again.
            if (textRoutine == null)
                textRoutine = new TextMessageRoutine(backend, persona.getId(), contact.getId(), contact.getNumber(),
                        persona.getNumber(), EmojiHandler.encodeJava(unsent), personaDAO, commContactDAO, contactDAO, this);
            else
                textRoutine.setContent(EmojiHandler.encodeJava(unsent));

            statTracker.onTextSend(TAG);

            // The input is cleared before the routine runs; the outcome arrives in onTextSent.
            view.clearTextMessage();
            textRoutine.run();
        }
    }

    @Override
    public void viewMms(Mms mms) {
        // The extras identify the MMS by thread, comm record and part count; any failure starting
        // the viewer is logged and shown as a short toast.
        try {
            Intent i = new Intent(this, MmsViewerActivity.class);
            i.putExtra("MMS_THREAD_ID", mms.getThreadId());
            i.putExtra("MMS_COMMRECORD_ID", mms.getCommRecordId());
            i.putExtra("MMS_NUM_PART", mms.getNumPart());
            i.putExtra("COLOR_INDEX", persona.getColorIndex());
            i.putExtra("CONTACT_ID", contact.getId());
            startActivity(i);
        } catch (Throwable e) {
            log.e(e);
            Toast.makeText(this, "Cannot view file", Toast.LENGTH_SHORT).show();
        }
    }

    // audio vmail pressed
    @Override
    public void audioPressed(AudioHolder audioHolder, Communication comm) {
        log.d(TAG, "Audio pressed");

        // track
        statTracker.onVoicemailPlay(TAG);

        // audio pressed
        if (determinePlayOrStopAudio(audioHolder)) {
            // audio mms plays its first part
            List<Mms> mmsList;
            Mms mms = null;
            // Only the audio MMS types with a non-empty part list take their first part. Otherwise
            // mms stays null, and playAudio either plays a voicemail or, with no file, shows the
            // audio error.
            if ((comm.getCommType() == CommType.INBOUND_MMS_AUDIO || comm.getCommType() == CommType.OUTBOUND_MMS_AUDIO)
                    && (mmsList = comm.getMmsList()) != null && mmsList.size() > 0)
                mms = mmsList.get(0);
            playAudio(audioHolder, comm, mms);
        }
    }

    // audio mms pressed
    @Override
    public void audioPressed(AudioHolder audioHolder, Mms mms) {
        log.d(TAG, "mms audio pressed");
        if (determinePlayOrStopAudio(audioHolder))
            playAudio(audioHolder, null, mms);
    }

    /**
     * Returns false only when audio is playing and the pressed holder is the one already playing,
     * so a second press on the same item acts as stop. Pressing another item stops the current one
     * and returns true; with nothing playing it simply returns true.
     */
    private boolean determinePlayOrStopAudio(AudioHolder audioHolder) {
        if (view.getAudioState() == AudioState.PLAYING) {
            view.stopAudio();
            audioPlayer.stopPlaying();
            if (view.getAudioView() != null) {
                if (view.getAudioView().equals(audioHolder)) {
                    return false;
                }
            }
        }
        return true;
    }

    private void playAudio(AudioHolder audioHolder, Communication comm, Mms mms) {
        // Voicemail content is turned into a URI on a background task and playback continues in
        // onURIEncoded; MMS audio is played straight from the part's file path.
        view.loadAudio(audioHolder);
        if (comm != null && comm.getCommType() == CommType.VOICEMAIL) {
            // voicemail
            new EncodeURITask(comm.getContent(), this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // audio mms
            view.startPlayingAudio();
            boolean audioPlaying = false;
            if (mms != null) {
                String path = mms.getFilePath();
                if (path != null) {
                    audioPlayer.playAudio(FlypActivity.ctx, Uri.parse(path), this);
                    audioPlaying = true;
                }
            }
            if (!audioPlaying) {
                alertDialogUtil.showAlert(this, getString(R.string.audio_error), getString(R.string.unable_to_playback_audio), false);
                view.stopAudio();
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        log.d(TAG, "onCompletion called");
        // Resetting the view when playback ends means the next press finds no PLAYING state and
        // starts fresh.
        view.stopAudio();
    }

    @Override
    public void onURIEncoded(Uri uri) {
        boolean audioPlaying = false;
        // A null URI or any exception thrown by the player leaves audioPlaying false, which leads
        // to both the toast and the alert below.
        if (uri != null) {
            try {
                view.startPlayingAudio();
                audioPlayer.playAudio(FlypActivity.ctx, uri, this);
                audioPlaying = true;
            } catch (Throwable e) {
                log.e(TAG, "caught: " + e, e);
            }
        }
        if (!audioPlaying) {
            // stop all playing
            Toast.makeText(this, R.string.unable_to_play_audio, Toast.LENGTH_LONG).show();
            alertDialogUtil.showAlert(this, getString(R.string.audio_error), getString(R.string.unable_to_playback_audio), false);
        }
    }

    // loadMmsPressed
    @Override
    public void loadMmsPressed(Communication comm) {
        // only continue if state isn't already retrieving
        if (comm.getCommState() != CommState.RETRIEVING) {
            // The state is set and the item redrawn before the routine runs, so the item shows as
            // retrieving and repeated presses are ignored; the outcome arrives in onMMSRetrieved
            // or onErrorResponse.
            comm.setCommState(CommState.RETRIEVING);
            view.updateItem(comm);
            getMMSRoutine = new GetMMSRoutine(this, comm, backend, FileManager.getInstance(), MimeUtil.getInstance(),
                    mmsUtil, PhotoUtil.getInstance(), personaDAO, contactDAO, commContactDAO);
            getMMSRoutine.run();
        }
    }

    @Override
    public void onContactFeedLoaded(int status, List<Communication> list) {
        // Network results are added to the adapter built in onCommsLoaded, and the refresh
        // indicator started in postLoad is turned off.
        view.addItems(list);
        view.setRefreshing(false);
    }

    @Override
    public void onErrorResponse(Call call, Communication comm) {
        // The item is always redrawn with its current state; only SEND_MMS and GET_MMS failures
        // offer a retry, and commAction tells positivePressed which stored routine to retry.
        view.updateItem(comm);
        try {
            if (call == Call.SEND_MMS) {
                choiceDialog = GenericDialogFragment.newInstance(
                        "Upload failed", "Upload failed. Retry?", "Retry", "Cancel", this);
                commAction = CommAction.RETRY_SEND;
                choiceDialog.show(getSupportFragmentManager(), "");
            }
            else if (call == Call.GET_MMS) {
                choiceDialog = GenericDialogFragment.newInstance(
                        "Download failed", "Download failed. Retry?", "Retry", "Cancel", this);
                commAction = CommAction.RETRY_GET;
                choiceDialog.show(getSupportFragmentManager(), "");
            }
        } catch (Throwable e) {
            log.e(e);
        }
    }

    @Override
    public void connectionError(Call call, String errorResponse) {
        // Any open image progress dialog is closed before the server error is shown, with the
        // error response appended to the message text.
        closeProgress();

        alertDialogUtil.showAlert(
                this,
                getString(R.string.error_server_title),
                getString(R.string.error_cannot_load_conv) + errorResponse,
                false);
    }

    private boolean validateText(String text) {
        return text != null && text.length() != 0;
    }

    @Override
    public void onTextSent(int status, Communication newComm) {
        // Status -1 means failure, and the alert appends the status to its text, so the message
        // ends in "-1"; any other status plays the outbound sound and appends the new comm to the
        // feed.
        if (status == -1)
            alertDialogUtil.showAlert(this, getString(R.string.server_error), getString(R.string.unable_to_send_your_message)
                    + status, false);
        else {
            audioPlayer.playAudio(this, R.raw.outbound_message);
            view.add(newComm);
        }
    }

    @Override
    public void onNotificationReceived(AbstractNotification notification) {
        log.d(TAG, "Notification Received: " + notification.type.name() + " contactID: " + notification.contactId);
        // MESSAGE notifications are skipped here. Any other type whose contactId matches the
        // contact on screen reloads the feed from the network, and the results arrive in
        // onContactFeedLoaded.
        if (!notification.type.equals(NotificationType.MESSAGE)) {
            if (notification.contactId != null && notification.contactId.equals(contact.getId())) {
                new LoadContactFeedRoutine(personaDAO, contactDAO, commContactDAO, VolleyBackend.getInstance(), persona.getId(),
                        notification.contactId, this).run();
            }
        }
    }

    @Override
    public void positivePressed(boolean isPositive) {
        // A negative answer only matters for the image dialog, where it closes the progress dialog
        // and drops the prepared image; cancelling a delete or retry prompt does nothing.
        if (isPositive) {
            switch(commAction) {
                case DELETE:
                    new DeleteConversationRoutine(backend, persona.getId(), contact.getId(), commContactDAO, commGlobalDAO,
                            this).run();
                    break;
                case RETRY_SEND:
                    try {
                        sendMMSRoutine.retryUpload();
                    } catch (Throwable e) {
                        log.e(e);
                        alertDialogUtil.showAlert(this, getString(R.string.server_error), getString(R.string.cannot_retry), false);
                    }
                    break;
                case RETRY_GET:
                    try {
                        getMMSRoutine.retry();
                    } catch (Throwable e) {
                        log.e(e);
                        alertDialogUtil.showAlert(this, getString(R.string.server_error), getString(R.string.cannot_retry), false);
                    }
                    break;
                case SEND_IMAGE:
                    statTracker.onAddMMS(TAG);
                    // The image was stored in onImageOptimized; the progress dialog stays open
                    // until onMMSCreated closes it.
                    sendMms(image);
                    break;
                default:
                    break;
            }
        } else if (commAction == CommAction.SEND_IMAGE) {
            closeProgress();
            image = null;
        }
    }

    @Override
    public void onConversationDeleted(int status) {
        // -1 means the server did not delete; on any other status the user goes back to
        // MainActivity and this screen finishes.
        if (status == -1) {
            alertDialogUtil.showAlert(this, getString(R.string.server_error), getString(R.string.unable_to_delete_conversation_now),
                    false);
        } else {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        log.d(TAG, "onActivityResult resultCode: " + resultCode + " requestCode: " + requestCode);
        // The result code is checked first, so only RESULT_OK results are handled; a cancelled
        // picker or camera leaves the image field as it was.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    // The camera wrote into the temporary URI of the image created in
                    // onCameraPressed, so the task gets that image and no gallery path.
                    case REQUEST_CODE_CAMERA:
                        // user has taken image so shrink image and display popup
                        progressDialog = ProgressDialog.show(this, "Processing image", getResources().getString(
                                R.string.please_wait));
                        new OptimizeImageTask(image,
                                null,
                                this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        break;

                    case REQUEST_CODE_ATTACH_IMAGE:
                        // user has selected image to attach to MMS... shrink image and display popup
                        progressDialog = ProgressDialog.show(this, "Processing image", getResources().getString(
                                R.string.please_wait));
                        // The gallery URI is turned into a file path and passed along with the
                        // image created in onAttachImagePressed.
                        Uri imageUri = imageReturnedIntent.getData();
                        new OptimizeImageTask(image,
                                fileManager.getFilePathFromGallery(imageUri),
                                this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        break;

                    case REQUEST_CODE_MICROPHONE:
                        log.d(TAG, "microphone result returned filePath: "
                                + imageReturnedIntent.getStringExtra("filepath")
                                + " all data: " + imageReturnedIntent.getData());
                        // The recorder returns its file under the "filepath" extra; the recording
                        // is sent at once, without a confirmation dialog.
                        File file = new File(imageReturnedIntent.getStringExtra("filepath"));
                        Audio audio = new Audio(file);
                        sendMms(audio);
                        break;
                }
                break;

            case Activity.RESULT_CANCELED:
                break;
        }
    }

    // if camera or image attach successful, ask the user to confirm sending the image
    @Override
    public void onImageOptimized(int status, Image image) {
        // Status 1 means success: the optimized image is stored and offered with its thumbnail,
        // and commAction SEND_IMAGE lets positivePressed send it or drop it. On any other status
        // only the progress dialog is closed.
        if (status == 1) {
            this.image = image;
            confirmSendImageDialog =
                    GenericImageDialogFragment.newInstance(
                            getString(R.string.send_image_confirm_title),
                            getString(R.string.send_image_confirm_text),
                            getString(R.string.send),
                            getString(R.string.cancel),
                            image.getThumbBitmap(),
                            this
                    );
            commAction = CommAction.SEND_IMAGE;
            confirmSendImageDialog.show(getSupportFragmentManager(), "");
        } else {
            closeProgress();
        }

    }

    private void sendMms(Mms mms) {
        // A new routine is built for each MMS and kept for retries; it reports through
        // onMMSCreated, onMMSSent, displayComm or onErrorResponse.
        sendMMSRoutine = new SendMMSRoutine(this, this, backend, persona.getId(),
                persona.getNumber(), contact.getId(), contact.getNumber(), mms, personaDAO, contactDAO, commContactDAO, mmsUtil);
        sendMMSRoutine.run();
    }

    private void closeProgress() {
        // The null check and reset mean repeated calls after the first do nothing.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onMMSCreated(int status, Communication newComm) {
        closeProgress();

        // The comm joins the feed as soon as it is created, before the upload finishes; onMMSSent
        // later redraws the same item.
        view.add(newComm);
    }

    @Override
    public void onMMSSent(int status, Communication newComm) {
        view.updateItem(newComm);
        // Clearing the image ends the capture-to-send cycle started by the camera or gallery
        // press.
        image = null;
    }

    @Override
    public void displayComm(Communication comm) {
        view.updateItem(comm);
    }

    @Override
    public void onMMSRetrieved(int status, Communication comm) {
        // Status 1 marks the comm LOADED; any other status marks it FAILED and shows the invalid
        // MIME alert.
        if (status == 1) {
            comm.setCommState(CommState.LOADED);
            view.updateItem(comm);
        }
        else {
            comm.setCommState(CommState.FAILED);
            view.updateItem(comm);
            alertDialogUtil.showAlert(this, getString(R.string.mime_error), getString(R.string.invalid_mime), false);
        }
    }

    @Override
    public void onCommsLoaded(List<Communication> comms) {
        // show initial comms
        view.setAdapter(new ContactFeedAdapter(this, comms, persona.getColorIndex(), this));

        // now load comms from network
        new LoadContactFeedRoutine(personaDAO, contactDAO, commContactDAO, VolleyBackend.getInstance(), persona.getId(),
                contact.getId(), this).run();
    }

    private boolean isMmsEnabled() {
        // Only Solo builds check the plan's MMS flag; when it is off, the disabled-MMS dialog is
        // shown as a side effect and false is returned.
        if (Build.isSolo()) {
            if (!planDAO.getPlanforId(persona.getPlanId()).isMmsEnabled()) {
                GenericDialogFragment.newInstance(getString(R.string.disabled_mms_title), getString(R.string.disabled_mms_text),
                        getString(R.string.ok), null, null).show(getSupportFragmentManager(), TAG);
                return false;
            }
        }
        return true;
    }

    @Override
    public void onMicrophonePressed() {
        log.d(TAG, "onMicrophone pressed");

        // The MMS plan check runs before the permission request, so a disabled plan never triggers
        // the permission prompt.
        if (!isMmsEnabled())
            return;

        // Only a granted permission starts the recorder; the denied and rationale callbacks are
        // left empty, so the press then does nothing visible.
        Dexter.withActivity(this).withPermission(Manifest.permission.RECORD_AUDIO).withListener(new PermissionListener() {
            @SuppressLint("MissingPermission")
            @Override
			public void onPermissionGranted(PermissionGrantedResponse response) {
                Intent intent = new Intent(ContactFeedActivity.this, AudioRecordActivity.class);
                startActivityForResult(intent, REQUEST_CODE_MICROPHONE);
            }

            @Override
			public void onPermissionDenied(PermissionDeniedResponse response) {}

            @Override
			public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {}
        }).check();
    }

    @Override
    public void onCameraPressed() {
        log.d(TAG, "onCamera pressed");

        if (!isMmsEnabled())
            return;

        Dexter.withActivity(this).withPermission(Manifest.permission.CAMERA).withListener(new PermissionListener() {
            @SuppressLint("MissingPermission")
            @Override
			public void onPermissionGranted(PermissionGrantedResponse response) {
                // Call Camera
                boolean cameraSupported;
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                PackageManager packageManager = getPackageManager();
                cameraSupported = packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA);
                // Both the camera feature and an activity able to handle the capture intent are
                // required. Temporary files are created first so their URI can be passed as
                // EXTRA_OUTPUT, and any exception marks the camera unsupported so the toast below
                // shows.
                if (cameraSupported && intent.resolveActivity(packageManager) != null) {
                    try {
                        image = new Image(PhotoUtil.getInstance(), FileManager.getInstance());
                        image.generateTemporaryFiles();
                        Uri imageUri = image.getImageUri(ContactFeedActivity.this);
                        if (imageUri != null) {
                            log.d(TAG, " image uri: " + imageUri);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                        }
                        startActivityForResult(intent, REQUEST_CODE_CAMERA);
                    } catch (Throwable e) {
                        log.e(e);
                        cameraSupported = false;
                    }
                }
                if (!cameraSupported) {
                    Toast.makeText(ContactFeedActivity.this, "Camera not supported on your device", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
			public void onPermissionDenied(PermissionDeniedResponse response) {}

            @Override
			public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {}
        }).check();
    }

    @Override
    public void onAttachImagePressed() {
        log.d(TAG, "onAttachImage Pressed");

        Dexter.withActivity(this).withPermission(Manifest.permission.READ_EXTERNAL_STORAGE).withListener(new PermissionListener() {
            @SuppressLint("MissingPermission")
            @Override
			public void onPermissionGranted(PermissionGrantedResponse response) {
                // Here the MMS plan check runs only after storage permission is granted, unlike
                // the camera and microphone paths.
                if (!isMmsEnabled())
                    return;
                try {
                    image = new Image(PhotoUtil.getInstance(), FileManager.getInstance());
                    Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    // Temporary files are created before the picker opens, so onActivityResult can
                    // optimize into this image.
                    image.generateTemporaryFiles();
                    startActivityForResult(intent, REQUEST_CODE_ATTACH_IMAGE);
                } catch (Throwable throwable) {
                    Toast.makeText(ContactFeedActivity.this, "Attach Image not supported on your device", Toast.LENGTH_SHORT).show();
                    log.e(throwable);
                }
            }

            @Override
			public void onPermissionDenied(PermissionDeniedResponse response) {}

            @Override
			public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {}
        }).check();
    }

    @Override
    public void onMmsCacheDeleted(int status, int count) {
        // On success the feed is reloaded from storage, and the toast pluralizes the count: 1
        // gives "1 item", while 0 or 3 give "0 items" or "3 items".
        if (status == 1) {
            loadContactComms(contact.getId());

            Toast.makeText(this, "Cache cleared - " + count + " item" + (count > 1 || count == 0 ? "s" : "") + " removed",
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void loadContactComms(String contactId) {
        // Runs on the thread pool; its result comes back through onCommsLoaded.
        new LoadContactCommsTask(commContactDAO, contactId, DateTimeUtil.getInstance(), cacheDAO, mmsUtil, this).executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys adjust the music stream with the system volume UI. Other keys than back
        // and volume go to the parent class.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            // The audio manager can be null, in which case the key press is still consumed without
            // changing volume.
            AudioManager am = audioPlayer.getAudioManager();
            if (am != null) {
                am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            AudioManager am = audioPlayer.getAudioManager();
            if (am != null) {
                am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
            }
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackButton();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        // Returning true marks the volume and back keys as handled, so the parent class never sees
        // them.
        return true;
    }

    private void handleBackButton() {
        Intent i = new Intent(this, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings back an existing MainActivity and clears the activities
        // above it, rather than stacking a new one; this feed then finishes.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(i);
        finish();
    }

    @Override
    public void onContactCreatedUpdated(int status, String id, String errorText) {
        // The status is not checked; the menu title and toast follow the local blocked flag set
        // when the item was chosen.
        refreshMenu();
        Toast.makeText(this, "Contact " + (contact.isBlocked() ? "Blocked" : "Unblocked"), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCreateUpdateContactError() {
        // Undoes the local toggle made in onOptionsItemSelected, so the flag again matches what
        // the server holds.
        if (contact != null)
            contact.setBlocked(!contact.isBlocked());
        alertDialogUtil.showAlert(this, FlypActivity.ctx.getString(R.string.server_error),
                FlypActivity.ctx.getString(R.string.could_not_reach_server), false);
    }

    private void refreshMenu() {
        // Without a contact nothing is updated; otherwise the block item's title and the view's
        // blocked indicator both follow the contact's flag.
        if (contact == null)
            return;
        MenuItem item = menu.findItem(R.id.block_contact);
        if (item != null) {
            if (contact.isBlocked()) {
                item.setTitle(R.string.unblock_contact);
            }
            else {
                item.setTitle(R.string.block_contact);
            }
        }
        view.showBlocked(contact.isBlocked());
    }
}
