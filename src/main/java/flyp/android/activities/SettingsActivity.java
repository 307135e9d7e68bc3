/*
 * Settings screen listing the personas plus share, rate, about, terms, help, problem report and
 * full resync actions. A resync starts in onRefresh with a confirmation dialog; positivePressed
 * shows a progress dialog and fetches personas. onStringResponse parses them on the thread pool
 * and onPersonasParsed saves them. onPersonasSaved hides the progress dialog and shows a toast or
 * an alert. A problem report runs GenerateLogTask next to a countdown: if the timer fires first,
 * the task is cancelled and the email goes out without a log; otherwise logGenerated sends it with
 * the file. The activity registers with RefreshManager so onRefreshView rebuilds the persona list.
 */
package flyp.android.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import flyp.android.FlypApp;
import flyp.android.R;
import flyp.android.adapters.PersonaSettingsAdapter;
import flyp.android.dialogs.GenericDialogFragment;
import flyp.android.pojo.persona.Persona;
import flyp.android.tasks.GenerateLogTask;
import flyp.android.tasks.persona.ParsePersonasTask;
import flyp.android.tasks.persona.SavePersonasTask;
import flyp.android.util.feature.CountDownTimer;
import flyp.android.util.feature.EmailUtil;
import flyp.android.util.feature.KeyboardUtil;
import flyp.android.util.feature.ShareUtil;
import flyp.android.util.file.FileUtil;
import flyp.android.util.image.AssetManager;
import flyp.android.util.text.DateTimeUtil;
import flyp.android.util.text.MDNUtil;
import flyp.android.util.text.TextUtil;
import flyp.android.util.view.RefreshManager;
import flyp.android.util.view.interfaces.Refreshable;
import flyp.android.views.activities.SettingsView;
import flyp.android.volley.backend.Call;
import flyp.android.volley.backend.StringHandler;

import java.io.File;
import java.util.List;

/**
 * The primary responsibility of the class is to let users configure the app's settings
 */
