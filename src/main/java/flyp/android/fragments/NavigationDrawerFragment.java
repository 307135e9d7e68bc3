/*
 * Drives the side drawer that lists the user's numbers (personas) and links to settings, help,
 * purchase and per-number actions. The host calls setUp after the view is inflated. setUp wires
 * the drawer toggle, loads the personas and initialises the view. onResume then builds the list
 * adapter from that loaded list, so setUp must run before onResume. Picking a row sets the
 * app-wide selected persona and triggers RefreshManager, whose onRefreshView callback reloads the
 * list from the DAO; do-not-disturb changes rebuild it the same way. Row menu callbacks mostly
 * start activities keyed by PERSONA_ID, while swap requests go to the optional DrawerListener.
 */
package flyp.android.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import flyp.android.FlypApp;
import flyp.android.R;
import flyp.android.activities.FlypActivity;
import flyp.android.activities.NumberSettingsActivity;
import flyp.android.activities.PurchaseSetupActivity;
import flyp.android.activities.QuickReplyActivity;
import flyp.android.activities.SettingsActivity;
import flyp.android.activities.SoloNumberSettingsActivity;
import flyp.android.activities.SoloSettingsActivity;
import flyp.android.activities.SystemPlanDetailsActivity;
import flyp.android.activities.SystemPlanListActivity;
import flyp.android.activities.VoicemailActivity;
import flyp.android.adapters.NavDrawerAdapter;
import flyp.android.config.Build;
import flyp.android.config.PurchaseType;
import flyp.android.pojo.persona.Persona;
import flyp.android.pojo.purchase.SystemPlan;
import flyp.android.storage.PreferenceManager;
import flyp.android.util.dialog.AlertDialogUtil;
import flyp.android.util.feature.ShareUtil;
import flyp.android.util.image.AssetManager;
import flyp.android.util.image.BannerUtil;
import flyp.android.util.view.DndManager;
import flyp.android.util.view.RefreshManager;
import flyp.android.util.view.interfaces.DndToggled;
import flyp.android.util.view.interfaces.Refreshable;
import flyp.android.views.fragments.NavigationDrawerView;
import flyp.android.volley.backend.Call;
import flyp.android.volley.backend.VolleyBackend;
import flyp.android.volley.routines.purchase.GetSystemPlanRoutine;

