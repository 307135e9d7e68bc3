/*
 * Exercises the per-number screens reached from the drawer's row menu, namely the voicemail
 * greeting recorder and the quick replies, as well as the app and Solo settings screens. Each test
 * acts on the real activities and checks three places at once: what the screen shows, the requests
 * the test backend logged and the copies kept by the app's DAOs and Greetings. hostMicrophone must
 * run before a recording, since it grants the audio permission, feeds AudioRecord a paced fake
 * source that counts its reads in micReads and gives the media player a one-second duration. The
 * dialog and toast helpers run Host.frame before reading the latest dialog so that a dialog posted
 * by a click is already shown.
 */
package flyp.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import flyp.android.activities.MainActivity;
import flyp.android.activities.NumberSettingsActivity;
import flyp.android.activities.QuickReplyActivity;
import flyp.android.activities.SettingsActivity;
import flyp.android.activities.SoloNumberSettingsActivity;
import flyp.android.activities.SoloSettingsActivity;
import flyp.android.activities.SystemPlanListActivity;
import flyp.android.activities.VoicemailActivity;
import flyp.android.models.Greetings;
import flyp.android.pojo.Client;
import flyp.android.pojo.greeting.Greeting;
import flyp.android.pojo.persona.Persona;
import flyp.android.splash.SplashActivity;
import standin.backend.Model;

/** Voicemail greeting, quick replies, app settings and the Solo settings screens. */
public class GreetingsSettingsTest extends AppTest {

    /**
     * Shared between the fake microphone, which counts every read, and record, which resets it and
     * waits on it; atomic because the reads come from the recording thread.
     */
    private final AtomicInteger micReads = new AtomicInteger();

    @Test
    public void voicemailGreetingIsRecordedPlayedUploadedAndDeleted() {
        MainActivity main = startRegistered(1);
        String pid = persona().getId();
        // The microphone must be set up before the screen records, or recording has no permission
        // and no source.
        hostMicrophone();

        VoicemailActivity vm = (VoicemailActivity) fromRowMenu(main, R.id.menu_voicemail_greeting);
        record(vm);
        // the one-second recording's length, in seconds
        assertEquals("0:01", ((TextView) vm.findViewById(R.id.vm_seekbar_max)).getText().toString());
        vm.findViewById(R.id.vm_button_play).performClick();
        // The player sits in private fields of the screen's audio controller, reachable only by
        // reflection.
        MediaPlayer player = ReflectionHelpers.getField(ReflectionHelpers.getField(vm, "audioController"), "mediaPlayer");
        assertTrue(player.isPlaying());

        shadowOf(vm).clickMenuItem(R.id.save);
        // Saving uploads and then finishes the screen, so finishing marks the end of the upload.
        Host.waitFor("the upload", vm::isFinishing);
        // Slot 0 holds the voicemail greeting; the upload is multipart and its body holds a RIFF
        // header, the start of a WAV file.
        Model.Received upload = last("POST persona/" + pid + "/greeting/slot/0");
        assertTrue(upload.header("Content-Type").startsWith("multipart/form-data"));
        assertTrue(upload.body.contains("RIFF"));
        // Server and local store both switch slot 0 to a "user" greeting, and the local path
        // matches the server's.
        assertEquals("user", backend.greetings(pid).get(0).type);
        assertEquals("user", savedGreeting(pid, 0).getType());
        assertEquals(backend.greetings(pid).get(0).path, savedGreeting(pid, 0).getPath());

        vm = (VoicemailActivity) fromRowMenu(main, R.id.menu_voicemail_greeting);
        record(vm);
        // A fresh recording makes the delete button usable; confirming deletes slot 0 on the
        // server and sets it back to "default" on both sides.
        vm.findViewById(R.id.vm_button_delete).performClick();
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        waitForToast(vm.getString(R.string.custom_voicemail_greeting_deleted));
        assertEquals("default", savedGreeting(pid, 0).getType());
        assertNotNull(last("DELETE persona/" + pid + "/greeting/slot/0"));
        assertEquals("default", backend.greetings(pid).get(0).type);
    }