public class SettingsActivity extends FlypActivity implements GenerateLogTask.GenerateLogListener, CountDownTimer.TimerListener,
        StringHandler.StringListener, SavePersonasTask.SavePersonasListener, GenericDialogFragment.GenericDialogListener,
        PersonaSettingsAdapter.PersonaAdapterListener, ParsePersonasTask.ParsePersonasListener, Refreshable,
        SettingsView.SettingsViewListener {

    private static final String TAG = "SettingsActivity";

    /**
     * After 3000 ms (3 seconds) a still-running log task is cancelled and the report is emailed
     * without a log.
     */
    private static final int LOG_GENERATOR_TIMEOUT_MS = 3000;

    private MDNUtil mdnUtil;

    private GenerateLogTask generateLogTask;

    private ProgressDialog progressDialog;

    private Resources resources;

    private SettingsView view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        view = findViewById(R.id.settings_root);

        // Set up the toolbar
        initToolbar(getString(R.string.title_activity_settings), getResources().getColor(R.color.flyp_all_green), true);

        statTracker.onViewSettingsScreen(TAG);

        mdnUtil = MDNUtil.getInstance();

        resources = getResources();

        // The SHOW_SHARE extra opens the share sheet as soon as the screen is created.
        boolean shareOnStart = false;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            shareOnStart = extras.getBoolean("SHOW_SHARE", false);
        }

        if (shareOnStart) {
            shareFlyp();
        }

        String callerId = mdnUtil.toNational(client.getNumberCountryCode(), client.getAddress());

        // Capitalises the first letter of the app name and appends the version and the build text
        // from TextUtil.
        String verisonText = String.format(
                "%s v%s%s",
                "flyp".substring(0, 1).toUpperCase() + "flyp".substring(1),
                "2.5.6.66",
                TextUtil.getBuildText()
        );

        view.init(callerId, verisonText, this);

        initPersonasList();

        // Registration lets onRefreshView rebuild the list when another part of the app asks for a
        // refresh.
        RefreshManager.getInstance().addListener(TAG, this);
    }

    /**
     * Builds a new adapter from the personas currently in the database on each call, so saved
     * changes appear.
     */
    private void initPersonasList() {
        List<Persona> personas = personaDAO.getAllPersonas();
        PersonaSettingsAdapter psa = new PersonaSettingsAdapter(this, R.layout.list_item_persona, personas, AssetManager.getInstance(), DateTimeUtil.getInstance(), mdnUtil, this);
        view.setPersonaAdapter(psa);
    }

    @Override
    public void onResume() {
        super.onResume();
        KeyboardUtil.closeKeyboard(getWindow());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen cancels any log generation still running.
        cancelGenerateLogTask();
    }

    private boolean cancelGenerateLogTask() {
        // True only when a task exists and AsyncTask.cancel succeeded, which fails once the task
        // has finished. timesUp relies on this, so the report is not emailed a second time after
        // logGenerated has run.
        return (generateLogTask != null) && generateLogTask.cancel(true);
    }

    @Override
    public void onStringResponse(Call call, String response) {
        switch (call) {
            case FETCH_PERSONAS:
                // Parsing runs off the main thread; responses to other calls are ignored.
                new ParsePersonasTask(response, planDAO, FileUtil.getInstance(), this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
            default:
                break;
        }
    }

    @Override
    public void onErrorResponse(Call call, String message) {
        showCannotReachServer(message);
    }

    @Override
    public void onPersonasSaved(int result) {
        stopProgressBar();

        // A result of 1 means the personas were saved; any other value shows the server alert.
        if (result == 1) {
            Toast.makeText(this, getString(R.string.success), Toast.LENGTH_SHORT).show();
        } else {
            showCannotReachServer("");
        }
    }

    private void showCannotReachServer(String message) {
        alertDialogUtil.showAlert(
                this,
                getString(R.string.server_error),
                getString(R.string.could_not_register_with_server) + message,
                true
        );

        // Every failure path comes through here, so the progress dialog is always cleared after an
        // error.
        stopProgressBar();
    }

    @Override
    public void positivePressed(boolean firstDialog) {
        // Only the first dialog starts a resync; other positive presses do nothing here.
        if (firstDialog) {
            showProgressBar();
            backend.fetchPersonas(this);
        }

    }

    @Override
    public void onPersonaSelected(Persona persona) {
        statTracker.onPersonaDetail(TAG);

        // Remember the selected persona and open its settings
        FlypApp.setSelectedPersona(persona);
        // The persona is stored both app-wide and as the PERSONA_ID extra for the settings screen.
        Intent intent = new Intent(getApplicationContext(), NumberSettingsActivity.class);
        intent.putExtra("PERSONA_ID", persona.getId());
        startActivity(intent);
    }

    @Override
    public void timesUp(int interval) {
        if (cancelGenerateLogTask()) {
            // Dismisses the task's UI before emailing without a log file.
            generateLogTask.dismiss();
            logGenerated(null);
        }
    }

    @Override
    public void logGenerated(File out) {
        EmailUtil.email(app, this, out);
    }

    private void start(Intent intent) {
        startActivity(intent);
    }

    private void shareFlyp() {
        ShareUtil.onShareClick(this, TAG);
    }

    private void report() {
        try {
            generateLogTask = new GenerateLogTask(this, this);
            // The countdown starts alongside the task; whichever finishes first decides whether
            // the log is attached.
            generateLogTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            (new CountDownTimer(0, LOG_GENERATOR_TIMEOUT_MS, this)).start();
        } catch (Throwable tr) {
            // A failure while starting the report is only logged, and the user gets no feedback.
            log.e(TAG, "caught: " + tr, tr);
        }
    }

    @Override
    public void onPersonasParsed(Integer result, List<Persona> personas) {
        // A null list means parsing failed, which is reported like an unreachable server.
        if (personas != null) {
            new SavePersonasTask(
                    personaDAO,
                    greetingDAO,
                    contactDAO,
                    personas,
                    this
            ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            showCannotReachServer("");
        }
    }

    @Override
    public void onRefreshView() {
        initPersonasList();
    }

    @Override
    public void onAbout() {
        statTracker.onAboutApp(TAG);
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("http://company.example")));
    }

    @Override
    public void onTerms() {
        statTracker.onViewTos(TAG);
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("http://company.example/terms/")));
    }

    @Override
    public void onHelp() {
        statTracker.onViewFaq(TAG);
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://helpdesk.company.example/a/solutions/")));
    }

    @Override
    public void onRefresh() {
        final GenericDialogFragment dialog = GenericDialogFragment.newInstance(
                getString(R.string.refresh),
                getString(R.string.do_you_want_to_resynch),
                getString(R.string.ok),
                getString(R.string.cancel),
                this
        );
        // The dialog answers through positivePressed, since this activity is passed as its
        // listener.
        dialog.show(getSupportFragmentManager(), "");
    }

    @Override
    public void onRateApp() {
        statTracker.onRateApp(TAG);
        start(new Intent(Intent.ACTION_VIEW, Uri.parse(("https://play.google.com/store/apps/details?id=flyp.android&hl=en"))));
    }

    @Override
    public void onShareApp() {
        statTracker.onShareApp(TAG);
        shareFlyp();
    }

    @Override
    public void onReportApp() {
        statTracker.onReportProblem(TAG);
        report();
    }

    private void showProgressBar() {
        progressDialog = ProgressDialog.show(this, resources.getString(R.string.refreshing_all_data), resources.getString(R.string.please_wait));
    }

    private void stopProgressBar() {
        // The null check makes repeated calls harmless, since both the save and the error paths
        // stop the dialog.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
