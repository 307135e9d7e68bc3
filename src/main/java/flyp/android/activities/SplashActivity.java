/*
 * Shows the splash screen, then decides where startup goes. onCreate sets up the view and version
 * label and starts a CountDownTimer; its timesUp callback runs two remote checks together, app
 * minimum version and supported country, and turns them into one StateResponse handled on the main
 * thread. That response leads to startupFinished, a non-cancelable upgrade dialog, or a connection
 * error alert. The startup-routine listener callbacks then route to number selection, system
 * plans, a purchase screen, or the main screen. The main screen starts only after the MMS cache
 * has been pruned.
 */
package flyp.android.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.DialogFragment;

import flyp.android.R;
import flyp.android.api.FlypAPI;
import flyp.android.api.StateResponse;
import flyp.android.api.StateType;
import flyp.android.config.Build;
import flyp.android.dialogs.GenericDialogFragment;
import flyp.android.repository.RemoteRepository;
import flyp.android.tasks.mms.PruneMmsCacheTask;
import flyp.android.util.Prefs;
import flyp.android.util.feature.CountDownTimer;
import flyp.android.util.file.FileManager;
import flyp.android.util.text.MDNUtil;
import flyp.android.util.text.TextUtil;
import flyp.android.views.activities.SplashView;
import flyp.android.volley.backend.Call;
import flyp.android.volley.routines.startup.ExistingUserRoutine;
import flyp.android.volley.routines.startup.StartupRoutine;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.BiFunction;

