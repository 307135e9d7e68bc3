/*
 * Shows and edits the settings of one persona whose id arrives in the PERSONA_ID extra. onCreate
 * loads the persona locally, makes it the app-wide selected persona, draws it, then refreshes it
 * from the backend. View callbacks start further screens or backend routines, and their results
 * return through the listener methods. Do-not-disturb toggling changes the local persona first and
 * keeps the old status in previousDndStatus until onPersonaUpdated succeeds, while a failed update
 * or connection error restores it. Name changes reuse the same update routine, and colors follow
 * the selected persona each time the screen comes back.
 */
package flyp.android.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;

import flyp.android.FlypApp;
import flyp.android.R;
import flyp.android.dialogs.ChangeNameDialog;
import flyp.android.pojo.persona.Persona;
import flyp.android.pojo.purchase.SystemPlan;
import flyp.android.util.feature.EmailUtil;
import flyp.android.util.feature.ShareUtil;
import flyp.android.util.feature.UserLogUtil;
import flyp.android.util.file.FileUtil;
import flyp.android.util.text.MDNUtil;
import flyp.android.util.view.DndManager;
import flyp.android.util.view.RefreshManager;
import flyp.android.views.activities.SoloNumberSettingsView;
import flyp.android.volley.backend.Call;
import flyp.android.volley.routines.persona.FetchPersonaLightRoutine;
import flyp.android.volley.routines.persona.UpdatePersonaRoutine;
import flyp.android.volley.routines.purchase.GetSystemPlanRoutine;

import java.io.File;
import java.util.Arrays;

