/*
 * Exercises the Contacts features end to end under Robolectric, with the test backend reached over
 * HTTP and the app's local store read through ContactDAO. Before each test a fake phone contacts
 * provider is registered and contact permissions are granted; seed then posts contact groups to
 * the backend before start opens the app from its splash screen, so the app finds those contacts
 * when it loads. Each test drives the UI (row menus, the details screen, the keypad, the import
 * menus) and then checks three places: the requests the backend recorded, the local records, and
 * the rows on screen. The helpers share the inherited backend field, and they wait through until,
 * which retries while a row is not yet bound.
 */
package flyp.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import flyp.android.activities.AddToContactActivity;
import flyp.android.activities.ContactDetailsActivity;
import flyp.android.activities.ContactFeedActivity;
import flyp.android.activities.ImportActivity;
import flyp.android.activities.MainActivity;
import flyp.android.dialogs.PersonaSelectorDialog;
import flyp.android.fragments.ContactListFragment;
import flyp.android.fragments.DialerFragment;
import flyp.android.pojo.contact.Contact;
import flyp.android.splash.SplashActivity;
import flyp.android.storage.ContactDAO;
import flyp.android.util.view.RefreshManager;
import standin.backend.Model;

/** Contacts: the Contacts tab, adding, editing, deleting and importing contacts. */
public class ContactsTest extends AppTest {

    /** The phone's contacts provider, the host's part: phone rows in memory; inserts are taken. */
    public static class PhoneBook extends ContentProvider {
        /**
         * Shared by every provider instance and every test, so phone() empties it before each
         * test; each array follows the COLUMNS order, e.g. {"1","Kim","2","201-555-0161"} is _id
         * 1, name Kim, type 2, number 201-555-0161.
         */
        static final List<String[]> rows = new ArrayList<>(); // _id, display_name, type (data2), number (data1)
        private static final List<String> COLUMNS = Arrays.asList("_id", "display_name", "data2", "data1");

        @Override public boolean onCreate() { return true; }

        /**
         * Selection, arguments and sort order are ignored, so a query on the phone URI returns
         * every row in insertion order; any other URI gets an empty cursor that still carries the
         * requested columns.
         */
        @Override public Cursor query(Uri uri, String[] projection, String sel, String[] args, String sort) {
            String[] cols = projection != null ? projection : COLUMNS.toArray(new String[0]);
            MatrixCursor c = new MatrixCursor(cols);
            if (!uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) return c;
            for (String[] r : rows) {
                Object[] row = new Object[cols.length];
                // Projects each stored row onto the requested columns; a column outside the four
                // known ones is null, so the projection {"data1","photo"} on Kim's first row
                // yields {"201-555-0161", null}.
                for (int i = 0; i < cols.length; i++) row[i] = COLUMNS.contains(cols[i]) ? r[COLUMNS.indexOf(cols[i])] : null;
                c.addRow(row);
            }
            return c;
        }

        /**
         * The values are dropped and every insert answers with id 1 appended to the URI, so
         * nothing written to the phone book is kept or ever read back.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return ContentUris.withAppendedId(uri, 1); }
        @Override public String getType(Uri uri) { return null; }
        /**
         * Deletes and updates report zero rows changed.
         */
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Reads the records the app itself stored, to check what a UI action left in local storage.
     */
    private final ContactDAO contacts = new ContactDAO();

    @Before
    public void phone() {
        // The row list is static and would otherwise carry one test's phone contacts into the
        // next.
        PhoneBook.rows.clear();
        // Registering under ContactsContract.AUTHORITY routes the app's content resolver queries
        // for phone contacts to PhoneBook.
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        // Granted up front so the app's permission checks for reading and writing contacts and for
        // placing calls pass without any prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.CALL_PHONE);
    }

