/*
 * Drives the main screen's number drawer end to end against the test backend. Each test calls
 * start first, because it alone sets main and numbers: it seeds two numbers for a new user, lets
 * the test alter them, then launches the splash screen and takes the main screen it leads to.
 * Helpers find drawer rows by their shown name and fire row-menu items through the Robolectric
 * popup shadow. Results are checked in three places: what the app posted, what its local store
 * holds (local) and what the server holds. Host.frame and Host.waitFor advance the looper so that
 * asynchronous loads and saves finish before the assertions run.
 */
package flyp.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import flyp.android.activities.ChangeColorActivity;
import flyp.android.activities.MainActivity;
import flyp.android.activities.NumberSelectorActivity;
import flyp.android.activities.NumberSettingsActivity;
import flyp.android.activities.PurchaseSetupActivity;
import flyp.android.activities.SettingsActivity;
import flyp.android.activities.SystemPlanDetailsActivity;
import flyp.android.activities.VoicemailActivity;
import flyp.android.pojo.persona.Persona;
import flyp.android.splash.SplashActivity;
import flyp.android.storage.PreferenceManager;
import flyp.android.util.image.AssetManager;
import standin.backend.Model;

/** The numbers in the main screen's drawer: switch, do-not-disturb, swap, settings, colour, share. */
public class MyNumbersTest extends AppTest {

    /**
     * Set only by start, so every helper that reads the screen needs start to have run.
     */
    private MainActivity main;
    private List<Model.Persona> numbers;

