/*
 * Drives the conversations feature end to end: the app is started through its splash screen
 * against the test backend, and each test seeds texts on the server, acts on the screens and
 * checks the shown rows, the server's request log and the local DAOs together. The static helpers
 * start, open, push, dialogAfter and rows are shared by every test, while the fields p, main and
 * alice are set by conversation so that a test can build request paths after it returns. rows
 * idles the main looper before reading, so it can be polled inside Host.waitFor until asynchronous
 * loads reach the list.
 */
package flyp.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import flyp.android.activities.ContactFeedActivity;
import flyp.android.activities.MainActivity;
import flyp.android.pojo.comm.Communication;
import flyp.android.services.FlypFCMMessagingService;
import flyp.android.splash.SplashActivity;
import flyp.android.views.fragments.GlobalFeedView;
import standin.backend.Model;

/** Conversations: the tab, deleting one, opening one, sending a text. */
public class ConversationsTest extends AppTest {

    /**
     * Numbers texting the user's personas; the tab shows them formatted, so BOB appears as "(212)
     * 555-0902".
     */
    static final String ALICE = "+12125550901", BOB = "+12125550902", CAROL = "+12125550903";

    /**
     * Opening the splash screen and following the activity it starts yields the main screen; the
     * cast fails if the splash goes elsewhere.
     */
    static MainActivity start() {
        return (MainActivity) Host.next(Host.open(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)));
    }

    /** Opens a conversation as a tap on its row in the tab does. */
    static ContactFeedActivity open(MainActivity main, String contactId) {
        // The selection starts the conversation screen, which Host.next then picks up from main.
        main.onConversationSelected(contactId);
        return (ContactFeedActivity) Host.next(main);
    }

    /** Hands pushed data to the app's messaging service, as Firebase does. */
    static void push(Map<String, String> data) {
        // A freshly built and created service receives each push, so nothing carries over between
        // pushes.
        Robolectric.buildService(FlypFCMMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("x@gcm").setData(data).build());
    }

    /** Waits for an alert other than the dialog showing before. */
    static AlertDialog dialogAfter(Dialog before) {
        // Identity against the previous latest dialog tells a new alert from one already on
        // screen, and it must also be an AlertDialog that is showing.
        Host.waitFor("an alert", () -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The rows on screen: in the tab "from: text", in a conversation its texts, "(date)" and "(media)". */
    static List<String> rows(Activity screen, int list) {
        // The 20 ms idle runs posted adapter and layout work first, so rows added by a finished
        // load are counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        // Only the attached children are read, so rows scrolled off screen are not listed.
        RecyclerView rv = screen.findViewById(list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            TextView from = row.findViewById(R.id.li_comm_item_from), text = row.findViewById(R.id.licf_messageText);
            // The row kind follows from which view it holds: a sender view marks a tab row, a
            // message view a text, a date view a date header, and anything else counts as media.
            rows.add(from != null ? from.getText() + ": " + ((TextView) row.findViewById(R.id.li_comm_item_payload)).getText()
                    : text != null ? text.getText().toString() : row.findViewById(R.id.licf_date) != null ? "(date)" : "(media)");
        }
        return rows;
    }

    private Model.Persona p;
    private MainActivity main;
    private String alice;

    /** The app started with one number ALICE has sent these texts, her conversation open. */
    private ContactFeedActivity conversation(String... texts) {
        // The user's first persona receives each text in the order given, so texts appear oldest
        // first.
        p = backend.personas(registeredUser(1).id).get(0);
        for (String text : texts) backend.inboundText(p.phoneNumber, ALICE, text);
        main = start();
        alice = contact(p, ALICE);
        ContactFeedActivity feed = open(main, alice);
        // A conversation lists a "(date)" row before its texts, so conversation("one", "two")
        // waits for 3 rows.
        Host.waitFor("the texts", () -> rows(feed, R.id.cf_feed).size() == texts.length + 1);
        return feed;
    }

    /**
     * The contact id is looked up on the server by number; get() fails the test when no contact
     * has that number.
     */
    private String contact(Model.Persona p, String number) {
        return backend.contacts(p.id).stream().filter(c -> c.phoneNumber.equals(number)).findFirst().get().id;
    }

    /**
     * Each request reads as "METHOD path", which is how the tests match them, query string
     * included.
     */
    private List<String> requests() {
        return backend.requests().stream().map(r -> r.method + " " + r.path).collect(Collectors.toList());
    }

    /**
     * Tab index 1 holds the conversations list read from R.id.gl_feed.
     */
    private static MainActivity tab(MainActivity main) {
        ((TabLayout) main.findViewById(R.id.mainTabLayout)).getTabAt(1).select();
        return main;
    }

    @Test
    public void tabShowsLatestOfEachConversationAndPullFetchesOnlyNewer() {
        // Two registered personas let one tab merge conversations of different numbers.
        Model.User user = registeredUser(2);
        Model.Persona mine = backend.personas(user.id).get(0), other = backend.personas(user.id).get(1);
        backend.inboundText(mine.phoneNumber, ALICE, "first");
        backend.inboundText(mine.phoneNumber, ALICE, "second");
        backend.inboundText(other.phoneNumber, BOB, "hello");
        main = tab(start());
        Host.waitFor("both numbers' conversations", () -> rows(main, R.id.gl_feed).size() == 2);
        // Newest first, and a single row per contact: Alice's older "first" is not listed.
        assertEquals(Arrays.asList("(212) 555-0902: hello", "(212) 555-0901: second"), rows(main, R.id.gl_feed));
        assertTrue(requests().contains("GET user/" + user.id + "/conversation"));

        // a pull asks only for what is newer than the newest stored; an unknown contact is fetched
        long newest = Instant.parse(backend.comms(other.id).get(0).updatedAt).toEpochMilli();
        // Clearing the log makes the following assertions see only the requests caused by the
        // pull.
        backend.clearRequests();
        backend.inboundText(mine.phoneNumber, ALICE, "third");
        // Carol has never texted before, so the app has no stored contact for her yet.
        backend.inboundText(mine.phoneNumber, CAROL, "new here");
        ((GlobalFeedView) main.findViewById(R.id.gl_feed_root)).onRefresh();
        Host.waitFor("the new conversation", () -> rows(main, R.id.gl_feed).size() == 3);
        // Carol's text is newest and Alice's "third" replaces "second", pushing Bob's row to the
        // bottom.
        assertEquals(Arrays.asList("(212) 555-0903: new here", "(212) 555-0901: third", "(212) 555-0902: hello"),
                rows(main, R.id.gl_feed));
        String carol = contact(mine, CAROL);
        // A refresh asks only for conversations newer than Bob's "hello", in pages of 40, and
        // fetches the unknown contact separately.
        assertTrue(requests().containsAll(Arrays.asList("GET persona/" + mine.id + "/contact/" + carol,
                "GET user/" + user.id + "/conversation?start=" + newest + "&direction=newer&limit=40")));
        // The fetched contact is stored locally, not just shown.
        assertNotNull(FlypApp.getInstance().getContactDAO().getContactforId(carol));

        ((RecyclerView) main.findViewById(R.id.gl_feed)).getChildAt(0).performClick();
        // Tapping the top row opens Carol's conversation, passing her id as the CONTACT_ID extra.
        assertEquals(carol, ((ContactFeedActivity) Host.next(main)).getIntent().getStringExtra("CONTACT_ID"));
    }

    @Test
    public void deletingRemovesTheConversationFromTabAndServer() {
        // Bob texts last, so his conversation is the top row when the long press comes.
        p = backend.personas(registeredUser(1).id).get(0);
        backend.inboundText(p.phoneNumber, ALICE, "from alice");
        backend.inboundText(p.phoneNumber, BOB, "from bob");
        main = tab(start());
        Host.waitFor("both conversations", () -> rows(main, R.id.gl_feed).size() == 2);
        alice = contact(p, ALICE);
        String bob = contact(p, BOB);

        // long press in the tab
        ((RecyclerView) main.findViewById(R.id.gl_feed)).getChildAt(0).performLongClick();
        // The long press shows a popup; its click listener is called directly with the delete
        // item.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.menu_comm_delete));
        Host.waitFor("bob's conversation gone", () -> rows(main, R.id.gl_feed).size() == 1);
        // The deletion reaches the server for Bob's contact only, and the local global store drops
        // his comms.
        assertTrue(requests().contains("DELETE persona/" + p.id + "/contact/" + bob + "/conversation"));
        assertEquals(Arrays.asList("(212) 555-0901: from alice"), rows(main, R.id.gl_feed));
        assertTrue(FlypApp.getInstance().getCommGlobalDAO().fetchCommsForContactId(bob).isEmpty());

        // the conversation's menu
        ContactFeedActivity feed = open(main, alice);
        // Waiting for the text makes sure the menu is used on a loaded screen.
        Host.waitFor("alice's text", () -> rows(feed, R.id.cf_feed).contains("from alice"));
        // The dialog showing before the menu click lets dialogAfter find the confirmation it
        // opens.
        Dialog before = ShadowDialog.getLatestDialog();
        shadowOf(feed).clickMenuItem(R.id.delete_thread);
        dialogAfter(before).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming finishes the conversation screen; then both the server and the local contact
        // store hold no comms for Alice.
        Host.waitFor("back to the main screen", feed::isFinishing);
        assertTrue(backend.comms(p.id).isEmpty());
        assertTrue(FlypApp.getInstance().getCommContactDAO().fetchCommsForContactId(alice).isEmpty());
    }

    @Test
    public void conversationShowsStoredThenNewerInOrderAndReloadsOnPush() {
        // Both texts are stored before the app starts, so the first load shows them under one date
        // row.
        ContactFeedActivity feed = conversation("one", "two");
        String path = "GET persona/" + p.id + "/contact/" + alice + "/conversation";
        assertEquals(Arrays.asList("(date)", "one", "two"), rows(feed, R.id.cf_feed));
        assertTrue(requests().contains(path));

        // a push for this conversation fetches what is newer than the stored
        long newest = Instant.parse(backend.comms(p.id).get(1).updatedAt).toEpochMilli();
        backend.clearRequests();
        // The data returned by inboundText is pushed as the server's notification for "three".
        push(backend.inboundText(p.phoneNumber, ALICE, "three"));
        Host.waitFor("the pushed text", () -> rows(feed, R.id.cf_feed).contains("three"));
        assertEquals(Arrays.asList("(date)", "one", "two", "three"), rows(feed, R.id.cf_feed));
        // A push fetch asks for up to 1000 newer texts; the request log is the failure message.
        assertTrue(requests().toString(), requests().contains(path + "?start=" + newest + "&direction=newer&limit=1000"));

        // opened again: the stored texts, then the newer one from the server
        feed.finish();
        // "four" arrives with no push, so only the reload on reopening can bring it in.
        backend.inboundText(p.phoneNumber, ALICE, "four");
        ContactFeedActivity again = open(main, alice);
        Host.waitFor("the newer text", () -> rows(again, R.id.cf_feed).contains("four"));
        // The stored texts show in order with the fetched one after them, under the same single
        // date row.
        assertEquals(Arrays.asList("(date)", "one", "two", "three", "four"), rows(again, R.id.cf_feed));
    }

    @Test
    public void sentTextKeepsItsEmojiAndAnEmptyOneIsNotSent() {
        ContactFeedActivity feed = conversation("hi");
        String post = "POST persona/" + p.id + "/contact/" + alice + "/conversation";
        // With an empty box the send button does nothing: after 500 ms of idling no POST was made.
        feed.findViewById(R.id.cf_button_send).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(requests().contains(post));

        // The surrogate pair encodes one character outside the Basic Multilingual Plane, which
        // must survive the round trip unchanged.
        String text = "see you \uD83D\uDE00 soon";
        EditText box = feed.findViewById(R.id.cf_message_text);
        box.setText(text);
        feed.findViewById(R.id.cf_button_send).performClick();
        Host.waitFor("the sent text", () -> rows(feed, R.id.cf_feed).contains(text));
        assertTrue(requests().contains(post));
        // A successful send empties the input box.
        assertEquals("", box.getText().toString());
        // Index 1 is the sent text (index 0 is "hi"); its local copy must keep the full text and
        // the "sent" status.
        Communication stored = FlypApp.getInstance().getCommContactDAO().fetch(backend.comms(p.id).get(1).id);
        assertEquals(text, stored.getContent());
        assertEquals("sent", stored.getStatus());

        // with the server out of reach, the send ends in the error alert
        Host.stopBackend();
        // The backend is restarted in finally so a failing assertion does not leave it stopped;
        // the reassignment keeps backend pointing at the running instance.
        try {
            box.setText("later");
            Dialog before = ShadowDialog.getLatestDialog();
            feed.findViewById(R.id.cf_button_send).performClick();
            TextView message = dialogAfter(before).findViewById(android.R.id.message);
            // Only the alert's start is checked, as more text may follow the error string.
            assertTrue(message.getText().toString().startsWith(feed.getString(R.string.error_cannot_load_conv)));
        } finally {
            backend = Host.restartBackend();
        }
    }
}