    @Test
    public void greetingFailuresAreAlertedOnTheirScreen() {
        MainActivity main = startRegistered(1);
        hostMicrophone();
        VoicemailActivity vm = (VoicemailActivity) fromRowMenu(main, R.id.menu_voicemail_greeting);
        record(vm);
        ConnectivityManager cm = (ConnectivityManager) vm.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // No active network makes the screen report no data connection before any request is made.
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(vm).clickMenuItem(R.id.save);
        assertAlert(vm.getString(R.string.device_does_not_have_data_connection));
        // The screen stays open and no greeting request reached the server.
        assertFalse(vm.isFinishing());
        assertTrue(backend.requests().stream().noneMatch(r -> r.path.contains("greeting")));

        // A failed recording is reported with its own alert on the same screen.
        vm.recordingComplete(false);
        assertAlert(vm.getString(R.string.unable_to_save_recording));

        QuickReplyActivity qr = (QuickReplyActivity) fromRowMenu(main, R.id.menu_quick_reply);
        // A result of -1 is handled as failure, shown as an alert on the quick reply screen.
        qr.onGreetingCreated(-1);
        assertAlert(qr.getString(R.string.unable_to_update_persona));

        // with the server down, a failed save or delete takes its progress down
        Host.stopBackend();
        // In finally the backend is restarted and reassigned, so later tests get a running server
        // even if this one fails.
        try {
            ListView list = qr.findViewById(R.id.quickreply_list);
            // Picking the first reply opens its editor, whose menu has the save item.
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
            Host.frame();
            shadowOf(qr).clickMenuItem(R.id.save);
            // The dialog shown right after the click is the progress; the failed request must
            // dismiss it.
            Dialog saving = ShadowDialog.getLatestDialog();
            Host.waitFor("the failed save", () -> !saving.isShowing());

            vm.findViewById(R.id.vm_button_delete).performClick();
            clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
            // Confirming the delete shows a progress dialog, which must close after the delete
            // fails.
            Dialog deleting = ShadowDialog.getLatestDialog();
            Host.waitFor("the failed delete", () -> !deleting.isShowing());
        } finally {
            backend = Host.restartBackend();
        }
    }

