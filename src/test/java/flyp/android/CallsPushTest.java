package flyp.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.JobIntentService;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import flyp.android.activities.AddToContactActivity;
import flyp.android.activities.ContactFeedActivity;
import flyp.android.activities.InboundCallActivity;
import flyp.android.activities.MainActivity;
import flyp.android.activities.PurchaseSetupActivity;
import flyp.android.fragments.DialerFragment;
import flyp.android.pojo.contact.Contact;
import flyp.android.pojo.contact.NativeContact;
import flyp.android.pojo.persona.Persona;
import flyp.android.services.FlypFCMMessagingService;
import flyp.android.services.FlypJobService;
import flyp.android.splash.SplashActivity;
import flyp.android.util.Prefs;
import flyp.android.util.feature.CountDownTimer;
import net.sqlcipher.database.SQLiteDatabase;
import standin.backend.Model;

/** Calls out (contact, keypad), calls in (push to the ringing screen), push events, token, receivers. */
public class CallsPushTest extends AppTest {

    private static final String CALLER = "+12125550123";
    private Model.Persona number;

    /** A user whose first number has had a text from CALLER, started to the main screen. */
    private MainActivity start(int numbers) {
        Model.User user = registeredUser(numbers);
        number = backend.personas(user.id).get(0);
        backend.inboundText(number.phoneNumber, CALLER, "hello");
        MainActivity main = (MainActivity) Host.next(Host.open(new Intent(app(), SplashActivity.class)));
        shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE);
        return main;
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static void frames() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The push data handed to the messaging service, as Firebase would. */
    private static void push(Map<String, String> data) {
        FlypFCMMessagingService service = Robolectric.buildService(FlypFCMMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("x@gcm").setData(data).build());
        // the saved push is handled on the main thread, which posts again behind the next frame
        frames();
        frames();
    }