    @Test
    public void contactsTabListsTextsCallsAndBlocks() throws Exception {
        // Persona a gets five groups and b gets one. The expected list omits Zed, whose only
        // number is hidden, shows Amy once for her two numbers, and leaves out Carl, who belongs
        // to b. A letter header appears only on the first row of each letter, so later rows start
        // with a space. AZ Cab sorts before Alice, consistent with a case-sensitive order in which
        // 'Z' (90) precedes 'l' (108).
        Model.User user = registeredUser(2);
        Model.Persona a = backend.personas(user.id).get(0), b = backend.personas(user.id).get(1);
        seed(user, a.id, "[[{'name':'Bob','phoneNumber':'+12015550101'}],[{'name':'Alice','phoneNumber':'+12015550102'}],"
                + "[{'name':'Amy','phoneNumber':'+12015550103'},{'name':'Amy','phoneNumber':'+12015550104','visible':false}],"
                + "[{'name':'Zed','phoneNumber':'+12015550105','visible':false}],[{'name':'AZ Cab','phoneNumber':'+12015550107'}]]");
        seed(user, b.id, "[[{'name':'Carl','phoneNumber':'+12015550106'}]]");
        MainActivity main = start();
        // The persona is set directly and listeners are notified, so the list reloads for a alone.
        FlypApp.setSelectedPersona(FlypApp.getInstance().getPersonaDAO().getPersonaforId(a.id)); // as the drawer picks a number
        RefreshManager.getInstance().notifyListeners();
        RecyclerView list = list(main);
        until("a's contacts", () -> rows(list).equals(Arrays.asList("A AZ Cab", " Alice", " Amy", "B Bob")));

        rowMenu(list, "Bob", R.id.menu_contact_text);
        Intent feed = shadowOf(main).getNextStartedActivity();
        assertEquals(ContactFeedActivity.class.getName(), feed.getComponent().getClassName());
        // The feed is opened by the backend id of Bob's contact.
        assertEquals(byName(a.id, "Bob").id, feed.getStringExtra("CONTACT_ID"));

        rowMenu(list, "Alice", R.id.menu_contact_call);
        // One-element array so the waiting lambda can hand the started intent out; the call intent
        // may start later, so it is polled for rather than read once.
        Intent[] call = new Intent[1];
        until("a call", () -> (call[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CALL, call[0].getAction());
        // The dialled number is Alice's bridge number from the backend, not her own phone number.
        assertEquals("tel:" + byName(a.id, "Alice").bridgeNumber, call[0].getDataString());

        // Cleared so that request finds the POST sent by the block and not an earlier one.
        backend.clearRequests();
        rowMenu(list, "Amy", R.id.menu_contact_block);
        // The hidden number 0104 is the one polled, so the test also shows that blocking applies
        // to Amy's whole group, including members not shown.
        until("Amy blocked", () -> contacts.getContactForNumber(a.id, "+12015550104").isBlocked());
        // The block posts Amy's group with both members; the second member's blocked field reads
        // back as the string "true".
        JSONArray group = new JSONArray(request("POST", "persona/" + a.id + "/contact/groups").body).getJSONArray(0);
        assertEquals(2, group.length());
        assertEquals("true", group.getJSONObject(1).getString("blocked"));
        assertTrue(byName(a.id, "Amy").blocked);
        until("the blocked mark", () -> row(list, "Amy").findViewById(R.id.li_contact_blocked).getVisibility() == View.VISIBLE);

        // Picking the same item again unblocks; afterwards no contact of persona a on the backend
        // is still blocked.
        rowMenu(list, "Amy", R.id.menu_contact_block);
        until("Amy unblocked", () -> !contacts.getContactForNumber(a.id, "+12015550103").isBlocked());
        assertFalse(backend.contacts(a.id).stream().anyMatch(c -> c.blocked));
    }

    @Test
    public void addContactWithTwoNumbersThenRemoveOne() throws Exception {
        // A second screen is built from the same intent; it gets a picker open, has its state
        // saved, and is destroyed. The screen rebuilt from that state must show no picker before a
        // new one opens.
        MainActivity first = startRegistered(2); // "All Numbers" selected
        // a picker that a rotation rebuilds closes, and the rebuilt screen opens a new one
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, first.getIntent()).setup();
        first.finish();
        openPicker(screen.get());
        Bundle saved = new Bundle();
        screen.pause().stop().saveInstanceState(saved).destroy();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, first.getIntent()).setup(saved).get();
        until("the rebuilt picker closed", () -> main.getSupportFragmentManager().findFragmentByTag("TAG_PERSONA_SELECTOR") == null);
        openPicker(main);
        PersonaSelectorDialog picker = (PersonaSelectorDialog) main.getSupportFragmentManager().findFragmentByTag("TAG_PERSONA_SELECTOR");
        // The picker's list items are personas; the persona at index 1 is both the one clicked and
        // the one whose id pid records for later lookups.
        android.widget.ListAdapter numbers = ((AlertDialog) picker.getDialog()).getListView().getAdapter();
        String pid = ((flyp.android.pojo.persona.Persona) numbers.getItem(1)).getId();
        numbers.getView(1, null, null).performClick();
        ContactDetailsActivity details = (ContactDetailsActivity) Host.next(main);

        ((EditText) details.findViewById(R.id.cd_name_etxt)).setText("Dana Ross");
        // Entered without a country code; it is later found stored as +12015550121.
        number(details, 0).setText("2015550121");
        details.findViewById(R.id.cd_addPhoneNumber).performClick();
        // Lets the row added by the button get bound before number(details, 1) looks for it.
        Host.frame();
        number(details, 1).setText("2015550122");
        ((Spinner) row(details, 1).findViewById(R.id.cd_typeSpinner)).setSelection(2);
        backend.clearRequests();
        shadowOf(details).clickMenuItem(R.id.save);
        // The save is taken as finished once the list footer turns invisible.
        until("the group saved", () -> details.findViewById(R.id.cd_listFooter).getVisibility() == View.INVISIBLE);

        // A single group holding both numbers was posted.
        JSONArray sent = new JSONArray(request("POST", "persona/" + pid + "/contact/groups").body);
        assertEquals(1, sent.length());
        assertEquals(2, sent.getJSONArray(0).length());
        List<Model.Contact> onServer = backend.contacts(pid);
        assertEquals(2, onServer.size());
        // Each number is its own backend contact; both share Dana's name, their bridge numbers
        // match locally, and they share one group id.
        for (Model.Contact s : onServer) {
            Contact c = contacts.getContactforId(s.id);
            assertEquals("Dana Ross", c.getName());
            assertEquals(s.bridgeNumber, c.getBridgeNumber());
            assertEquals(onServer.get(0).groupId, c.getGroupId());
        }
        assertEquals("Dana Ross", ((TextView) details.findViewById(R.id.cd_name_txt)).getText().toString());
        assertEquals(2, ((RecyclerView) details.findViewById(R.id.cd_contactList)).getAdapter().getItemCount());
        assertTrue(contacts.getContactForNumber(pid, "+12015550121").isVisible());
        assertEquals(details.getString(R.string.title_work), contacts.getContactForNumber(pid, "+12015550122").getPhoneType());

        // edit: the second number removed is hidden, locally and on the backend
        shadowOf(details).clickMenuItem(R.id.edit);
        Host.frame();
        String removed = contacts.getContactForNumber(pid, "+12015550122").getId();
        // No row order is assumed after editing begins, so the index of the 0122 row is looked up.
        int at = number(details, 0).getText().toString().endsWith("0122") ? 0 : 1;
        row(details, at).findViewById(R.id.cd_deleteNumber).performClick();
        Host.frame();
        backend.clearRequests();
        shadowOf(details).clickMenuItem(R.id.save);
        // The wait is on the POST; the DELETE for the removed number is read only after that.
        until("the group saved again", () -> backend.requests().stream().anyMatch(r -> r.method.equals("POST")));
        JSONObject delete = new JSONObject(request("DELETE", "persona/" + pid + "/contact").body);
        assertEquals(removed, delete.getJSONArray("contactIds").getString(0));
        // A removed number is hidden and leaves its group, both locally and on the backend, rather
        // than being deleted.
        Contact hidden = contacts.getContactforId(removed);
        assertFalse(hidden.isVisible());
        assertNull(hidden.getGroupId());
        assertFalse(backend.contacts(pid).stream().filter(c -> c.id.equals(removed)).findFirst().get().visible);
    }