public class SplashActivity extends FlypActivity implements
        GenericDialogFragment.GenericDialogListener,
        StartupRoutine.StartupListener,
        ExistingUserRoutine.ExistingUserListener, PruneMmsCacheTask.DeleteAllMmsListener, CountDownTimer.TimerListener
{

    /**
     * Used as the log tag and passed to statTracker.onAppLaunch as the screen name.
     */
    private String TAG = "SplashActivity";
    private SplashView view;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        view = findViewById(R.id.splashRoot);
        // Only the flyp build plays the splash animation; every other build removes it.
        if (Build.isFlyp())
        {
            view.animate(this);
        } else
        {
            view.removeAnimation();
        }
        // Only writes a debug log line; the result is not used anywhere else.
        Log.d("Number","Valid" + MDNUtil.getInstance().isValidNumber("NI", "50512345678"));
        displayVersion();
        // Reports how many personas are stored locally, so a fresh install reports 0.
        statTracker.setSubQuantity(personaDAO.getAllPersonas().size());
        // The remote checks are not started here; they wait until the timer calls timesUp on this
        // activity.
        CountDownTimer timer = new CountDownTimer(0, 200, this);
        timer.start();

    }

    /**
     * Builds "v" + versionName + fixed suffix + build text and shows it unless the build is Kddi
     * or a Solo release build. Any Throwable is logged and swallowed, and because onAppLaunch sits
     * inside the same try, a failure while building the string also skips the launch stat.
     */
    private void displayVersion()
    {
        try
        {
            String appVersion = "v" + getPackageManager()
                    .getPackageInfo(getPackageName(), 0).versionName + ".66";
            appVersion += TextUtil.getBuildText();
            // Example: a Solo debug build shows the version, while a Solo release build and any
            // Kddi build hide it.
            if (!Build.isKddi() && !(Build.isSolo() && Build.isRelease()))
            {
                view.setVersion(appVersion);
            }
            statTracker.onAppLaunch(TAG);
        } catch (Throwable t)
        {
            log.e(TAG, "caught: " + t, t);
        }

    }

    @Override
    public void timesUp(int timerId)
    {
        // Final because the subscriber below reads repository.isNewClient() after both checks
        // finish.
        final RemoteRepository repository = new RemoteRepository(FlypAPI.Companion.getInstance(), new Prefs(this));
        // Single.zip waits for both checks; if either Single fails, the zipper is skipped and the
        // subscriber receives the throwable instead.
        Single.zip(repository.checkMinVersion(),
                repository.checkSupportedCountry(),
                new BiFunction<Boolean, Boolean, StateResponse>()
                {
                    @Override
                    public StateResponse apply(Boolean appVersionSupported, Boolean countrySupported) throws Exception
                    {
                        // A false version flag becomes the "needs_upgrade" message, which the
                        // subscriber turns into upgradeRequired(). A false country flag becomes the
                        // "country_not_supported" message, which the subscriber turns into
                        // connectionError().
                        if (!appVersionSupported)
                        {
                            // Checked before the country flag, so when both flags are false only
                            // the upgrade path runs.
                            return new StateResponse(StateType.ERROR, "needs_upgrade");
                        }
                        if (!countrySupported)
                        {
                            return new StateResponse(StateType.ERROR, "country_not_supported");
                        }

                        return new StateResponse(StateType.SUCCESS, null);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BiConsumer<StateResponse, Throwable>()
                {
                    // Runs on the main thread because of observeOn, which the dialogs and activity
                    // starts below need. When throwable is non-null, the connection error dialog is
                    // shown.
                    @Override
                    public void accept(StateResponse s, Throwable throwable) throws Exception
                    {
                        if (throwable == null)
                        {
                            Log.d("State", s.toString());
                            if (s.getStateType() == StateType.SUCCESS)
                            {
                                startupFinished(repository.isNewClient());
                            } else if (s.getMessage().equals("needs_upgrade"))
                            {
                                upgradeRequired();
                            } else if (s.getMessage().equals("country_not_supported"))
                            {
                                connectionError();
                            }
                        } else
                        {
                            // A network or parsing failure in either check ends here with the
                            // generic alert that carries no reason text.
                            connectionError();
                        }
                    }

                });


    }

    @Override
    public void startupFinished(boolean isNewClient)
    {
    }


    /**
     * The dialog cannot be dismissed by back or outside touch, and its text includes
     * client.getMinVersion(). Its button reports back to positivePressed.
     */
    @Override
    public void upgradeRequired()
    {
        DialogFragment fragment = GenericDialogFragment.newInstance(
                getString(R.string.upgrade_alert_title),
                getString(R.string.please_upgrade_to_latest_version) + " (" + client.getMinVersion() + ").",
                getString(R.string.ok), null, this);
        fragment.setCancelable(false);
        fragment.show(getSupportFragmentManager(), "");
    }


    /**
     * Acts only when isPurchase is true: it opens the app's store listing and finishes the splash.
     * Any other press leaves the screen as it is.
     */
    @Override
    public void positivePressed(boolean isPurchase)
    {
        if(isPurchase){
            Uri marketUri = Uri.parse("https://play.google.com/store/apps/details?id=flyp.android&hl=en");
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
            startActivity(marketIntent);
            finish();
        }
    }

    /**
     * Variant used by the startup routines; it appends the routine's reason to the message. The
     * overload below is used by the remote-check subscriber.
     */
    @Override
    public void connectionError(Call call, String reason)
    {
        alertDialogUtil.showAlert(this, getString(R.string.server_error),
                getString(R.string.cannot_startup_app) + reason, true);
    }
    public void connectionError()
    {
        alertDialogUtil.showAlert(this, getString(R.string.server_error),
                getString(R.string.cannot_startup_app), true);
    }


    /**
     * Does not start MainActivity directly. It prunes MMS files older than the cutoff (now minus
     * 2592000000 ms), and onMmsCacheDeleted then opens the main screen.
     */
    @Override
    public void startMain()
    {
        log.d(TAG, "deleting MMS cache");
        // prune cached MMS older than 30 days
        PruneMmsCacheTask task = new PruneMmsCacheTask(FileManager.getInstance(),
                System.currentTimeMillis() - 2592000000L,
                this);
        // Runs on the thread pool rather than the default serial executor, so other queued
        // AsyncTasks do not hold it up.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void startSelectNumber()
    {
        log.d(TAG, " *********   " + "************  user country: " + client.getCountry());
        // Finishing the splash here and in the two routes below keeps back navigation from
        // returning to it.
        startActivity(new Intent(this, NumberSelectorActivity.class));
        finish();
    }

    @Override
    public void startSystemPlans()
    {
        Intent intent = new Intent(this, SystemPlanListActivity.class);
        startActivity(intent);
        finish();
    }


    @Override
    public void startStripePurchase(String personaId)
    {
        Intent intent = new Intent(this, StripePurchaseActivity.class);
        // StripePurchaseActivity requires this PERSONA_ID extra to load the persona.
        intent.putExtra("PERSONA_ID", personaId);
        startActivity(intent);
        finish();
    }

    /**
     * The success and failure counts are ignored; the main screen opens even if some files could
     * not be deleted.
     */
    @Override
    public void onMmsCacheDeleted(int success, int failure)
    {

        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }
}