public class SoloNumberSettingsActivity extends FlypActivity implements SoloNumberSettingsView.SoloNumberSettingsListener, UserLogUtil.UserLogListener,
        FetchPersonaLightRoutine.FetchPersonaListener, GetSystemPlanRoutine.GetPlanListener, UpdatePersonaRoutine.PersonaListener, ChangeNameDialog.ChangeNameListener {

    private static final String TAG = "SoloNumberSettingsActivity";

    private SoloNumberSettingsView view;
    private Persona persona;
    private UserLogUtil logUtil;
    /**
     * Status from before an unconfirmed DND toggle; null when no toggle is pending, and
     * restoreDndStatus acts only while it is set.
     */
    private String previousDndStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_solo_number_settings);
        view = (SoloNumberSettingsView) findViewById(R.id.solo_number_settings_root);

        Bundle bundle = getIntent().getExtras();
        // The id defaults when no extras are given; the lookup result is used below without a null
        // check, so callers are expected to pass a valid PERSONA_ID.
        String personaId = "";

        if (bundle != null) {
            personaId = bundle.getString("PERSONA_ID");
        }

        persona = personaDAO.getPersonaforId(personaId);
        // The selection must be set before getColorIndex runs, because the color is read from the
        // app-wide selected persona rather than the local field; listeners are then told of the
        // change.
        FlypApp.setSelectedPersona(persona);
        RefreshManager.getInstance().notifyListeners();

        MDNUtil mdnUtil = MDNUtil.getInstance();

        logUtil = new UserLogUtil(this, this);

        String colorIdx = getColorIndex();
        int color = assetManager.getPersonaColor(colorIdx);
        initToolbar(persona.getName() + " " + getString(R.string.settings), color, true);

        // Draws from local data first; the fetched persona later redraws the view through
        // onPersonaFetched.
        view.init(persona, planDAO.getPlanforId(persona.getPlanId()), color, mdnUtil, this);

        new FetchPersonaLightRoutine(backend, personaId, personaDAO, planDAO, FileUtil.getInstance(), this).run();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        log.d(TAG, "onRestart");
        // When returning from another screen such as the color picker, onRestart recolors the view
        // and onResume then recolors through the base class refreshColor.
        view.refreshColor(assetManager.getPersonaColor(getColorIndex()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        log.d(TAG, "onResume");
        refreshColor(assetManager.getPersonaColor(getColorIndex()));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels any log generation started by onReportPressed when the screen leaves the
        // foreground.
        logUtil.cancelGenerateLogTask();
    }

    @Override
    public void onChangeNamePressed() {
        ChangeNameDialog dialog = ChangeNameDialog.newInstance(persona.getName(), this);
        dialog.show(getSupportFragmentManager(), "");

    }

    @Override
    public void onGreetingPressed() {

        Intent intent = new Intent(SoloNumberSettingsActivity.this, VoicemailActivity.class);
        intent.putExtra("PERSONA_ID", persona.getId());
        startActivity(intent);
    }

    @Override
    public void onDNDPressed() {
        // The toggle stays disabled until onPersonaUpdated or connectionError re-enables it, so a
        // second toggle cannot start while one is pending.
        view.enableDndStatusChange(false);
        previousDndStatus = persona.getStatus();

        // Only the exact status "available" switches to do-not-disturb; any other status switches
        // to available.
        if (persona.getStatus().equals("available")) {
            // The local persona changes before the server answers. connectionError or a failed
            // update restores the previous status.
            persona.setStatus("donotdisturb");

            statTracker.onDndEnable("SoloNumberSettingsActivity", "numberSettings");

        } else {
            persona.setStatus("available");

            statTracker.onDndDisable("SoloNumberSettingsActivity", "numberSettings");
        }

        // The routine receives the already-changed persona; its result arrives in
        // onPersonaUpdated, or connectionError runs when the server cannot be reached.
        new UpdatePersonaRoutine(this, backend, personaDAO, Arrays.asList(persona), planDAO, FileUtil.getInstance(), true, this).run();
    }

    @Override
    public void onSharePressed() {
        ShareUtil.shareNumber(this, persona.getNumber(), persona.getCountryCode(), "SoloNumberSettingsActivity");
    }

    @Override
    public void onRechargePressed() {
        // Fetches the persona's plan; onPlanRetrieved then opens its details in recharge mode.
        new GetSystemPlanRoutine(backend, persona.getPlanId(), planDAO, this).run();
    }

    @Override
    public void onColorPressed() {
        Intent intent = new Intent(this, ChangeColorActivity.class);
        intent.putExtra("COLOR_INDEX", persona.getColorIndex());
        startActivity(intent);
    }

    @Override
    public void onFaqPressed() {

        // track stats
        statTracker.onViewFaq("SoloNumberSettingsActivity");

        Uri uri = Uri.parse("https://getflyp.freshdesk.com/a/solutions/");
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    @Override
    public void onReportPressed() {

        // track stats
        statTracker.onReportProblem("SoloNumberSettingsActivity");

        logUtil.generateLog();
    }

    @Override
    public void logGenerated(@Nullable File logFile) {
        // The log file may be null and is passed to the email helper as is.
        EmailUtil.email(app, this, logFile);
    }

    /**
     * Returns null when no persona is selected, and that null goes straight to getPersonaColor.
     */
    private String getColorIndex() {
        Persona persona = FlypApp.getSelectedPersona();

        if (persona != null) {
            return persona.getColorIndex();
        } else {
            return null;
        }
    }

    @Override
    public void onPersonaFetched(@Nullable Persona persona) {
        if (persona != null) {
            // A null result leaves the locally drawn data in place; the fetched persona is drawn
            // but not stored in the persona field.
            view.drawPersona(persona, planDAO.getPlanforId(persona.getPlanId()));
        }
    }

    @Override
    public void connectionError(Call call, String error) {

        log.d(TAG, "connection error");
        view.enableDndStatusChange(true);
        // Also undoes a pending DND toggle; with no toggle pending, restoreDndStatus does nothing.
        restoreDndStatus();

        alertDialogUtil.showAlert(this, getString(R.string.server_error), getString(R.string.cannot_reach_server_limits) + error, false);
    }

    @Override
    public void onPlanRetrieved(int code, SystemPlan plan) {

        // The code argument is not checked; the plan delivered is shown in recharge mode with this
        // persona's color and id.
        Intent intent = new Intent(this, SystemPlanDetailsActivity.class);
        intent.putExtra("SystemPlan", plan);
        intent.putExtra("recharge", true);
        intent.putExtra("COLOR_INDEX", persona.getColorIndex());
        intent.putExtra("PERSONA_ID", persona.getId());
        startActivity(intent);

    }

    @Override
    public void onPersonaUpdated(int status) {
        view.enableDndStatusChange(true);

        // Status 1 counts as success: the saved status is dropped so it cannot be restored, other
        // screens are told to refresh, and the title is redrawn because this callback also follows
        // a name change.
        if (status == 1) {
            previousDndStatus = null;
            RefreshManager.getInstance().notifyListeners();
            DndManager.getInstance().notifyListeners();
            view.drawDndStatus(persona);
            refreshTitle(persona.getName() + " " + getString(R.string.settings));
        } else {
            // Any other status rolls the DND toggle back to the saved status.
            restoreDndStatus();
        }
    }

    /**
     * Puts back the status saved in onDNDPressed and redraws it; clearing the field makes a second
     * call do nothing.
     */
    private void restoreDndStatus() {
        if (previousDndStatus != null) {
            persona.setStatus(previousDndStatus);
            previousDndStatus = null;
            view.drawDndStatus(persona);
        }
    }

    @Override
    public void nameChanged(String name) {
        // The name is set locally before the update, and onPersonaUpdated redraws the title on
        // success.
        persona.setName(name);
        new UpdatePersonaRoutine(this, backend, personaDAO, Arrays.asList(persona), planDAO, FileUtil.getInstance(), true, this).run();
    }
}