    @Test
    public void detailsScreenRefusesEmptyNameAndInvalidNumber() {
        MainActivity main = startRegistered(1);
        String pid = FlypApp.getSelectedPersona().getId();
        // WRITE with a persona id opens an empty, editable form for a new contact of that persona.
        Intent intent = new Intent(main, ContactDetailsActivity.class)
                .putExtra("OPERATION", "WRITE").putExtra("PERSONA_ID", pid);
        ContactDetailsActivity details = (ContactDetailsActivity) Host.open(intent);
        number(details, 0).setText("2015550131");
        shadowOf(details).clickMenuItem(R.id.save);
        // The name is checked first: a valid number with an empty name is still refused.
        assertEquals(details.getString(R.string.error_contact_name_empty_text), alertMessage());

        ((EditText) details.findViewById(R.id.cd_name_etxt)).setText("Gil");
        // Seven digits lack an area code; the ten digits 1234567890 are refused as not a US
        // number.
        number(details, 0).setText("5550131");
        shadowOf(details).clickMenuItem(R.id.save);
        assertEquals("Please enter the full number, including the area code.", alertMessage());
        number(details, 0).setText("1234567890");
        shadowOf(details).clickMenuItem(R.id.save);
        assertEquals(details.getString(R.string.error_number_not_us_text), alertMessage());
        // Runs main-looper work queued within a second, so any contact request or local save
        // triggered by the refused saves would be recorded before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(backend.requests().stream().noneMatch(r -> r.path.contains("/contact")));
        assertTrue(contacts.getAllVisible(pid).isEmpty());
    }