    /** A user with two numbers, as the server holds them before the app starts. */
    private void start(Consumer<List<Model.Persona>> before) {
        // registeredUser(2) creates the user and two numbers on the server; the callback runs
        // before the app is launched, so the tests use it to change these numbers ahead of the
        // first load.
        numbers = backend.personas(registeredUser(2).id);
        before.accept(numbers);
        // Splash hands on to one screen; Host.next opens it, and for a registered user that screen
        // is the main one, hence the cast.
        main = (MainActivity) Host.next(Host.open(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)));
    }

    /** A text to the number from someone the user keeps as a contact. */
    private void textFromContact(Model.Persona to, String from) {
        // The text adds a conversation to the feed; making the sender's contacts visible is what
        // puts them in the contact list that shown(R.id.rv_contact_list) counts.
        backend.inboundText(to.phoneNumber, from, "hello");
        backend.contacts(to.id).forEach(c -> c.visible = true);
    }

    private void start() {
        start(n -> {});
    }

    private static Persona local(String id) {
        // Reads the app's own database rather than the server, so an assertion on it shows the
        // change was stored on the device.
        return FlypApp.getInstance().getPersonaDAO().getPersonaforId(id);
    }

    /** The drawer's row showing this name ("All Numbers" or a number's name). */
    private View row(String name) {
        // A frame first, so the list has laid out rows for any change; only laid-out children are
        // searched, and a row scrolled out of view would end in the AssertionError below.
        Host.frame();
        ListView list = main.findViewById(R.id.nav_persona_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.nav_personaName)).getText().toString().equals(name)) return row;
        }
        throw new AssertionError("no drawer row " + name);
    }

    /** Picks an item of a drawer row's menu, as a tap on it would. */
    private void menu(String name, int item) {
        row(name).findViewById(R.id.nav_personaMenu).performClick();
        // The row's menu button builds a PopupMenu; the shadow keeps the latest one, and calling
        // its listener with the found item acts as a tap on that item.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        // Lets whatever the item started, a dialog or a new screen, settle before the caller
        // looks.
        Host.frame();
    }

    private int shown(int recyclerId) {
        RecyclerView list = main.findViewById(recyclerId);
        // Gives -1 while the list has no adapter yet, so a wait on a count keeps polling instead
        // of matching an empty list.
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    private List<String> posts(String path) {
        // Bodies of every POST to exactly this path, in the order the backend recorded them, so
        // get(0) is the first such save.
        return backend.requests().stream().filter(r -> r.method.equals("POST") && r.path.equals(path))
                .map(r -> r.body).collect(Collectors.toList());
    }

    private static String dialogMessage() {
        // Expects a dialog to have been shown; with none, the latest dialog is null and this
        // throws.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static String sharedText(Intent chooser) {
        // The shared text sits in the intent wrapped by the chooser, so the action is checked
        // first and a different started intent fails here with a clear message.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void switchingNumberShowsItsContactsAndConversationsAndAnInactiveOneOpensRecharge() {
        // One contact for the first number and two for the second: All Numbers shows 3 contacts
        // and 3 conversations, Number 2 shows 2 of each.
        start(n -> {
            textFromContact(n.get(0), "+12125550901");
            textFromContact(n.get(1), "+12125550902");
            textFromContact(n.get(1), "+12125550903");
            // the first number expired before it was created: inactive until recharged
            n.get(0).planId = "pl-us-30";
            n.get(0).expiration = "2020-01-01T00:00:00Z";
        });

        Host.waitFor("all numbers' contacts and conversations", () -> shown(R.id.rv_contact_list) == 3 && shown(R.id.gl_feed) == 3);
        row("Number 2").performClick();
        assertEquals(numbers.get(1).id, FlypApp.getSelectedPersona().getId());
        Host.waitFor("the second number's contacts and conversations",
                () -> shown(R.id.rv_contact_list) == 2 && shown(R.id.gl_feed) == 2);
        assertEquals("Number 2", main.getSupportActionBar().getTitle());

        row("All Numbers").performClick();
        // All Numbers clears the selection instead of selecting a number.
        assertNull(FlypApp.getSelectedPersona());
        Host.waitFor("all contacts and conversations again", () -> shown(R.id.rv_contact_list) == 3 && shown(R.id.gl_feed) == 3);

        row("Number 1").performClick();
        // The first number is inactive, so tapping it does not switch: the app fetches its plan
        // and starts plan details in recharge mode for that number.
        Intent recharge = Host.started(main);
        assertTrue(backend.requests().stream().anyMatch(r -> r.path.equals("plan/pl-us-30")));
        assertEquals(SystemPlanDetailsActivity.class.getName(), recharge.getComponent().getClassName());
        assertTrue(recharge.getBooleanExtra("recharge", false));
        assertEquals(numbers.get(0).id, recharge.getStringExtra("PERSONA_ID"));
    }

    @Test
    public void doNotDisturbFromTheDrawerReachesServerDatabaseBannerAndBell() {
        start();
        Model.Persona first = numbers.get(0);
        // The row's bell sets that number quiet; the wait polls the local store, and only after it
        // are the posted body, server state, banner and bell checked.
        row("Number 1").findViewById(R.id.nav_personaStatus).performClick();
        Host.waitFor("the number's update saved", () -> "donotdisturb".equals(local(first.id).getStatus()));
        assertTrue(posts("persona/" + first.id).get(0).contains("\"status\":\"donotdisturb\""));
        assertEquals("donotdisturb", backend.persona(first.id).status);
        TextView banner = main.findViewById(R.id.banner_dnd_txt);
        Host.waitFor("the banner", () -> banner.getText().toString().endsWith("Number 1"));
        View bell = row("Number 1").findViewById(R.id.nav_personaStatus);
        // getCreatedFromResId tells which drawable resource the bell's background was loaded from.
        assertEquals(R.drawable.dnd_on, shadowOf(bell.getBackground()).getCreatedFromResId());

        // the bell of "All Numbers": not all are quiet yet, so all become quiet
        row("All Numbers").findViewById(R.id.nav_personaStatus).performClick();
        Host.waitFor("both numbers quiet", () -> numbers.stream().allMatch(p -> "donotdisturb".equals(backend.persona(p.id).status))
                && numbers.stream().allMatch(p -> "donotdisturb".equals(local(p.id).getStatus())));
        // Once both numbers are quiet the banner no longer ends with a single number's name.
        Host.waitFor("the banner for all", () -> !banner.getText().toString().endsWith("Number 1"));
        assertEquals(R.drawable.dnd_on, shadowOf(row("Number 2").findViewById(R.id.nav_personaStatus).getBackground()).getCreatedFromResId());
    }

    @Test
    public void swapFromTheRowMenuReplacesTheNumberAndARefusalShowsItsError() {
        start(n -> textFromContact(n.get(0), "+12125550904"));
        Model.Persona first = numbers.get(0);
        // The contact seeded for the first number is on the device before the swap, so its absence
        // afterwards shows the swap removed it.
        assertEquals(1, FlypApp.getInstance().getContactDAO().getAllVisible(first.id).size());
        menu("Number 1", R.id.menu_swap_number);

        Activity selector = Host.next(main);
        assertTrue(selector instanceof NumberSelectorActivity);
        // Opening the selector follows exactly one swap check on the server for this menu pick.
        assertEquals(1, posts("persona/" + first.id + "/swap/check").size());
        assertTrue(selector.getIntent().getBooleanExtra(NumberSelectorActivity.SWAP_MODE, false));
        // The selector starts on the current number's area code, characters 2 to 4 of a +1 number:
        // +12125550904 gives 212.
        assertEquals(first.phoneNumber.substring(2, 5), ((TextView) selector.findViewById(R.id.ns_areacode)).getText().toString());
        // another area code, as the user may type: one no other test of this class has drawn on
        ((TextView) selector.findViewById(R.id.ns_areacode)).setText("720");
        ListView offered = selector.findViewById(R.id.ns_numberList);
        Host.waitFor("numbers in that area code", () -> offered.getAdapter() != null && offered.getAdapter().getCount() > 0);
        // Picking a number shows a confirm dialog, and its positive button ends the selector with
        // the chosen number in its result.
        offered.performItemClick(offered.getAdapter().getView(0, null, offered), 0, 0);
        Host.frame();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Host.frame();
        assertTrue(selector.isFinishing());
        Intent result = shadowOf(selector).getResultIntent();
        String chosen = result.getStringExtra("number");

        // The selector's result is handed to main by hand, as the platform would on return.
        shadowOf(main).receiveResult(selector.getIntent(), Activity.RESULT_OK, result);
        // the swap deletes and recreates the stored number, so the screen tells when it is done
        Host.waitFor("the swapped number shown", () -> ((TextView) row("Number 1").findViewById(R.id.nav_personaNumber))
                .getText().toString().replaceAll("\\D", "").endsWith(chosen.substring(2)));
        assertEquals(chosen, local(first.id).getNumber());
        assertTrue(posts("persona/" + first.id + "/swap").get(0).contains(chosen));
        assertEquals(chosen, backend.persona(first.id).phoneNumber);
        assertTrue(FlypApp.getInstance().getContactDAO().getAllVisible(first.id).isEmpty());

        // an expired number may not swap: the server refuses the check
        first.expiration = "2020-01-01T00:00:00Z";
        menu("Number 1", R.id.menu_swap_number);
        Host.waitFor("the refusal", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && dialogMessage().equals(main.getString(R.string.activity_main_swap_expired)));
        // The refusal keeps the app on the main screen: no selector is started.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void numberSettingsSaveRenameAndDoNotDisturbOnBackAndOpenTheirScreens() {
        start();
        Model.Persona second = numbers.get(1);
        menu("Number 2", R.id.menu_number_settings);
        NumberSettingsActivity settings = (NumberSettingsActivity) Host.next(main);

        TextView name = settings.findViewById(R.id.ns_EditName);
        name.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        name.setText("Work");
        settings.findViewById(R.id.ns_dndSwitch).performClick();
        // Back is what saves: one post carries the new name and status together, then the screen
        // finishes.
        settings.onBackPressed();
        Host.waitFor("the settings saved", () -> settings.isFinishing());
        String body = posts("persona/" + second.id).get(0);
        assertTrue(body, body.contains("\"name\":\"Work\"") && body.contains("\"status\":\"donotdisturb\""));
        assertEquals("Work", backend.persona(second.id).name);
        assertEquals("Work", local(second.id).getName());
        assertEquals("donotdisturb", local(second.id).getStatus());
        TextView banner = main.findViewById(R.id.banner_dnd_txt);
        Host.waitFor("the banner", () -> banner.getText().toString().endsWith("Work"));

        // The row is now found under its new name.
        menu("Work", R.id.menu_number_settings);
        NumberSettingsActivity next = (NumberSettingsActivity) Host.next(main);
        next.findViewById(R.id.ns_Greeting).performClick();
        Intent greeting = shadowOf(next).getNextStartedActivity();
        assertEquals(VoicemailActivity.class.getName(), greeting.getComponent().getClassName());
        assertEquals(second.id, greeting.getStringExtra("PERSONA_ID"));
        next.findViewById(R.id.ns_Color).performClick();
        Intent colour = shadowOf(next).getNextStartedActivity();
        assertEquals(ChangeColorActivity.class.getName(), colour.getComponent().getClassName());
        // The colour screen receives the number's colour index as a string extra.
        assertEquals(local(second.id).getColorIndex(), colour.getStringExtra("COLOR_INDEX"));
        next.findViewById(R.id.ns_subscribeButton).performClick();
        assertEquals(PurchaseSetupActivity.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
        // Subscribe starts purchase setup and finishes the settings screen.
        assertTrue(next.isFinishing());

        // with the server down, the failed save takes its progress down
        menu("Work", R.id.menu_number_settings);
        NumberSettingsActivity failing = (NumberSettingsActivity) Host.next(main);
        failing.findViewById(R.id.ns_dndSwitch).performClick();
        // The backend stops only after the switch is flipped, so the save on back is what fails.
        Host.stopBackend();
        try {
            failing.onBackPressed();
            // The progress dialog the save shows; the wait passes once the failure dismisses it.
            Dialog saving = ShadowDialog.getLatestDialog();
            Host.waitFor("the failed save", () -> !saving.isShowing());
        } finally {
            // In finally, so later tests get a backend even when the wait fails; the restarted one
            // is stored in the field the helpers read.
            backend = Host.restartBackend();
        }
    }

    @Test
    public void colourPickedIsSavedUnderItsIndexRepaintsAndRestoresTheDefault() {
        start();
        String index = local(numbers.get(1).id).getColorIndex();
        // The colour before any pick, kept to check both the save without a pick and the restore
        // at the end.
        int before = AssetManager.getInstance().getPersonaColor(index);
        row("Number 2").performClick();
        menu("Number 2", R.id.menu_number_settings);
        Activity settings = Host.next(main);
        // saved with no pick, the colour shown is kept
        settings.findViewById(R.id.ns_Color).performClick();
        Host.next(settings).findViewById(R.id.changeColorSave).performClick();
        // Saved under PERSONA_COLOR plus the index; a missing key gives -1, which would fail the
        // match.
        assertEquals(before, PreferenceManager.getInstance().getInt("PERSONA_COLOR" + index, -1));
        settings.findViewById(R.id.ns_Color).performClick();
        ChangeColorActivity picker = (ChangeColorActivity) Host.next(settings);

        View field = picker.findViewById(R.id.changeColorGradientTop);
        // A down and an up a third of the way across the gradient's top pick a colour there, and
        // the picker shows it as #RRGGBB.
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, field.getWidth() / 3f, 1, 0));
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, field.getWidth() / 3f, 1, 0));
        String hex = ((TextView) picker.findViewById(R.id.changeColorText)).getText().toString();
        assertTrue(hex, hex.matches("#[0-9A-F]{6}"));
        picker.findViewById(R.id.changeColorSave).performClick();
        assertTrue(picker.isFinishing());

        int saved = PreferenceManager.getInstance().getInt("PERSONA_COLOR" + index, -1);
        // The stored int carries alpha; masking with 0xFFFFFF keeps the RGB, so 0xFF3366CC formats
        // as #3366CC, the text shown.
        assertEquals(hex, String.format("#%06X", 0xFFFFFF & saved));
        assertFalse(saved == before);
        assertEquals(saved, AssetManager.getInstance().getPersonaColor(index));
        // Number 2 was selected above, so after a frame the main screen's tab bar is painted in
        // its saved colour.
        Host.frame();
        android.graphics.drawable.ColorDrawable tabs =
                (android.graphics.drawable.ColorDrawable) main.findViewById(R.id.mainTabLayout).getBackground();
        assertEquals(saved, tabs.getColor());

        settings.findViewById(R.id.ns_Color).performClick();
        ChangeColorActivity again = (ChangeColorActivity) Host.next(settings);
        // Restore default from the options menu finishes the picker and returns the index to the
        // colour read at the start.
        shadowOf(again).clickMenuItem(R.id.change_color_restore_default);
        assertTrue(again.isFinishing());
        assertEquals(before, AssetManager.getInstance().getPersonaColor(index));
    }

    @Test
    public void sharingFromRowMenuNumberSettingsAndAppSettingsOpensTheChooser() {
        start();
        Model.Persona first = numbers.get(0);
        // The last four digits, found in the share text whatever formatting it uses.
        String local = first.phoneNumber.substring(first.phoneNumber.length() - 4);

        menu("Number 1", R.id.menu_share_number);
        String text = sharedText(shadowOf(main).getNextStartedActivity());
        assertTrue(text, text.startsWith(main.getString(R.string.share_text)) && text.contains(local));

        menu("Number 1", R.id.menu_number_settings);
        Activity settings = Host.next(main);
        settings.findViewById(R.id.ns_Share).performClick();
        // Sharing from number settings gives the same text as the row menu.
        assertEquals(text, sharedText(shadowOf(settings).getNextStartedActivity()));

        main.findViewById(R.id.nav_settings).performClick();
        SettingsActivity app = (SettingsActivity) Host.next(main);
        app.findViewById(R.id.settings_row_share).performClick();
        // App settings share a link rather than a number.
        assertTrue(sharedText(shadowOf(app).getNextStartedActivity()).contains("http://app.example/shareA"));
    }
}