    @Test
    public void quickReplyIsEditedAndSaved() {
        MainActivity main = startRegistered(1);
        String pid = persona().getId();

        QuickReplyActivity qr = (QuickReplyActivity) fromRowMenu(main, R.id.menu_quick_reply);
        ListView list = qr.findViewById(R.id.quickreply_list);
        // The list has one row fewer than the server's greetings, as slot 0 is the voicemail
        // greeting; its row 0 is slot 1.
        assertEquals(backend.greetings(pid).size() - 1, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // A frame lets the editor replace the list before its fields are looked up.
        Host.frame();

        ((EditText) qr.findViewById(R.id.quickreply_settings_message)).setText("In a meeting, call you later");
        // The drop option is saved as the reply's action "drop".
        qr.findViewById(R.id.quickreply_settings_drop).performClick();
        shadowOf(qr).clickMenuItem(R.id.save);
        // back on the list, which shows the saved text
        Host.waitFor("the list again", () -> {
            // The list is rebuilt after saving, so it is found again on each poll and may still be
            // missing.
            Host.frame();
            ListView replies = qr.findViewById(R.id.quickreply_list);
            return replies != null && "In a meeting, call you later".equals(replies.getAdapter().getItem(0));
        });
        assertEquals("In a meeting, call you later", savedGreeting(pid, 1).getText());

        // The save posts to slot 1, and the server, the greeting DAO and the Greetings cache all
        // hold the new text afterwards.
        Model.Received sent = last("POST persona/" + pid + "/greeting/slot/1");
        assertTrue(sent.body.contains("In a meeting, call you later"));
        assertEquals("In a meeting, call you later", backend.greetings(pid).get(1).text);
        assertEquals("drop", backend.greetings(pid).get(1).action);
        assertEquals("In a meeting, call you later", Greetings.getInstance().getGreeting(pid, 1).getText());

        // rebuilt after its process was killed, from the list and from a reply, the screen shows the list
        ActivityController<QuickReplyActivity> screen = Robolectric.buildActivity(QuickReplyActivity.class, qr.getIntent()).setup();
        // Round 0 saves state while the list shows; round 1 saves it after the tap at the end of
        // round 0 opened a reply, and both rebuilds must show the list.
        for (int round = 0; round < 2; round++) {
            Bundle saved = new Bundle();
            // pause and stop come before saveInstanceState, the order Android follows before
            // killing a process.
            screen.pause().stop().saveInstanceState(saved);
            screen = Robolectric.buildActivity(QuickReplyActivity.class, qr.getIntent()).setup(saved);
            Host.frame();
            ListView replies = screen.get().findViewById(R.id.quickreply_list);
            assertEquals("In a meeting, call you later", replies.getAdapter().getItem(0));
            replies.performItemClick(replies.getAdapter().getView(0, null, replies), 0, 0);
            Host.frame();
        }
    }

    @Test
    public void settingsOpenNumbersRefreshReportAndLinks() {
        MainActivity main = startRegistered(1);
        Persona persona = persona();
        // The settings row in the drawer opens SettingsActivity, picked up by Host.next.
        main.findViewById(R.id.nav_settings).performClick();
        SettingsActivity settings = (SettingsActivity) Host.next(main);

        ListView numbers = settings.findViewById(R.id.settingsListView);
        // Tapping the only number opens its settings screen with its persona id as the PERSONA_ID
        // extra.
        numbers.getAdapter().getView(0, null, numbers).performClick();
        Intent opened = shadowOf(settings).getNextStartedActivity();
        assertEquals(NumberSettingsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(persona.getId(), opened.getStringExtra("PERSONA_ID"));

        // Renaming on the server only shows whether a refresh reloads the numbers.
        backend.persona(persona.getId()).name = "Renamed elsewhere";
        backend.clearRequests();
        settings.findViewById(R.id.settings_row_refresh).performClick();
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        // Confirming the refresh GETs the user's personas and, once the success toast shows, the
        // stored persona has the new name.
        waitForToast(settings.getString(R.string.success));
        assertEquals("Renamed elsewhere", persona().getName());
        assertNotNull(last("GET user/" + Client.getInstance().getUserId() + "/persona"));

        settings.findViewById(R.id.settings_row_report).performClick();
        Intent[] chooser = new Intent[1];
        // The one-element array lets the lambda hand out the intent it polled for.
        Host.waitFor("the report e-mail", () -> (chooser[0] = shadowOf(settings).getNextStartedActivity()) != null);
        // The report starts a chooser whose inner intent is a mailto that attaches the log as a
        // stream; the attached file must not be empty.
        Intent mail = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto", mail.getData().getScheme());
        Uri log = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(new File(log.getPath()).length() > 0);

        int[] rows = {R.id.settings_row_about, R.id.settings_row_terms, R.id.settings_row_help, R.id.settings_row_rate};
        String[] hosts = {"company.example", "company.example", "helpdesk.company.example", "play.google.com"};
        // rows and hosts pair by index; each row starts a VIEW intent for its own host.
        for (int i = 0; i < rows.length; i++) {
            settings.findViewById(rows[i]).performClick();
            Intent view = shadowOf(settings).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(hosts[i], view.getData().getHost());
        }
        settings.findViewById(R.id.settings_row_share).performClick();
        Intent share = shadowOf(settings).getNextStartedActivity();
        // Share also goes through a chooser, wrapping a SEND intent.
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void soloSettingsChangeEmailRenameRefreshAndClearCache() {
        Model.User user = registeredUser(1);
        Model.Persona onServer = backend.personas(user.id).get(0);
        // The persona is put on plan "pl-us-30" on the server, and the wait below loads that plan
        // locally before the Solo screen opens.
        onServer.planId = "pl-us-30";
        // Following the splash screen logs the user in and loads the personas before the plan list
        // opens.
        Host.next(Host.open(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)));
        Host.open(new Intent(RuntimeEnvironment.getApplication(), SystemPlanListActivity.class));
        Host.waitFor("the plans", () -> FlypApp.getInstance().getPlanDAO().getPlanforId("pl-us-30") != null);

        SoloSettingsActivity solo = (SoloSettingsActivity) Host.open(new Intent(RuntimeEnvironment.getApplication(), SoloSettingsActivity.class));
        solo.findViewById(R.id.solo_settings_email).performClick();
        // The e-mail dialog's value reaches the server by a POST to the user.
        fillLatestDialog(R.id.dialog_email_text, "someone@mail.example");
        Host.waitFor("the e-mail", () -> "someone@mail.example".equals(backend.user(user.id).email));
        assertNotNull(last("POST user/" + user.id));

        onServer.name = "Renamed elsewhere";
        solo.findViewById(R.id.solo_settings_refresh).performClick();
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        // Refreshing from the Solo screen reloads the number renamed on the server.
        waitForToast(solo.getString(R.string.success));
        assertEquals("Renamed elsewhere", persona().getName());

        solo.findViewById(R.id.solo_settings_clear).performClick();
        // The toast reports how many items the clear removed; here none.
        waitForToast("Cache cleared - 0 items removed");

        RecyclerView numbers = solo.findViewById(R.id.solo_settings_persona_list);
        numbers.getChildAt(0).performClick();
        SoloNumberSettingsActivity number = (SoloNumberSettingsActivity) Host.next(solo);
        number.findViewById(R.id.solo_number_settings_change_name).performClick();
        // Renaming from the number's Solo settings posts to the persona, and both the local
        // persona and the server hold the new name.
        fillLatestDialog(R.id.dialog_name_text, "Work line");
        Host.waitFor("the rename", () -> "Work line".equals(persona().getName()));
        assertEquals("Work line", backend.persona(onServer.id).name);
        assertNotNull(last("POST persona/" + onServer.id));
    }

    // ------------------------------------------------------------------ host and helpers

    /** The microphone: real-time 8 kHz audio, and a player that can decode what it recorded. */
    private void hostMicrophone() {
        // The permission is granted to the application, so every activity may record.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                try {
                    // Each read sleeps in proportion to its size, pacing data at 32000 bytes per
                    // second: a 3200-byte read takes 100 ms.
                    Thread.sleep(sizeInBytes * 1000L / 32000);
                } catch (InterruptedException e) {
                    // An interrupt, such as when recording stops, ends the read with 0 bytes
                    // instead of throwing.
                    return 0;
                }
                micReads.incrementAndGet();
                // Every read fills the whole requested size.
                return sizeInBytes;
            }
        });
        // Any source is reported as lasting 1000 ms with no preparation delay, so playback and
        // length work on the recorded file.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    private static void waitForToast(String text) {
        // String.valueOf turns a missing toast into "null" instead of failing on a null text.
        Host.waitFor("the toast " + text, () -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    private void record(VoicemailActivity vm) {
        // Resetting the count ensures the wait below counts reads from this recording only.
        micReads.set(0);
        // The custom option enables recording; at least two reads prove the microphone is running
        // before stop is pressed.
        vm.findViewById(R.id.vm_rbutton_custom).performClick();
        vm.findViewById(R.id.vm_button_record).performClick();
        Host.waitFor("the microphone", () -> micReads.get() >= 2);
        vm.findViewById(R.id.vm_button_stop).performClick();
    }

    /** Opens the drawer row's menu of the only number and picks an item; returns the screen it starts. */
    private Activity fromRowMenu(MainActivity main, int item) {
        // Only row 0 is used, the number these tests register; its menu button opens a popup whose
        // listener gets the item directly.
        ListView rows = main.findViewById(R.id.nav_persona_list);
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.nav_personaMenu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        return Host.next(main);
    }

    private static Persona persona() {
        // The first stored persona; the tests that use it have a single number.
        return FlypApp.getInstance().getPersonaDAO().getAllPersonas().get(0);
    }

    private static Greeting savedGreeting(String pid, int slot) {
        // Null when the persona has no greeting in that slot.
        return FlypApp.getInstance().getGreetingDAO().getAllGreetings().stream()
                .filter(g -> g.getPersonaId().equals(pid) && g.getSlot() == slot).findFirst().orElse(null);
    }

    private Model.Received last(String request) {
        // The newest matching request is returned; the test fails, listing every logged request,
        // when none matched.
        List<Model.Received> found = backend.requests().stream()
                .filter(r -> (r.method + " " + r.path).equals(request)).collect(Collectors.toList());
        assertFalse("no " + request + " in " + backend.requests(), found.isEmpty());
        return found.get(found.size() - 1);
    }

    private static void clickLatestDialog(int button) {
        // A frame before lets a posted dialog appear, and one after runs the work the button
        // starts.
        Host.frame();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        Host.frame();
    }

    private static void fillLatestDialog(int field, String text) {
        // The dialog's field gets the text, then its positive button submits it.
        Host.frame();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(field)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void assertAlert(String message) {
        // The alert must be the latest dialog, showing, with exactly this message.
        Host.frame();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