    @Test
    public void deleteContactFromDetailsAndFromList() throws Exception {
        Model.User user = registeredUser(1);
        String pid = backend.personas(user.id).get(0).id;
        // Hal has one shown and one hidden number, so the list shows two rows, Hal and Ivy.
        seed(user, pid, "[[{'name':'Hal','phoneNumber':'+12015550141'},{'name':'Hal','phoneNumber':'+12015550142','visible':false}],"
                + "[{'name':'Ivy','phoneNumber':'+12015550143'}]]");
        MainActivity main = start();
        until("the contacts", () -> rows(list(main)).size() == 2);

        row(list(main), "Hal").performClick();
        ContactDetailsActivity details = (ContactDetailsActivity) Host.next(main);
        shadowOf(details).clickMenuItem(R.id.edit);
        backend.clearRequests();
        details.findViewById(R.id.cd_deleteContact).performClick();
        // Lets the confirmation dialog appear before its positive button is pressed.
        Host.frame();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until("back to the main screen", details::isFinishing);
        JSONObject body = new JSONObject(request("DELETE", "persona/" + pid + "/contact").body);
        // Deleting from details sends both of Hal's ids, the hidden one included; the shown number
        // becomes hidden and the hidden one loses its group id.
        assertEquals(2, body.getJSONArray("contactIds").length());
        assertFalse(contacts.getContactForNumber(pid, "+12015550141").isVisible());
        assertNull(contacts.getContactForNumber(pid, "+12015550142").getGroupId());
        assertTrue(backend.contacts(pid).stream().filter(c -> c.name.equals("Hal")).noneMatch(c -> c.visible));

        // Notifying listeners makes the list reload from local storage without the deleted
        // contact.
        RefreshManager.getInstance().notifyListeners();
        until("Hal gone", () -> rows(list(main)).equals(Arrays.asList("I Ivy")));
        // Deleting from the row menu hides Ivy on the backend and locally instead of removing her.
        rowMenu(list(main), "Ivy", R.id.menu_contact_delete);
        until("Ivy gone", () -> rows(list(main)).isEmpty());
        assertFalse(backend.contacts(pid).stream().filter(c -> c.phoneNumber.equals("+12015550143")).findFirst().get().visible);
        assertFalse(contacts.getContactForNumber(pid, "+12015550143").isVisible());
    }

