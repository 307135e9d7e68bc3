/*
 * Launches SplashActivity against the backend that AppTest provides and checks where each start-up
 * leads. A new user goes to onboarding, a pending code to validation or resend, a registered user
 * to the main screen, and an unreachable server to an error with a retry. A required upgrade
 * brings a blocking notice, and an unsupported country a notice that goes no further. One test
 * also checks that data stored by the old version moves into the client store. Tests that change
 * backend settings restore them in finally blocks, so later tests see the defaults.
 */
package flyp.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import flyp.android.activities.MainActivity;
import flyp.android.activities.OnboardActivity;
import flyp.android.activities.ResendValidationActivity;
import flyp.android.activities.ValidateActivity;
import flyp.android.pojo.Client;
import flyp.android.pojo.persona.Persona;
import flyp.android.splash.SplashActivity;
import flyp.android.splash.SplashViewModel;
import flyp.android.storage.ClientDAO;
import flyp.android.storage.PreferenceManager;
import flyp.android.util.Prefs;
import standin.backend.Model;

/** The start: the launcher's start-up checks, the upgrade notice, the main screen, old data. */
public class StartTest extends AppTest {

    /**
     * Each call opens a new SplashActivity, so one test can launch several times with different
     * stored state.
     */
    private Activity launch() {
        return Host.open(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
    }

    /**
     * Each recorded backend request becomes "METHOD path", the form the contains and matches
     * checks below compare against.
     */
    private List<String> paths() {
        return backend.requests().stream().map(r -> r.method + " " + r.path).collect(Collectors.toList());
    }

    @Test
    public void newUserGoesToOnboardingAndPendingCodeToValidateOrResend() {
        assertTrue(Host.next(launch()) instanceof OnboardActivity);
        assertTrue(paths().contains("GET version/minimum/supported"));
        assertTrue(paths().contains("GET countries/supported"));

        // a code asked for a minute ago is still to be entered; after five minutes it is resent
        Client.getInstance().setValidationCode("token");
        Prefs prefs = new Prefs(RuntimeEnvironment.getApplication());
        // The times are set relative to the current clock, so the outcome does not depend on when
        // the test runs.
        prefs.setValidationTime(System.currentTimeMillis() - 60_000);
        assertTrue(Host.next(launch()) instanceof ValidateActivity);
        prefs.setValidationTime(System.currentTimeMillis() - 6 * 60_000);
        assertTrue(Host.next(launch()) instanceof ResendValidationActivity);
    }

    @Test
    public void unreachableServerShowsTheErrorWhoseRetryChecksAgain() {
        // The restart sits in finally so that a failed wait cannot leave later tests without a
        // server. The field takes whatever restartBackend returns.
        Host.stopBackend();
        Activity splash;
        try {
            splash = launch();
            // The snackbar's action button is the retry. Waiting for it means the failed check has
            // finished and the error is shown.
            Host.waitFor("the error", () -> splash.findViewById(com.google.android.material.R.id.snackbar_action) != null);
            assertEquals(splash.getString(R.string.error_server_title),
                    ((TextView) splash.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
        } finally {
            backend = Host.restartBackend();
        }
        // Retrying only after the restart shows that the action runs the start-up checks again,
        // rather than just hiding the error.
        splash.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertTrue(Host.next(splash) instanceof OnboardActivity);
    }

    @Test
    public void splashPausedByAWindowOverItGoesOnWhenResumed() {
        // With frame callbacks paused, the splash is paused before any frame can move it on, and
        // Host.frame is called while it is paused. The test checks that resume still leads to
        // onboarding.
        ShadowChoreographer.setPaused(true);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        splash.pause();
        Host.frame();
        splash.resume();
        assertTrue(Host.next(splash.get()) instanceof OnboardActivity);
    }

    @Test
    public void registeredUserGetsItsNumbersAndReachesTheMainScreen() {
        MainActivity main = startRegistered(2);
        assertTrue(paths().stream().anyMatch(p -> p.matches("GET user/.*/available-products")));
        // The pattern ends in .* so that a query string after the resynch path still matches.
        assertTrue(paths().stream().anyMatch(p -> p.matches("GET user/.*/resynch.*")));
        // Both numbers seeded for the user must have been stored locally during the start.
        assertEquals(2, FlypApp.getInstance().getPersonaDAO().getAllPersonas().size());

        // three tabs: contacts, conversations, keypad; the one last used comes back
        ViewPager pager = main.findViewById(R.id.mainPager);
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        // Idling the main looper runs the work posted by the tab change before finish(), so the
        // chosen tab is recorded before the activity goes away.
        shadowOf(Looper.getMainLooper()).idle();
        main.finish();
        Persona second = FlypApp.getInstance().getPersonaDAO().getAllPersonas().get(1);
        // Reopening with the second persona's id checks two things in one launch: the restored tab
        // and the persona the extra selects.
        Intent again = new Intent(main, MainActivity.class).putExtra("PERSONA_ID", second.getId());
        MainActivity reopened = (MainActivity) Host.open(again);
        assertEquals(2, ((ViewPager) reopened.findViewById(R.id.mainPager)).getCurrentItem());
        // the PERSONA_ID extra selects that number
        assertEquals(second.getId(), FlypApp.getSelectedPersona().getId());
    }

    @Test
    public void upgradeRequiredShowsTheNoticeThatLeadsToTheStore() {
        // A minimum of 9.0.0 is expected to be above the app's version, so the start-up check
        // demands an upgrade. The finally block sets 1.0.0 back.
        backend.minVersion("9.0.0");
        try {
            FragmentActivity splash = (FragmentActivity) launch();
            DialogFragment[] notice = new DialogFragment[1];
            Host.waitFor("the upgrade notice",
                    () -> (notice[0] = (DialogFragment) splash.getSupportFragmentManager().findFragmentByTag("")) != null);
            // While the notice is up no activity may start, and the notice cannot be cancelled, so
            // the user cannot get past it.
            assertNull(shadowOf(splash).getNextStartedActivity());
            assertFalse(notice[0].isCancelable());
            Button ok = ((androidx.appcompat.app.AlertDialog) notice[0].getDialog())
                    .getButton(android.content.DialogInterface.BUTTON_POSITIVE);
            ok.performClick();
            // Advancing the looper by 100 ms runs any delayed work from the click before the store
            // intent is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent store = shadowOf(splash).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            // The store link must name the app's package id.
            assertTrue(store.getData().toString().contains("id=flyp.android"));
        } finally {
            backend.minVersion("1.0.0");
        }
    }

    @Test
    public void unsupportedCountryIsToldAndGoesNoFurther() {
        // GB is not among the countries the backend lists as supported, so the splash must show
        // the COUNTRY_NOT_SUPPORTED text and start nothing.
        backend.ipCountry("GB");
        try {
            Activity splash = launch();
            Host.waitFor("the notice", () -> splash.findViewById(com.google.android.material.R.id.snackbar_text) != null);
            assertEquals(SplashViewModel.COUNTRY_NOT_SUPPORTED,
                    ((TextView) splash.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
            assertNull(shadowOf(splash).getNextStartedActivity());
        } finally {
            backend.ipCountry("US");
        }
    }

    @Test
    public void oldVersionDataMovesOnceAtStart() {
        PreferenceManager prefs = PreferenceManager.getInstance();
        prefs.putString("userId", "old-user");
        prefs.putString("authTkn", "old-token");
        prefs.commit();
        // Writing the old keys userId and authTkn and then running onCreate again replays the
        // first start of an app updated from the old version.
        FlypApp.getInstance().onCreate();

        Client client = Client.getInstance();
        assertEquals("old-user", client.getUserId());
        assertNull(prefs.getString("userId", null));
        // Clearing the in-memory id and reloading through ClientDAO shows that both values reached
        // the database, not just the Client singleton.
        client.setUserId(null);
        new ClientDAO().loadClient(client);
        assertEquals("old-token", client.getAuthToken());
        assertEquals("old-user", client.getUserId());

        // applied once: a later start leaves the stored client alone
        prefs.putString("userId", "other");
        prefs.commit();
        FlypApp.getInstance().onCreate();
        assertEquals("old-user", Client.getInstance().getUserId());
        // The old key is left in place this time, which shows that the move did not run a second
        // time.
        assertNotNull(prefs.getString("userId", null));
    }
}
