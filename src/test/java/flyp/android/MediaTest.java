package flyp.android;

import static flyp.android.ConversationsTest.ALICE;
import static flyp.android.ConversationsTest.dialogAfter;
import static flyp.android.ConversationsTest.open;
import static flyp.android.ConversationsTest.push;
import static flyp.android.ConversationsTest.rows;
import static flyp.android.ConversationsTest.start;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Properties;

import javax.mail.BodyPart;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import flyp.android.activities.AudioRecordActivity;
import flyp.android.activities.ContactFeedActivity;
import flyp.android.activities.MmsViewerActivity;
import flyp.android.enums.CommState;
import flyp.android.pojo.Client;
import flyp.android.pojo.comm.Communication;
import flyp.android.storage.MmsCacheDAO;
import flyp.android.util.audio.AudioPlayer;
import flyp.android.util.file.FileManager;
import standin.backend.BackendServer;
import standin.backend.Model;

/** MMS: sending a photo or a voice clip, receiving media, clearing the media cache. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaTest extends AppTest {

    /**
     * Set by conversation(); cached(), uploaded() and the path checks read these, so they are only
     * valid after it runs.
     */
    private Model.User user;
    private Model.Persona me;
    private String alice;

    /** The app started with one number ALICE has texted, her conversation open. */
    private ContactFeedActivity conversation() {
        user = registeredUser(1);
        me = backend.personas(user.id).get(0);
        // The inbound text creates the only contact this persona has, which is why the next line
        // can take element 0 as ALICE's.
        backend.inboundText(me.phoneNumber, ALICE, "hi");
        alice = backend.contacts(me.id).get(0).id;
        ContactFeedActivity feed = open(start(), alice);
        // Waits on the row text rather than a row count, so any header rows the feed adds don't
        // matter here.
        Host.waitFor("the conversation", () -> rows(feed, R.id.cf_feed).contains("hi"));
        return feed;
    }

    /** Picks an item of the menu beside the message box. */
    private static void more(ContactFeedActivity feed, int item) {
        feed.findViewById(R.id.cf_button_more).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's listener directly with the chosen item, as a tap on that item would.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
        // idle() runs everything the menu choice posted to the main looper before the caller
        // inspects started activities.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View lastRow(ContactFeedActivity feed) {
        RecyclerView list = feed.findViewById(R.id.cf_feed);
        // With no children this asks for index -1, which ViewGroup.getChildAt answers with null;
        // callers rely on that null while the list is rebuilt.
        return list.getChildAt(list.getChildCount() - 1);
    }

    /** The text of a view of the newest row, or null while the list is being rebuilt (no rows). */
    private static String lastRowText(ContactFeedActivity feed, int view) {
        View row = lastRow(feed);
        return row == null ? null : ((TextView) row.findViewById(view)).getText().toString();
    }

    /** Taps a view of the newest row once the list has settled. */
    private static void tapLast(ContactFeedActivity feed, int view) {
        // Waiting for the animations to end keeps the tap on the settled newest row rather than
        // one still moving in or out.
        Host.waitFor("the list to settle", () -> !((RecyclerView) feed.findViewById(R.id.cf_feed)).isAnimating());
        lastRow(feed).findViewById(view).performClick();
    }

    private static CommState state(String commId) {
        // Reads the app's local copy of the message, not the backend's; null until the app has
        // stored it.
        Communication comm = FlypApp.getInstance().getCommContactDAO().fetch(commId);
        return comm == null ? null : comm.getCommState();
    }

    private byte[] cached(String commId) throws Exception {
        // Only the first cached file for this conversation and message is read; get(0) throws if
        // nothing was cached yet.
        return Files.readAllBytes(new MmsCacheDAO(FileManager.getInstance()).getMmsList(alice, commId).get(0).getFile().toPath());
    }

    private boolean requested(String path) {
        // Only a POST whose path matches exactly counts.
        return backend.requests().stream().anyMatch(r -> r.method.equals("POST") && r.path.equals(path));
    }

    /** The first part of the MIME message uploaded for a comm, from this number to ALICE. */
    private BodyPart uploaded(String commId) throws Exception {
        // Parses the raw blob the backend kept for the message as a MIME message.
        MimeMessage m = new MimeMessage(Session.getInstance(new Properties()), new ByteArrayInputStream(backend.mmsBlob(commId)));
        // Joining the headers lets one assertion show both addresses on failure, e.g. expected
        // "<my number> to <ALICE>".
        assertEquals(me.phoneNumber + " to " + ALICE, m.getHeader("From")[0] + " to " + m.getHeader("To")[0]);
        return ((MimeMultipart) m.getContent()).getBodyPart(0);
    }

    @Test
    public void cameraPhotoIsConfirmedThenUploadedAsMimeThatReadsBack() throws Exception {
        ContactFeedActivity feed = conversation();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PackageManager pm = feed.getPackageManager();
        // The camera feature plus an activity with an IMAGE_CAPTURE filter let the capture intent
        // resolve on the shadow package manager.
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ComponentName camera = new ComponentName("camera.app", "camera.app.Capture");
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(pm).addActivityIfNotPresent(camera);
        shadowOf(pm).addIntentFilterForActivity(camera, capture);

        more(feed, R.id.menu_contact_feed_camera);
        // the camera app writes its photo where the app asked
        Intent shot = shadowOf(feed).getNextStartedActivityForResult().intent;
        Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        // The photo is written as a 90-quality JPEG to the EXTRA_OUTPUT URI the app put in its
        // capture intent.
        try (OutputStream out = feed.getContentResolver().openOutputStream(shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Dialog before = ShadowDialog.getLatestDialog();
        // The result carries no data intent; the photo is only at the URI written above.
        shadowOf(feed).receiveResult(shot, Activity.RESULT_OK, null);
        AlertDialog confirm = dialogAfter(before);
        // The confirmation dialog must show the photo as a bitmap before Send is pressed.
        assertTrue(((ImageView) confirm.findViewById(R.id.dialog_generic_image)).getDrawable() instanceof BitmapDrawable);
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Two records: the "hi" text and the photo, so index 1 is the photo.
        Host.waitFor("the record", () -> backend.comms(me.id).size() == 2);
        String sent = backend.comms(me.id).get(1).id;
        Host.waitFor("the upload", () -> state(sent) == CommState.SENT);
        // Both the conversation record and the MMS upload must have been posted to the backend.
        assertTrue(requested("persona/" + me.id + "/contact/" + alice + "/conversation") && requested("mms/" + sent));
        BodyPart part = uploaded(sent);
        assertTrue(part.isMimeType("image/jpeg"));
        // The uploaded part must equal the file the app cached for the message, byte for byte.
        assertArrayEquals(cached(sent), part.getInputStream().readAllBytes());

        // forwarded back, the same message reads as the same photo
        push(backend.inboundMms(me.phoneNumber, ALICE, new String(backend.mmsBlob(sent), StandardCharsets.ISO_8859_1)));
        String back = backend.comms(me.id).get(2).id;
        // One row more than after the upload: the forwarded copy has arrived in the feed.
        Host.waitFor("the received photo", () -> rows(feed, R.id.cf_feed).size() == 4);
        tapLast(feed, R.id.licf_mms_root);
        Host.waitFor("the download", () -> state(back) == CommState.LOADED);
        // The downloaded copy is cached with the same bytes as the photo that went out.
        assertArrayEquals(cached(sent), cached(back));
    }

    @Test
    public void voiceClipIsRecordedAndSentAndAFailedUploadOffersRetry() throws Exception {
        ContactFeedActivity feed = conversation();
        // the microphone delivers audio in real time; the player takes any clip
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Each read sleeps 10 ms and claims the whole buffer was filled, so the raw file grows at
        // roughly real-time pace.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override public int readInByteArray(byte[] b, int offset, int size, boolean blocking) {
                try { Thread.sleep(10); } catch (InterruptedException e) { }
                return size;
            }
        });
        // Every clip reports a 1000 ms duration, whatever its source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));

        more(feed, R.id.menu_contact_feed_microphone);
        Intent record = shadowOf(feed).getNextStartedActivityForResult().intent;
        AudioRecordActivity recorder = (AudioRecordActivity) Host.open(record);
        // The recorder's temporary raw take, watched to know that audio is arriving.
        File raw = new File(recorder.getFilesDir(), "record_temp.raw");
        // the storage loses the take: the recorder says so
        Dialog before = ShadowDialog.getLatestDialog();
        recorder.findViewById(R.id.ar_button_record).performClick();
        Host.waitFor("audio", () -> raw.length() > 0);
        raw.delete();
        recorder.findViewById(R.id.ar_button_stop).performClick();
        AlertDialog error = dialogAfter(before);
        assertEquals(recorder.getString(R.string.unable_to_save_recording),
                ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        // The negative button dismisses the error so a second take can be recorded.
        error.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        recorder.findViewById(R.id.ar_button_record).performClick();
        Host.waitFor("audio", () -> raw.length() > 0);
        recorder.findViewById(R.id.ar_button_stop).performClick();
        // Leaving via Home asks whether to keep the take; the positive answer returns it.
        shadowOf(recorder).clickMenuItem(android.R.id.home);
        dialogAfter(error).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.waitFor("the clip returned", recorder::isFinishing);

        // the server refuses the upload once; Retry sends it again
        shadowOf(feed).receiveResult(record, shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());
        // Polls for up to 2000 × 5 ms = 10 s on the test thread, without running the looper, until
        // the conversation record is posted.
        for (int i = 0; i < 2000 && !requested("persona/" + me.id + "/contact/" + alice + "/conversation"); i++) Thread.sleep(5);
        // With the token swapped after the record is posted, the upload that follows is refused.
        Client.getInstance().setAuthToken("expired");
        AlertDialog retry = dialogAfter(ShadowDialog.getLatestDialog());
        String sent = backend.comms(me.id).get(1).id;
        // The refused upload leaves the local record FAILED while the retry dialog is up.
        assertEquals(CommState.FAILED, state(sent));
        // The real token is restored before Retry so the second upload succeeds.
        Client.getInstance().setAuthToken(user.authToken);
        retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.waitFor("the upload", () -> state(sent) == CommState.SENT);
        BodyPart part = uploaded(sent);
        assertTrue(part.isMimeType("audio/wav"));
        // The uploaded WAV must equal the app's tempAudio.wav file exactly.
        assertArrayEquals(Files.readAllBytes(new File(recorder.getFilesDir(), "tempAudio.wav").toPath()),
                part.getInputStream().readAllBytes());
    }

    @Test
    public void receivedPictureIsCachedShownOpenedAndExportedAndVoicemailPlays() throws Exception {
        ContactFeedActivity feed = conversation();
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        // A hand-built multipart MIME with a single base64 PNG part, boundary "b".
        push(backend.inboundMms(me.phoneNumber, ALICE, "From: " + ALICE + "\r\nMIME-Version: 1.0\r\n"
                + "Content-Type: multipart/mixed; boundary=\"b\"\r\n\r\n--b\r\nContent-Type: image/png; name=pic.png\r\n"
                + "Content-Transfer-Encoding: base64\r\n\r\n" + Base64.getMimeEncoder().encodeToString(png.toByteArray())
                + "\r\n--b--\r\n"));
        // Index 1: the "hi" text is index 0.
        String pic = backend.comms(me.id).get(1).id;
        Host.waitFor("the picture's row", () -> rows(feed, R.id.cf_feed).size() == 3);
        tapLast(feed, R.id.licf_mms_root);
        Host.waitFor("the download", () -> state(pic) == CommState.LOADED);
        // The cache holds exactly the PNG bytes that were sent, with no re-encoding.
        assertArrayEquals(png.toByteArray(), cached(pic));
        Host.waitFor("the thumbnail", () -> lastRow(feed) != null
                && ((ImageView) lastRow(feed).findViewById(R.id.licf_mms_image)).getDrawable() != null);

        // opened full size, then exported to the gallery
        tapLast(feed, R.id.licf_mms_root);
        MmsViewerActivity viewer = (MmsViewerActivity) Host.next(feed);
        ImageView full = viewer.findViewById(R.id.mms_viewer_image);
        // The picture is filled entirely with blue, so any pixel shows it; (9, 9) lies inside the
        // 64×48 image.
        assertEquals(Color.BLUE, ((BitmapDrawable) full.getDrawable()).getBitmap().getPixel(9, 9));
        shadowOf(viewer).clickMenuItem(R.id.mms_viewer_export);
        Host.waitFor("the export", () -> "Image exported to your Pictures folder".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                shadowOf(viewer.getContentResolver()).getInsertStatements().get(0).getUri());

        // a voicemail plays from its address
        DataSource[] played = new DataSource[1];
        // The provider records the source the player was given, so the test can check what was
        // played.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played[0] = source;
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        // The voicemail below is tied to this inbound call through its parked call id.
        String parked = new JSONObject(backend.inboundCall(me.phoneNumber, ALICE).get("payload")).getString("parkedCallId");
        push(backend.voicemail(parked));
        Host.waitFor("the voicemail's row", () -> rows(feed, R.id.cf_feed).size() == 4);
        tapLast(feed, R.id.licf_inbound);
        Host.waitFor("the voicemail playing", () -> AudioPlayer.getInstance().isPlaying());
        // Index 2 is the voicemail, after the text and the picture; it must be played from that
        // record's content.
        assertEquals(DataSource.toDataSource(backend.comms(me.id).get(2).content), played[0]);
    }

    @Test
    public void clearingTheMediaCacheEmptiesItAndSaysSo() throws Exception {
        ContactFeedActivity feed = conversation();
        // a note with a voice clip: loaded, its two parts show as a list
        String mime = BackendServer.simpleMime(ALICE, me.phoneNumber, "a note");
        // Replaces the closing boundary of the simple message with a second, audio part followed
        // by a new closing boundary, giving two parts.
        push(backend.inboundMms(me.phoneNumber, ALICE, mime.replace("--part--", "--part\r\nContent-Type: audio/wav; name=a.wav\r\n"
                + "Content-Transfer-Encoding: base64\r\n\r\nUklGRg==\r\n--part--")));
        String note = backend.comms(me.id).get(1).id;
        Host.waitFor("the note's row", () -> rows(feed, R.id.cf_feed).size() == 3);
        tapLast(feed, R.id.licf_mms_root);
        // Loaded, the row shows a nested list whose adapter holds both parts.
        Host.waitFor("the parts", () -> lastRow(feed) != null && lastRow(feed).findViewById(R.id.cf_mms_list) != null
                && ((RecyclerView) lastRow(feed).findViewById(R.id.cf_mms_list)).getAdapter().getItemCount() == 2);

        // cleared, it can be loaded again
        shadowOf(feed).clickMenuItem(R.id.clear_cache);
        // The toast's count of 2 matches the two cached parts.
        Host.waitFor("the toast", () -> "Cache cleared - 2 items removed".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(new MmsCacheDAO(FileManager.getInstance()).getMmsList(alice, note).isEmpty());
        // After clearing, the row goes back to showing the press-to-load text in its timestamp
        // view.
        Host.waitFor("the note to load again", () -> feed.getString(R.string.mms_press_to_load).equals(
                lastRowText(feed, R.id.licf_mms_timestamp)));
    }
}