import java.util.List;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class NavigationDrawerFragment extends FlypFragment implements NavDrawerAdapter.NDAdapterListener,
        NavigationDrawerView.NavigationDrawerViewListener, NavDrawerAdapter.PopupMenuListener, GetSystemPlanRoutine.GetPlanListener, Refreshable, DndToggled {

    private static final String TAG = "NavigationDrawerFrag";

    /**
     * The same list object is handed to each new NavDrawerAdapter, so inserting the "All Numbers"
     * row here changes what the adapter shows. Each refresh replaces the list with a fresh one
     * from the DAO.
     */
    private List<Persona> personas;
    private NavigationDrawerView view;
    private AlertDialogUtil alertDialogUtil;

    private DrawerLayout drawerLayout;
    private View mFragmentContainerView;

    private PreferenceManager prefs;
    /**
     * Optional: onSwapNumber checks for null, so a host that never calls setListener simply
     * ignores swap requests.
     */
    private DrawerListener listener;

    public interface DrawerListener {
        void onSwapClicked(String number);
    }

    public void setListener(DrawerListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = PreferenceManager.getInstance();
        alertDialogUtil = AlertDialogUtil.getInstance();

        // Registered under TAG with both managers so that refresh broadcasts and do-not-disturb
        // changes rebuild this list.
        RefreshManager.getInstance().addListener(TAG, this);
        DndManager.getInstance().addListener(TAG, this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = (NavigationDrawerView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume against the list loaded in setUp. The null-id check inside
        // createAllPersona keeps repeated resumes from inserting a second "All Numbers" row.
        createAllPersona();
        NavDrawerAdapter adapter = new NavDrawerAdapter(getActivity(), R.layout.list_item_persona, personas, app, this, this);
        view.setAdapter(adapter);
    }


    public void resetAdapter() {
        onRefreshView();
    }

    /**
     * Prepends an aggregate row with a null id, which personaSelected treats as "all numbers". It
     * applies only with two or more personas and only when the first row is not already the
     * aggregate. Loading three personas gives four rows, calling it again still gives four, and a
     * single persona gets no aggregate row.
     */
    private void createAllPersona() {
        if (personas.size() > 1 && personas.get(0).getId() != null) {
            Persona p = new Persona();
            p.setId(null);
            p.setName("All Numbers");
            personas.add(0, p);
        }
    }

    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     *
     * @param drawerLayout The DrawerLayout containing this fragment's UI.
     */
    public void setUp(int id, DrawerLayout drawerLayout, Toolbar toolbar) {
        setupDrawerComponents(id, drawerLayout, toolbar);
        // Loaded fresh, so this list has no aggregate row yet. With exactly one number, that
        // number becomes the selection automatically.
        personas = personaDAO.getAllPersonas();
        if (personas.size() == 1) {
            FlypApp.setSelectedPersona(personas.get(0));
        }

        // The add-number entry is hidden on flex builds and once five numbers exist. The preview
        // colour is for the next number: with two personas the colour key is "3".
        boolean addVisible = !Build.isFlex() && personas.size() < 5;
        view.init(getActivity(), this, AssetManager.getInstance().getPersonaColor(""+(personas.size() + 1)), addVisible);

        BannerUtil.getInstance(getActivity()).drawUpgradeBanner(view, personaDAO.getTrialPersona(), AssetManager.getInstance());
    }

    /**
     * ActionBarDrawerToggle ties the toolbar's drawer icon to open and close events. syncState
     * then aligns the icon with the drawer's current state.
     */
    private void setupDrawerComponents(int id, DrawerLayout toggledDrawerLayout, Toolbar toolbar) {
        mFragmentContainerView = getActivity().findViewById(id);

        drawerLayout = toggledDrawerLayout;

        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        drawerLayout.addDrawerListener(drawerToggle);

        drawerToggle.syncState();

        drawerLayout.setScrimColor(getResources().getColor(R.color.nav_drawer_shadow));

        // Learned routine
        if (!prefs.getBoolean("nav_drawerLearned", false)) {
            drawerLayout.openDrawer(mFragmentContainerView);
            prefs.putBoolean("nav_drawerLearned", true);
        }
    }

    public boolean isDrawerOpen() {
        // False before setUp, since drawerLayout is only assigned there.
        return drawerLayout != null && drawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    @Override
    public void showNoConnectionMessage(String serverError) {
        alertDialogUtil.showAlert((FlypActivity) getActivity(), getString(R.string.no_data_connection),
                getString(R.string.device_does_not_have_data_connection) + serverError, false);
    }

    @Override
    public void showDnDMessage() {
        // Explains do-not-disturb only the first time; afterwards the flag suppresses the dialog.
        if (!prefs.getBoolean("nav_dndLearned", false)) {
            alertDialogUtil.showAlert((FlypActivity) getActivity(), getString(R.string.do_not_disturb),
                    getString(R.string.while_dnd_enabled), false);
            prefs.putBoolean("nav_dndLearned", true);
        }
    }

    @Override
    public void personaSelected(Persona persona) {
        drawerLayout.closeDrawer(Gravity.START);

        // A null id marks the aggregate row from createAllPersona, which clears the selection
        // instead of picking a number. For an inactive number the plan is fetched asynchronously,
        // and onPlanRetrieved or connectionError handles the answer.
        if (persona.getId() != null) {
            statTracker.onPickerViewNumber(TAG);
            FlypApp.setSelectedPersona(persona);

            if (persona.isInactive()) {
                new GetSystemPlanRoutine(VolleyBackend.getInstance(), persona.getPlanId(), planDAO, this).run();
            }

        } else {
            statTracker.onPickerAllNumbers(TAG);
            FlypApp.setSelectedPersona(null);
        }

        // Broadcast after the selection changes so every registered Refreshable, this fragment
        // included, redraws against the new selected persona.
        RefreshManager.getInstance().notifyListeners();
    }

    @Override
    public void clickedSettings() {
        Intent i;

        if (Build.isSolo()) {
            i = new Intent(getActivity(), SoloSettingsActivity.class);
        } else {
            i = new Intent(getActivity(), SettingsActivity.class);
        }

        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    @Override
    public void clickedHelp() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://support.example/a/solutions/")));
    }

    @Override
    public void clickedPurchase() {
        statTracker.onPickerAddNumber(TAG);
        Intent i;

        // Solo builds go straight to the plan list. Other builds start the purchase flow marked as
        // a new-number purchase, with this fragment's TAG as the source.
        if (Build.isSolo()) {
            i = new Intent(getActivity(), SystemPlanListActivity.class);
            startActivity(i);

        } else {
            i = new Intent(getActivity(), PurchaseSetupActivity.class);
            i.putExtra("purchase_type", PurchaseType.NEW_NUMBER);
            i.putExtra("SOURCE_TAG", TAG);

            startActivity(i);
        }
    }

    @Override
    public void onVoicemailGreetingPressed(String personaId) {
        Intent i = new Intent(getActivity(), VoicemailActivity.class);
        i.putExtra("PERSONA_ID", personaId);

        startActivity(i);
    }

    @Override
    public void onQuickReplyPressed(String personaId) {
        Intent i = new Intent(getActivity(), QuickReplyActivity.class);
        i.putExtra("PERSONA_ID", personaId);

        startActivity(i);
    }

    @Override
    public void onShareNumberPressed(String personaId) {
        statTracker.onPickerShareNumber(TAG);
        Persona persona = personaDAO.getPersonaforId(personaId);
        ShareUtil.shareNumber(getActivity(), persona.getNumber(), persona.getCountryCode(), TAG);
    }

    @Override
    public void onNumberSettingsPressed(String personaId) {
        Intent i;

        if (Build.isSolo()) {
            i = new Intent(getActivity(), SoloNumberSettingsActivity.class);
        } else {
            i = new Intent(getActivity(), NumberSettingsActivity.class);
        }

        i.putExtra("PERSONA_ID", personaId);
        startActivity(i);
    }

    @Override
    public void onRefreshView() {
        log.d(TAG, "refreshing view");
        // Rebuilds from the DAO rather than from the current list, so the aggregate row is added
        // once to a clean list and added or removed numbers appear. A fresh adapter replaces the
        // old one.
        personas = personaDAO.getAllPersonas();
        createAllPersona();
        NavDrawerAdapter adapter = new NavDrawerAdapter(getActivity(), R.layout.list_item_persona, personas, app, this, this);
        view.setAdapter(adapter);
        adapter.notifyDataSetInvalidated();
    }


    @Override
    public void onPlanRetrieved(int planId, SystemPlan plan) {
        Intent i = new Intent(getActivity(), SystemPlanDetailsActivity.class);
        Persona persona = FlypApp.getSelectedPersona();
        // The plan arrives asynchronously. If the user switched to "All Numbers" in the meantime,
        // there is no persona to recharge and no screen opens.
        if (persona == null) {
            return;
        }
        // These extras open the plan details in recharge mode for the selected number, carrying
        // its colour index and id.
        i.putExtra("SystemPlan", plan);
        i.putExtra("recharge", true);
        i.putExtra("COLOR_INDEX", persona.getColorIndex());
        i.putExtra("PERSONA_ID", persona.getId());
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    @Override
    public void connectionError(Call call, String serverError) {
        alertDialogUtil.showAlert((FlypActivity) getActivity(), getString(R.string.server_error),
                getString(R.string.cannot_reach_server) + serverError, false);
    }

    @Override
    public void onDndToggled() {
        // A do-not-disturb change is shown by rebuilding the whole list, as any other refresh
        // does.
        onRefreshView();
    }

    @Override
    public void onSwapNumber(String personaId) {
        // The persona id is passed as the listener's number argument.
        if (listener != null) listener.onSwapClicked(personaId);
    }
}
