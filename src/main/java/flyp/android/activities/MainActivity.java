package flyp.android.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.gson.Gson;

import flyp.android.FlypApp;
import flyp.android.R;
import flyp.android.config.PurchaseType;
import flyp.android.dialogs.GenericDialogFragment;
import flyp.android.enums.CapType;
import flyp.android.fragments.ContactListFragment;
import flyp.android.fragments.GlobalFeedFragment;
import flyp.android.fragments.NavigationDrawerFragment;
import flyp.android.listeners.ExpirationAlertListener;
import flyp.android.listeners.MinutesListener;
import flyp.android.listeners.NavDrawerListener;
import flyp.android.models.GlobalFeed;
import flyp.android.models.SwapError;
import flyp.android.pojo.persona.Persona;
import flyp.android.repository.PersonaRepository;
import flyp.android.util.dialog.CustomAlertUtil;
import flyp.android.util.dialog.WelcomeDialogUtil;
import flyp.android.util.feature.EmailUtil;
import flyp.android.util.image.BannerUtil;
import flyp.android.util.view.RefreshManager;
import flyp.android.util.view.interfaces.Refreshable;
import flyp.android.views.activities.MainView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import retrofit2.HttpException;

/**
 * The main screen: contacts, conversations and keypad tabs under a toolbar coloured for the
 * selected persona, with the persona drawer. A PERSONA_ID extra selects that persona; NEW_PERSONA
 * (a number was just added) selects "All Numbers". The welcome dialogs are shown on a fresh start.
 */