    private static Intent started() {
        Intent[] next = new Intent[1];
        Host.waitFor("an activity to start", () -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Waits for the call the phone is asked to place, and returns the number dialled. */
    private static String dialled() {
        Intent call = started();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        return call.getData().getSchemeSpecificPart();
    }

    private Contact contact(String e164) {
        return FlypApp.getInstance().getContactDAO().getContactForNumber(number.id, e164);
    }

    private static Notification notification(int id) {
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(id);
    }

    /** The screen a tap on the notification opens. */
    private static Intent tapped(Notification n) {
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    private static DialogFragment dialog(Activity activity, String tag) {
        DialogFragment[] found = new DialogFragment[1];
        Host.waitFor("dialog " + tag, () -> (found[0] = (DialogFragment)
                ((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag)) != null);
        frames();
        return found[0];
    }

    @Test
    public void callFromConversationDialsBridgeAndExpiredTrialOffersUpgrade() {
        start(1);
        Contact caller = contact(CALLER);
        Activity feed = Host.open(new Intent(app(), ContactFeedActivity.class).putExtra("CONTACT_ID", caller.getId()));
        feed.findViewById(R.id.cf_button_call).performClick();
        assertEquals(caller.getBridgeNumber(), dialled());
        // the phone book got a temporary contact: the number's name on the bridge number
        List<ContentProviderOperation> ops =
                shadowOf(app().getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY);
        ContentValues phone = ops.get(2).resolveValueBackReferences(
                new ContentProviderResult[] {new ContentProviderResult(Uri.parse("content://x/1"))}, 1);
        assertEquals(caller.getBridgeNumber(), phone.getAsString(ContactsContract.CommonDataKinds.Phone.NUMBER));

        // an expired trial number is offered the upgrade instead of the call
        Persona persona = FlypApp.getInstance().getPersonaDAO().getPersonaforId(number.id);
        persona.setSubscriptionId("trial");
        persona.setExpiration(persona.getCreatedAt());
        FlypApp.getInstance().getPersonaDAO().update(persona);
        feed = Host.open(new Intent(app(), ContactFeedActivity.class).putExtra("CONTACT_ID", caller.getId()));
        feed.findViewById(R.id.cf_button_call).performClick();
        AlertDialog alert = (AlertDialog) dialog(feed, "").getDialog();
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent upgrade = started();
        assertEquals(PurchaseSetupActivity.class.getName(), upgrade.getComponent().getClassName());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    private static DialerFragment keypad(MainActivity main) {
        ((TabLayout) main.findViewById(R.id.mainTabLayout)).getTabAt(2).select();
        frames();
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof DialerFragment) return (DialerFragment) f;
        throw new AssertionError("no keypad");
    }

    private static void type(DialerFragment keypad, String number, int button) {
        ((TextView) keypad.getView().findViewById(R.id.dialer_number_text)).setText(number);
        keypad.getView().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void keypadAsksWhichNumberThenDialsUnknownNumberThroughHiddenContact() {
        MainActivity main = start(2);
        assertNull(FlypApp.getSelectedPersona());
        DialerFragment keypad = keypad(main);
        type(keypad, "(212) 555-0199", R.id.dialer_button_call);
        ListView numbers = ((AlertDialog) dialog(main, "DialerFragment").getDialog()).getListView();
        numbers.getChildAt(0).performClick();

        Host.waitFor("the hidden contact", () -> contact("+12125550199") != null);
        Contact hidden = contact("+12125550199");
        assertFalse(hidden.isVisible());
        assertEquals(number.id, FlypApp.getSelectedPersona().getId());
        assertEquals(hidden.getBridgeNumber(), dialled());
        assertTrue(backend.requests().stream().anyMatch(r ->
                r.path.equals("persona/" + number.id + "/contact/groups") && r.body.contains("+12125550199")));
        // its row names the phone number of the number it belongs to
        SQLiteDatabase db = ReflectionHelpers.getField(FlypApp.getInstance().getContactDAO(), "db");
        Cursor row = db.query("contact", new String[] {"number"}, "contact_id = ?", new String[] {hidden.getId()}, null, null, null);
        assertTrue(row.moveToFirst());
        assertEquals(number.phoneNumber, row.getString(0));
        row.close();
    }

    @Test
    public void keypadChecksNumberSuggestsPhoneContactsAndTextsOrAdds() {
        RoboCursor phoneBook = new RoboCursor();
        phoneBook.setColumnNames(Arrays.asList(ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.NUMBER));
        phoneBook.setResults(new Object[][] {{"7", "Ann", 2, "(415) 555-0177"}});
        shadowOf(app().getContentResolver()).setCursor(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phoneBook);
        DialerFragment keypad = keypad(start(1));
        AutoCompleteTextView field = keypad.getView().findViewById(R.id.dialer_number_text);
        Host.waitFor("phone contacts loaded", () -> field.getAdapter() != null);
        field.setText("415");
        Host.waitFor("phone contacts suggested", () -> field.getAdapter().getCount() == 1);
        assertEquals("Ann", ((NativeContact) field.getAdapter().getItem(0)).getName());

        type(keypad, "555", R.id.dialer_button_call);
        TextView invalid = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(app().getString(R.string.please_enter_valid_number_incl_area_code), invalid.getText().toString());
        assertNull(shadowOf(app()).getNextStartedActivity());

        type(keypad, "212-555-0123", R.id.dialer_button_text);
        Intent text = started();
        assertEquals(ContactFeedActivity.class.getName(), text.getComponent().getClassName());
        assertEquals(contact(CALLER).getId(), text.getStringExtra("CONTACT_ID"));

        type(keypad, "4155550188", R.id.dialer_button_add);
        Intent add = started();
        assertEquals(AddToContactActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("4155550188", add.getStringExtra("NEW_NUMBER"));
    }

    private static String parked(Map<String, String> call) {
        return JsonParser.parseString(call.get("payload")).getAsJsonObject().get("parkedCallId").getAsString();
    }

    private InboundCallActivity ring(String from) {
        Map<String, String> call = backend.inboundCall(number.phoneNumber, from);
        push(call);
        Intent ringing = started();
        assertEquals(parked(call), ringing.getStringExtra("PARKED_CALL_ID"));
        return (InboundCallActivity) Host.open(ringing);
    }

    private Model.CallAction lastAction() {
        List<Model.CallAction> actions = backend.callActions();
        return actions.isEmpty() ? null : actions.get(actions.size() - 1);
    }

    @Test
    public void incomingCallRingsAndAcceptDialsBridgeWhileSecondCallGetsVoicemail() throws Exception {
        start(1);
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        InboundCallActivity screen = ring(CALLER);
        assertTrue(InboundCallActivity.isPrimaryCallRinging());
        assertEquals(contact(CALLER).getName(),
                ((TextView) screen.findViewById(R.id.inbound_call_contact_name)).getText().toString());

        // a second caller while this one rings is sent the voicemail greeting, no second screen
        Map<String, String> call = backend.inboundCall(number.phoneNumber, "+12125550144");
        push(call);
        Model.CallAction second = lastAction();
        assertEquals(parked(call), second.parkedCallId);
        assertEquals(0, second.greeting.slot);
        assertEquals("voicemail", second.result);
        assertNull(shadowOf(app()).getNextStartedActivity());

        screen.findViewById(R.id.inbound_call_accept_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(contact(CALLER).getBridgeNumber(), dialled());
        assertTrue(screen.isFinishing());
        assertFalse(InboundCallActivity.isPrimaryCallRinging());
        // its 30 s timeout ends with it, so it can't stop a later call's ringing
        for (Thread timer : Thread.getAllStackTraces().keySet()) {
            if (timer instanceof CountDownTimer && !before.contains(timer)) {
                timer.join(1000);
                assertFalse(timer.isAlive());
            }
        }
    }

    @Test
    public void incomingCallDeclineQuickReplyAndMissedCallEndTheRinging() {
        start(1);
        InboundCallActivity screen = ring(CALLER);
        int before = backend.callActions().size();
        screen.findViewById(R.id.inbound_call_decline_button).performClick();
        Host.waitFor("the voicemail action", () -> backend.callActions().size() == before + 1);
        assertEquals(0, lastAction().greeting.slot);
        assertTrue(screen.isFinishing());

        screen = ring(CALLER);
        screen.findViewById(R.id.inbound_call_quick_reply_button).performClick();
        AlertDialog replies = (AlertDialog) dialog(screen, "").getDialog();
        replies.getListView().performItemClick(null, 0, 0);
        Host.waitFor("the quick reply", () -> backend.callActions().size() == before + 2);
        assertEquals(1, lastAction().greeting.slot);
        assertTrue(screen.isFinishing());

        screen = ring(CALLER);
        push(backend.hangup(screen.getIntent().getStringExtra("PARKED_CALL_ID")));
        assertTrue(screen.isFinishing());
        assertFalse(InboundCallActivity.isPrimaryCallRinging());
    }

    @Test
    public void pushEventsAreSavedNotifiedAndOpenTheirScreen() {
        start(1);
        int id = FlypFCMMessagingService.Companion.getID();
        push(backend.inboundText(number.phoneNumber, "+12125550155", "are you there"));
        Contact sender = contact("+12125550155");
        assertNotNull(sender);
        assertEquals("are you there",
                FlypApp.getInstance().getCommGlobalDAO().fetchCommsForContactId(sender.getId()).get(0).getContent());
        Notification text = notification(id);
        assertEquals(sender.getName(), text.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(ContactFeedActivity.class.getName(), tapped(text).getComponent().getClassName());
        assertEquals(sender.getId(), tapped(text).getStringExtra("CONTACT_ID"));

        push(backend.inboundMms(number.phoneNumber, CALLER, standin.backend.BackendServer.simpleMime(CALLER, number.phoneNumber, "pic")));
        assertEquals(contact(CALLER).getId(), tapped(notification(id)).getStringExtra("CONTACT_ID"));

        push(backend.voicemail(parked(backend.inboundCall(number.phoneNumber, CALLER))));
        assertEquals(ContactFeedActivity.class.getName(), tapped(notification(id)).getComponent().getClassName());
        assertEquals(app().getString(R.string.notify_voice_mail), notification(id).extras.getString(Notification.EXTRA_TEXT));

        push(backend.hangup(parked(backend.inboundCall(number.phoneNumber, CALLER))));
        assertEquals(MainActivity.class.getName(), tapped(notification(id)).getComponent().getClassName());

        for (String notice : new String[] {"expiration-warning", "limit", "expiration-notice"}) {
            push(backend.notice(notice, number.id));
            Notification warning = notification(id);
            assertEquals("Flyp Warning", warning.extras.getString(Notification.EXTRA_TITLE));
            assertEquals(MainActivity.class.getName(), tapped(warning).getComponent().getClassName());
            assertEquals(number.id, tapped(warning).getStringExtra("PERSONA_ID"));
        }
    }

    @Test
    public void newTokenIsKeptAndSentOncePerStart() throws InterruptedException {
        // the library keeps the job scheduler of the first test's application: a start in this one
        ReflectionHelpers.<Map<?, ?>>getStaticField(JobIntentService.class, "sClassWorkEnqueuer").clear();
        FlypApp.getInstance().onCreate();
        JobScheduler jobs = (JobScheduler) app().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertNotNull("the start asks for the sync", jobs.getPendingJob(FlypJobService.Companion.getJOB_ID()));
        Model.User user = registeredUser(1);
        Robolectric.buildService(FlypFCMMessagingService.class).create().get().onNewToken("token-1");
        assertEquals("token-1", new Prefs(app()).getFcmToken());

        FlypJobService sync = Robolectric.buildService(FlypJobService.class).create().get();
        Intent work = new Intent(FlypJobService.Companion.getACTION_SYNC_FCM());
        ReflectionHelpers.callInstanceMethod(sync, "onHandleWork", ReflectionHelpers.ClassParameter.from(Intent.class, work));
        Host.waitFor("the token sent", () -> new Prefs(app()).getFcmTokenSent());
        assertEquals("token-1", backend.user(user.id).deviceToken);

        // once sent, a later sync of this start sends nothing (a request would have arrived by now)
        ReflectionHelpers.callInstanceMethod(sync, "onHandleWork", ReflectionHelpers.ClassParameter.from(Intent.class, work));
        Thread.sleep(500);
        assertEquals(1, backend.requests().stream().filter(r -> r.path.endsWith("/device-token")).count());
    }

    private static void broadcast(String action, String... extras) {
        Intent intent = new Intent(action).setPackage(app().getPackageName());
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        app().sendBroadcast(intent);
        frames();
    }

    @Test
    public void broadcastReceiversShowTheirNotifications() {
        start(1);
        Contact caller = contact(CALLER);
        broadcast("flyp.android.HangupNotificationIntent", "ID_NOTIFICATION", "777123", "CONTACT_ID", caller.getId());
        assertEquals(caller.getName(), notification(777123).extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MainActivity.class.getName(), tapped(notification(777123)).getComponent().getClassName());

        broadcast("flyp.android.TextNotificationIntent", "ID_NOTIFICATION", "777456", "CONTACT_ID", caller.getId(), "COMM_ID", "c1");
        assertEquals(caller.getName(), notification(777456).extras.getString(Notification.EXTRA_TEXT));
        assertEquals(caller.getId(), tapped(notification(777456)).getStringExtra("CONTACT_ID"));

        broadcast("flyp.android.VmNotificationIntent", "ID_NOTIFICATION", "777789", "CONTACT_ID", caller.getId());
        assertEquals(caller.getId(), tapped(notification(777789)).getStringExtra("CONTACT_ID"));

        broadcast("flyp.android.MessageNotificationIntent", "ID_NOTIFICATION", "7776666", "MESSAGE", "limit reached",
                "PERSONA_ID", number.id, "PUSH_TYPE", "limit");
        assertEquals("limit reached", notification(7776666).extras.getString(Notification.EXTRA_TEXT));
        assertEquals(number.id, tapped(notification(7776666)).getStringExtra("PERSONA_ID"));
    }
}