    @Test
    public void addNumberFromKeypadToExistingContact() throws Exception {
        Model.User user = registeredUser(1);
        String pid = backend.personas(user.id).get(0).id;
        seed(user, pid, "[[{'name':'Jon','phoneNumber':'+12015550151'}]]");
        MainActivity main = start();
        ((ViewPager) main.findViewById(R.id.mainPager)).setCurrentItem(2);
        Host.frame();
        View keypad = fragment(main, DialerFragment.class).getView();
        ((TextView) keypad.findViewById(R.id.dialer_number_text)).setText("2015550152");
        keypad.findViewById(R.id.dialer_button_add).performClick();
        AddToContactActivity pick = (AddToContactActivity) Host.next(main);
        RecyclerView known = pick.findViewById(R.id.atc_contactList);
        // The pick screen lists the single seeded contact.
        until("the contacts to pick from", () -> rows(known).size() == 1);

        row(known, "Jon").performClick();
        ContactDetailsActivity details = (ContactDetailsActivity) Host.next(pick);
        // Picking a contact opens its details and closes the pick screen; the new number fills a
        // second row already formatted as +1 201-555-0152.
        assertTrue(pick.isFinishing());
        assertEquals("+1 201-555-0152", number(details, 1).getText().toString());
        backend.clearRequests();
        shadowOf(details).clickMenuItem(R.id.save);
        // Saving adds the number to Jon's existing group, with one group id locally and two
        // contacts in that group on the backend.
        until("the number added", () -> contacts.getContactForNumber(pid, "+12015550152") != null);
        Contact jon = contacts.getContactForNumber(pid, "+12015550151");
        assertNotNull(jon.getGroupId());
        assertEquals(jon.getGroupId(), contacts.getContactForNumber(pid, "+12015550152").getGroupId());
        assertEquals(2, backend.contacts(pid).stream().filter(c -> jon.getGroupId().equals(c.groupId)).count());

        // back on the Contacts tab, its row still opens the contact itself
        row(list(main), "Jon").performClick();
        // The number to add must not carry over: a later tap on Jon's row opens a plain READ view
        // with no NUMBER_TO_ADD.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals("READ", open.getStringExtra("OPERATION"));
        assertNull(open.getStringExtra("NUMBER_TO_ADD"));
    }

    @Test
    public void importChosenPhoneContacts() throws Exception {
        MainActivity main = startRegistered(1);
        String pid = FlypApp.getSelectedPersona().getId();
        // Kim has two rows sharing _id 1, Lou has one, and _id 3 is named by its own number; the
        // four rows are expected to give two entries, and checking Kim's entry posts both of her
        // numbers as one group.
        PhoneBook.rows.addAll(Arrays.asList(new String[]{"1", "Kim", "2", "201-555-0161"},
                new String[]{"1", "Kim", "3", "201-555-0162"}, new String[]{"2", "Lou", "2", "201-555-0163"},
                new String[]{"3", "+1 201-555-0164", "2", "201-555-0164"}));
        menu(main, R.id.import_contacts);
        ImportActivity importing = (ImportActivity) Host.next(main);
        RecyclerView phone = importing.findViewById(R.id.import_list);
        until("the phone's contacts", () -> phone.getAdapter() != null && phone.getAdapter().getItemCount() == 2);
        Host.frame();
        row(phone, "Kim").findViewById(R.id.li_native_checkbox).performClick();
        backend.clearRequests();
        shadowOf(importing).clickMenuItem(R.id.import_done);
        until("the import", importing::isFinishing);

        JSONArray sent = new JSONArray(request("POST", "persona/" + pid + "/contact/groups").body);
        assertEquals(1, sent.length());
        assertEquals(2, sent.getJSONArray(0).length());
        // The toast counts numbers imported (2), not contacts.
        assertEquals(importing.getString(R.string.imported_how_many) + 2 + importing.getString(R.string.number_s),
                ShadowToast.getTextOfLatestToast());
        Contact kim = contacts.getContactForNumber(pid, "+12015550161");
        assertTrue(kim.isVisible());
        assertEquals(kim.getGroupId(), contacts.getContactForNumber(pid, "+12015550162").getGroupId());
        // Lou was not checked, so none of her numbers is stored.
        assertNull(contacts.getContactForNumber(pid, "+12015550163"));

        // with the server down, the failed import takes its progress down
        menu(main, R.id.import_contacts);
        ImportActivity again = (ImportActivity) Host.next(main);
        RecyclerView left = again.findViewById(R.id.import_list);
        until("the phone's contacts", () -> left.getAdapter() != null && left.getAdapter().getItemCount() > 0);
        Host.frame();
        row(left, "Lou").findViewById(R.id.li_native_checkbox).performClick();
        // With the backend stopped, the import must fail and close its progress dialog; the
        // finally block restarts the backend and assigns it to the field, so later helpers and
        // tests talk to the live one.
        Host.stopBackend();
        try {
            shadowOf(again).clickMenuItem(R.id.import_done);
            Dialog progress = ShadowDialog.getLatestDialog();
            until("the failed import", () -> !progress.isShowing());
        } finally {
            backend = Host.restartBackend();
        }
    }

