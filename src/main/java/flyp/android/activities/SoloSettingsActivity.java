/*
 * Lists all personas with their plan labels and offers app-wide settings: help, terms, about and
 * rating pages, sharing, problem reports, clearing the MMS cache, changing the stored email and
 * resyncing data from the backend. Each action is a view callback that starts a page, dialog,
 * background task or backend call. Results come back through the listener methods: dialog choices
 * reach positivePressed and emailChanged, the resync reaches onPersonasFetched, the cache prune
 * reaches onMmsCacheDeleted, and the email submission reaches onStringResponse or onErrorResponse.
 * Tapping a persona opens its own settings screen, and the toolbar color follows the app-wide
 * selected persona.
 */
package flyp.android.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.Nullable;

import flyp.android.FlypApp;
import flyp.android.R;
import flyp.android.adapters.SoloPersonaSettingsAdapter;
import flyp.android.dialogs.ChangeEmailDialog;
import flyp.android.dialogs.GenericDialogFragment;
import flyp.android.pojo.persona.Persona;
import flyp.android.tasks.mms.PruneMmsCacheTask;
import flyp.android.util.feature.EmailUtil;
import flyp.android.util.feature.ShareUtil;
import flyp.android.util.feature.UserLogUtil;
import flyp.android.util.file.FileManager;
import flyp.android.util.file.FileUtil;
import flyp.android.util.text.MDNUtil;
import flyp.android.views.activities.SoloSettingsView;
import flyp.android.volley.backend.Call;
import flyp.android.volley.backend.StringHandler;
import flyp.android.volley.routines.persona.FetchPersonasRoutine;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SoloSettingsActivity extends FlypActivity implements SoloSettingsView.SoloSettingsListener, UserLogUtil.UserLogListener, GenericDialogFragment.GenericDialogListener,
        FetchPersonasRoutine.FetchPersonaListener, PruneMmsCacheTask.DeleteAllMmsListener, SoloPersonaSettingsAdapter.SoloPersonaListListener, ChangeEmailDialog.ChangeEmailListener, StringHandler.StringListener {

    private static final String TAG = "SoloSettingsActivity";

    private SoloSettingsView view;
    private UserLogUtil logUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_solo_settings);

        logUtil = new UserLogUtil(this, this);

        view = (SoloSettingsView) findViewById(R.id.solo_settings_root);

        List<Persona> personas = personaDAO.getAllPersonas();
        // Plan labels are keyed by persona id for the adapter; getLabel is called on each plan
        // lookup without a null check, so every persona's plan must be stored locally.
        Map<String, String> planLabels = new HashMap<>();

        for (Persona persona : personas) {
            planLabels.put(persona.getId(), planDAO.getPlanforId(persona.getPlanId()).getLabel());
        }

        // The activity is the adapter's listener, so row taps reach onPersonaPressed.
        SoloPersonaSettingsAdapter numberAdapter = new SoloPersonaSettingsAdapter(this, personas, planLabels, MDNUtil.getInstance(), this);
        view.init(numberAdapter, this);

        String colorIdx = getColorIndex();
        int color = assetManager.getPersonaColor(colorIdx);
        initToolbar(getString(R.string.settings), color, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        log.d(TAG, "onResume");
        // Recolors on each resume, so a selection or color changed on another screen shows on
        // return.
        String colorIdx = getColorIndex();
        int color = assetManager.getPersonaColor(colorIdx);
        refreshColor(color);
    }

    @Override
    protected void onPause() {
        super.onPause();
        logUtil.cancelGenerateLogTask();
    }

    @Override
    public void onAboutPressed() {

        // track stats
        statTracker.onAboutApp("SoloSettingsActivity");

        Uri uri = Uri.parse("http://getflyp.com");
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    @Override
    public void onFaqPressed() {

        // track stats
        statTracker.onViewFaq("SoloSettingsActivity");

        Uri uri = Uri.parse("https://getflyp.freshdesk.com/a/solutions/");
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    @Override
    public void onTermsPressed() {

        // track stats
        statTracker.onViewTos("SoloSettingsActivity");

        Uri uri = Uri.parse("http://getflyp.com/terms/");
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    @Override
    public void onRatePressed() {

        // track stats
        statTracker.onRateApp("SoloSettingsActivity");

        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=flyp.android&hl=en");
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    @Override
    public void onSharePressed() {
        ShareUtil.onShareClick(this, "SoloSettingsActivity");
    }

    @Override
    public void onReportPressed() {

        // track stats
        statTracker.onReportProblem("SoloSettingsActivity");

        logUtil.generateLog();
    }

    @Override
    public void onClearPressed() {
        // The current time is passed to the prune task as its reference point; running on the
        // shared thread pool instead of the default serial executor keeps it from queuing behind
        // other AsyncTasks.
        PruneMmsCacheTask task = new PruneMmsCacheTask(FileManager.getInstance(), System.currentTimeMillis(), this);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onEmailPressed() {
        // The dialog is prefilled with the email saved in prefs, which emailChanged keeps up to
        // date.
        ChangeEmailDialog dialog = ChangeEmailDialog.newInstance(prefs.getString("emailAddress"), this);
        dialog.show(getSupportFragmentManager(), "");
    }

    @Override
    public void emailChanged(String email) {
        log.d(TAG, "email changed: " + email);
        // The new address is saved locally before the server call and stays saved even if the
        // submission fails, since onErrorResponse only shows an alert.
        prefs.putString("emailAddress", email);
        backend.submitEmail(email, false, this);
    }

    @Override
    public void onRefreshPressed() {
        String title = getString(R.string.refresh);
        String body = getString(R.string.do_you_want_to_resynch);
        String positiveText = getString(R.string.ok);
        String negativeText = getString(R.string.cancel);

        // The dialog's buttons report to positivePressed, and only a positive flag starts the
        // resync.
        GenericDialogFragment dFragment = GenericDialogFragment.newInstance(title, body, positiveText, negativeText, this);
        dFragment.show(getSupportFragmentManager(), "");
    }

    @Override
    public void logGenerated(@Nullable File logFile) {
        EmailUtil.email(app, this, logFile);
    }

    @Override
    public void positivePressed(boolean positiveFlag) {

        // refresh data: personas, contacts
        if (positiveFlag) {
            // The routine gets the plan, persona, greeting and contact DAOs; its outcome arrives
            // in onPersonasFetched.
            new FetchPersonasRoutine(backend, planDAO, personaDAO, greetingDAO, contactDAO, FileUtil.getInstance(), this).run();
        }
    }

    @Override
    public void onPersonasFetched(boolean success) {
        // Only success gives feedback here; a false result shows nothing.
        if (success) {
            Toast.makeText(this, getString(R.string.success), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void connectionError(Call call, String error) {
        showCannotReachServer(error);
    }

    private void showCannotReachServer(String error) {
        // The error text is appended directly after the fixed message.
        alertDialogUtil.showAlert(this, getString(R.string.server_error), getString(R.string.could_not_reach_server) + error, true);
    }

    @Override
    public void onMmsCacheDeleted(int status, int numDeleted) {
        if (status == 1) {
            // The plural "s" is added for 0 and for counts above 1, so 0 gives "0 items", 1 gives
            // "1 item" and 3 gives "3 items"; a status other than 1 shows no toast.
            String msg = "Cache cleared - " + numDeleted + " item" + ((numDeleted > 1 || numDeleted == 0) ? "s" : "") + " removed";
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPersonaPressed(Persona persona) {
        Intent intent = new Intent(this, SoloNumberSettingsActivity.class);
        // Only the id is passed; the number settings screen loads the persona itself and makes it
        // the selected one.
        intent.putExtra("PERSONA_ID", persona.getId());
        startActivity(intent);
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
    public void onStringResponse(Call call, String response) {
        // Only the email update reply gives feedback; replies to other calls are ignored.
        if (call == Call.UPDATE_USER) {
            //update user response
            log.d(TAG, "user updated - response: " + response);
            Toast.makeText(this, getString(R.string.email_address_updated), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onErrorResponse(Call call, String error) {
        // Any failed string call, including the email update, shows the same cannot-reach-server
        // alert.
        showCannotReachServer(error);
    }
}