public class MainActivity extends FlypActivity implements ContactListFragment.ContactListFragmentListener,
        GlobalFeedFragment.FeedFragmentListener, BannerUtil.BannerClickListener, NavigationDrawerFragment.DrawerListener,
        WelcomeDialogUtil.WelcomeDialogUtilListener, Refreshable {

    private static final String TAG = "MainActivity";

    private MainView view;
    private DrawerLayout drawerLayout;
    private NavigationDrawerFragment drawerFragment;
    private PersonaRepository personaRepository;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Read before the drawer is set up, which selects the only persona when there is one. A
        // recreated screen keeps the selection the user made since.
        if (savedInstanceState == null) {
            readExtras(getIntent());
        }

        personaRepository = new PersonaRepository();

        view = findViewById(R.id.main_root);
        drawerLayout = findViewById(R.id.drawer_layout);
        Toolbar toolbar = findViewById(R.id.top_toolbar);

        // The toolbar becomes the action bar first, so the drawer toggle is set on it afterwards.
        initToolbar(getString(R.string.app_name), getPersonaColor(), false);

        drawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        drawerFragment.setListener(this);
        drawerFragment.setUp(R.id.navigation_drawer, drawerLayout, toolbar);
        drawerLayout.addDrawerListener(new NavDrawerListener(statTracker));

        // The tab to open is the last one used, saved under "TAB_ACTIVE" by the view.
        view.init(getSupportFragmentManager(), prefs, getPersonaColor());
        view.changeTabsFont();

        onRefreshView();

        // Registered under TAG, so a persona change recolours and retitles this screen.
        RefreshManager.getInstance().addListener(TAG, this);

        if (savedInstanceState == null) {
            WelcomeDialogUtil.getInstance(this, prefs, personaDAO).showWelcomeDialogs();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);

        // Notifications reach a running main screen here.
        if (readExtras(intent)) {
            RefreshManager.getInstance().notifyListeners();
        }
    }

    /**
     * @return true if the selected persona was changed
     */
    private boolean readExtras(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null) return false;

        String personaId = extras.getString("PERSONA_ID");
        if (personaId != null) {
            Persona persona = personaDAO.getPersonaforId(personaId);
            if (persona != null) {
                log.d(TAG, "selecting persona " + personaId);
                FlypApp.setSelectedPersona(persona);
                return true;
            }
        }

        if (extras.getBoolean("NEW_PERSONA", false)) {
            // All numbers, so the one just added is included.
            FlypApp.setSelectedPersona(null);
            return true;
        }

        return false;
    }

    private int getPersonaColor() {
        Persona persona = FlypApp.getSelectedPersona();
        return assetManager.getPersonaColor(persona != null ? persona.getColorIndex() : null);
    }

    @Override
    public void onRefreshView() {
        Persona persona = FlypApp.getSelectedPersona();
        int color = getPersonaColor();

        refreshColor(color);
        refreshTitle(persona != null ? persona.getName() : getString(R.string.activity_main_all_numbers));
        view.setColor(color);
    }

    @Override
    public void onBackPressed() {
        if (drawerFragment != null && drawerFragment.isDrawerOpen()) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    // ========================================================================
    //                             Fragment listeners
    // ========================================================================

    @Override
    public void onContactDeleted() {
        // The deleted contact's conversation leaves the feed: the tabs are rebuilt on a fresh feed,
        // staying on the current tab.
        int tab = view.getTabPosition();
        GlobalFeed.getInstance().toggleResync(true);
        view.updateTabs();
        view.setTabPosition(tab);
    }

    @Override
    public void onSoloBannerPressed(CapType capType) {
        EmailUtil.emailForSoloCapReached(this, capType);
    }

    @Override
    public void onConversationSelected(String contactId) {
        Intent intent = new Intent(this, ContactFeedActivity.class);
        intent.putExtra("CONTACT_ID", contactId);
        startActivity(intent);
    }

    @Override
    public void onFeedFragmentLoaded() {
        log.d(TAG, "feed loaded");
    }

    @Override
    public void onBannerClick() {
        statTracker.onSubscribeBanner(TAG);
        Intent intent = new Intent(this, PurchaseSetupActivity.class);
        intent.putExtra("purchase_type", PurchaseType.TRIAL_UPGRADE);
        intent.putExtra("SOURCE_TAG", TAG);
        startActivity(intent);
    }

    // ========================================================================
    //                                 Number swap
    // ========================================================================

    /**
     * Receives a persona id. The server is asked first whether this persona may swap; if so the
     * number selector picks the new number, and onActivityResult makes the swap.
     */
    @Override
    public void onSwapClicked(final String personaId) {
        log.d(TAG, "swap requested for " + personaId);
        personaRepository.checkSwapNumber(personaId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action() {
                    @Override
                    public void run() throws Exception {
                        Intent intent = new Intent(MainActivity.this, NumberSelectorActivity.class);
                        intent.putExtra(NumberSelectorActivity.SWAP_MODE, true);
                        intent.putExtra("PERSONA_ID", personaId);
                        startActivityForResult(intent, NumberSelectorActivity.SWAP_REQUEST_CODE);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        showSwapError(throwable);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == NumberSelectorActivity.SWAP_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            final String personaId = data.getStringExtra("PERSONA_ID");
            String number = data.getStringExtra("number");
            log.d(TAG, "swapping " + personaId + " to " + number);

            personaRepository.swapNumber(personaId, number)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action() {
                        @Override
                        public void run() throws Exception {
                            onNumberSwapped(personaId);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            showSwapError(throwable);
                        }
                    });
        }
    }

    private void onNumberSwapped(String personaId) {
        // The selection still holds the persona with the old number.
        Persona selected = FlypApp.getSelectedPersona();
        if (selected != null && personaId.equals(selected.getId())) {
            FlypApp.setSelectedPersona(personaDAO.getPersonaforId(personaId));
        }

        GlobalFeed.getInstance().toggleResync(true);
        RefreshManager.getInstance().notifyListeners();
    }

    /**
     * A refusal carries {"error": code} in its body; known codes get their own message.
     */
    private void showSwapError(Throwable throwable) {
        log.e(TAG, "swap failed: " + throwable);
        String message = getString(R.string.activity_main_swap_failed);

        if (throwable instanceof HttpException) {
            try {
                SwapError swapError = new Gson().fromJson(
                        ((HttpException) throwable).response().errorBody().string(), SwapError.class);
                String error = swapError != null ? swapError.getError() : null;
                if (PersonaRepository.PERSONA_NUMBER_SWAP_DISABLED.equals(error)) {
                    message = getString(R.string.activity_main_swap_disabled);
                } else if (PersonaRepository.ERROR_PERSONA_EXPIRED.equals(error)) {
                    message = getString(R.string.activity_main_swap_expired);
                } else if (PersonaRepository.ERROR_PERSONA_DOES_NOT_EXIST.equals(error)
                        || PersonaRepository.ERROR_PERSONA_DOES_NOT_BELONG_AUTH_USER.equals(error)) {
                    message = getString(R.string.activity_main_swap_no_persona);
                }
            } catch (Throwable t) {
                log.e(t);
            }
        }

        alertDialogUtil.showAlert(this, getString(R.string.activity_main_swap_error_title), message, false);
    }

    // ========================================================================
    //                               Welcome dialogs
    // ========================================================================

    private void showDialog(GenericDialogFragment dialog) {
        if (!isFinishing() && !isDestroyed()) {
            dialog.show(getSupportFragmentManager(), "");
        }
    }

    @Override
    public void showThankYou() {
        if (!isFinishing() && !isDestroyed()) {
            CustomAlertUtil.getInstance().showExpirationAlert(this, getSupportFragmentManager(),
                    new ExpirationAlertListener(this, TAG));
        }
    }

    @Override
    public void showTrial(String daysLeft) {
        showDialog(GenericDialogFragment.newInstance(
                getString(R.string.activity_main_trial_title),
                getString(R.string.trial_text) + " " + daysLeft + " " + getString(R.string.days_text),
                getString(R.string.subscribe_text),
                getString(R.string.not_now_text),
                new ExpirationAlertListener(this, TAG)));
    }

    @Override
    public void showFree() {
        showDialog(GenericDialogFragment.newInstance(
                getString(R.string.activity_main_free_title),
                getString(R.string.activity_main_free_text),
                getString(R.string.ok),
                null,
                null));
    }

    @Override
    public void showCapApproaching(int minutes) {
        showDialog(GenericDialogFragment.newInstance(
                getString(R.string.notif_minutes),
                getString(R.string.activity_main_cap_approaching_text, minutes),
                getString(R.string.activity_main_email_us),
                getString(R.string.not_now_text),
                new MinutesListener(this)));
    }

    @Override
    public void showCapExceeded() {
        showDialog(GenericDialogFragment.newInstance(
                getString(R.string.exceeded_monthly_cap),
                getString(R.string.minutes_exceeded),
                getString(R.string.activity_main_email_us),
                getString(R.string.not_now_text),
                new MinutesListener(this)));
    }
}