    @Test
    public void importAllPhoneContactsInBatches() throws Exception {
        MainActivity main = startRegistered(1);
        String pid = FlypApp.getSelectedPersona().getId();
        // Sixteen valid numbers, 201-555-0210 through 201-555-0225, named Person A through Person
        // P; the row numbered 12345 is expected to be dropped.
        for (int i = 0; i < 16; i++) PhoneBook.rows.add(new String[]{"" + i, "Person " + (char) ('A' + i), "2", "201-555-02" + (10 + i)});
        PhoneBook.rows.add(new String[]{"99", "Nobody", "2", "12345"});
        RecyclerView list = list(main);
        backend.clearRequests();
        menu(main, R.id.import_all);
        until("the imported list", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 16);
        List<Model.Received> posts = backend.requests().stream().filter(r -> r.method.equals("POST")).collect(Collectors.toList());
        // Sixteen contacts arrive in two POSTs of 15 and 1, so the import sends batches of at most
        // 15.
        assertEquals(2, posts.size());
        assertEquals(15, new JSONArray(posts.get(0).body).length());
        assertEquals(1, new JSONArray(posts.get(1).body).length());
        assertEquals(16, contacts.getAllVisible(pid).size());
        assertEquals(16, backend.contacts(pid).size());
        assertEquals(main.getString(R.string.imported_how_many) + 16 + main.getString(R.string.number_s),
                ShadowToast.getTextOfLatestToast());
    }

    // ------------------------------------------------------------------ helpers

    /** Contacts the user already keeps on the backend (from another phone), posted as any client would. */
    private void seed(Model.User user, String personaId, String groups) throws Exception {
        // Posts straight to the backend with the user's id and token headers, outside the app.
        HttpURLConnection c = (HttpURLConnection) new URL(backend.baseUrl() + "persona/" + personaId + "/contact/groups").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.setRequestProperty("X-Flyp-User-ID", user.id);
        c.setRequestProperty("X-Flyp-Auth-Token", user.authToken);
        // Single quotes let the JSON be written in Java literals without escapes; they become
        // double quotes before sending.
        c.getOutputStream().write(groups.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
        // getResponseCode sends the request and waits for the reply, so the seed is on the backend
        // before the app starts.
        assertEquals(200, c.getResponseCode());
    }

    /** Waits as Host.waitFor, taking a row not yet bound for a condition not yet met. */
    private static void until(String what, java.util.function.BooleanSupplier condition) {
        // Only AssertionError, as thrown by row or a helper that finds nothing, counts as not yet;
        // any other exception ends the wait at once.
        Host.waitFor(what, () -> {
            try {
                return condition.getAsBoolean();
            } catch (AssertionError rowNotBoundYet) {
                return false;
            }
        });
    }

    private MainActivity start() {
        // Opens the splash screen and takes the MainActivity it leads to; startup traffic is
        // cleared so later request lookups do not match it.
        MainActivity main = (MainActivity) Host.next(Host.open(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)));
        backend.clearRequests();
        return main;
    }

    /**
     * Returns the first matching request, or fails with a list of every recorded request.
     */
    private Model.Received request(String method, String path) {
        return backend.requests().stream().filter(r -> r.method.equals(method) && r.path.equals(path)).findFirst()
                .orElseThrow(() -> new AssertionError("no " + method + " " + path + " in " + backend.requests()));
    }

    private Model.Contact byName(String personaId, String name) {
        // Throws NoSuchElementException when the persona has no contact of that name.
        return backend.contacts(personaId).stream().filter(c -> c.name.equals(name)).findFirst().get();
    }

    private static <T extends Fragment> T fragment(MainActivity main, Class<T> type) {
        // Returns the first attached fragment of the given type, or fails naming the type.
        return main.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).map(type::cast)
                .findFirst().orElseThrow(() -> new AssertionError("no " + type.getSimpleName()));
    }

    private static void openPicker(MainActivity main) {
        // The button is looked up next to the list, through its parent, once the list has an
        // adapter.
        until("the contacts tab", () -> list(main).getAdapter() != null);
        ((View) list(main).getParent()).findViewById(R.id.contact_list_fab).performClick();
        until("the number picker", () -> main.getSupportFragmentManager().findFragmentByTag("TAG_PERSONA_SELECTOR") != null);
    }

    /**
     * Looked up again on each call, since a rebuilt screen gets new fragments and views.
     */
    private static RecyclerView list(MainActivity main) {
        return fragment(main, ContactListFragment.class).getView().findViewById(R.id.rv_contact_list);
    }

    /** The rows shown, each as "header name" (contacts) or its name (phone contacts). */
    private static List<String> rows(RecyclerView list) {
        // Runs pending frames first; only children currently laid out are read, not every adapter
        // item.
        Host.frame();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Phone-import rows have no header view, so their entry is just the name.
            TextView header = list.getChildAt(i).findViewById(R.id.li_contact_category);
            rows.add((header != null ? header.getText() + " " : "") + name(list.getChildAt(i)));
        }
        return rows;
    }

    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // The first row with exactly that name wins.
            if (name(list.getChildAt(i)).equals(name)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + name + " in " + rows(list));
    }

    private static String name(View row) {
        TextView name = row.findViewById(R.id.li_contact_name);
        // Contact rows carry li_contact_name, and phone-import rows carry li_native_name.
        return (name != null ? name : (TextView) row.findViewById(R.id.li_native_name)).getText().toString();
    }

    private static View row(ContactDetailsActivity details, int i) {
        Host.frame();
        // A position that is not bound yet has no view holder, and reading itemView then throws
        // NullPointerException.
        return ((RecyclerView) details.findViewById(R.id.cd_contactList)).findViewHolderForAdapterPosition(i).itemView;
    }

    private static EditText number(ContactDetailsActivity details, int i) {
        return row(details, i).findViewById(R.id.cd_editNumber);
    }

    /** Opens a contact row's menu and picks the item. */
    private static void rowMenu(RecyclerView list, String name, int item) {
        // The row's more button opens its popup; the item is then passed straight to the popup's
        // listener instead of being clicked.
        row(list, name).findViewById(R.id.li_contact_more).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
    }

    /** Picks an item of the Contacts tab's options menu. */
    private static void menu(MainActivity main, int item) {
        // The Contacts options menu is inflated into a standalone MenuBuilder, and the chosen item
        // goes straight to the fragment's onOptionsItemSelected without any menu being shown.
        MenuBuilder menu = new MenuBuilder(main);
        main.getMenuInflater().inflate(R.menu.contacts_activity_actions, menu);
        fragment(main, ContactListFragment.class).onOptionsItemSelected(menu.findItem(item));
    }

    private static String alertMessage() {
        // Runs pending frames so the alert is showing, then reads its message and dismisses it so
        // the next check starts from a closed alert.
        Host.frame();
        Dialog d = ShadowDialog.getLatestDialog();
        String message = ((TextView) d.findViewById(android.R.id.message)).getText().toString();
        d.dismiss();
        return message;
    }
}
