/*
 * Shows the launch screen, runs the startup check through SplashViewModel and opens setup,
 * onboarding, validation, the upgrade prompt or the main screen, depending on which LiveData
 * fires. onCreate builds the view model, onStart reattaches the observers, and onResume starts the
 * check, so the check runs again each time the screen returns to the foreground. The Rx
 * subscriptions are held in a CompositeDisposable that is cleared on pause and before each new
 * check. Each navigation path starts the next activity and finishes this one.
 */
package flyp.android.splash

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.android.material.snackbar.Snackbar

import flyp.android.FlypApp
import flyp.android.R
import flyp.android.activities.MainActivity
import flyp.android.activities.OnboardActivity
import flyp.android.activities.ResendValidationActivity
import flyp.android.activities.SetupActivity
import flyp.android.activities.ValidateActivity
import flyp.android.api.FlypAPI
import flyp.android.config.Build
import flyp.android.dialogs.GenericDialogFragment
import flyp.android.pojo.Client
import flyp.android.repository.RemoteRepository
import flyp.android.storage.PersonaDAO
import flyp.android.storage.PreferenceManager
import flyp.android.util.Prefs
import flyp.android.util.analytics.StatTracker
import flyp.android.util.file.FileManager
import flyp.android.util.text.TextUtil
import flyp.android.views.activities.SplashView

import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable

class SplashActivity : AppCompatActivity() {

    private val statTracker: StatTracker by lazy {
        FlypApp.getStatTracker()
    }

    /**
     * A getter with no backing field: each read asks the application instance for its DAO again.
     */
    private val personaDao: PersonaDAO
        get() {
            return FlypApp.getInstance().personaDAO
        }

    private val flypAPI = FlypAPI.instance

    /**
     * Lazy, so Prefs is built with this activity when first read in onCreate, not during
     * construction.
     */
    private val prefs by lazy {
        Prefs(this)
    }

    /**
     * Set in onCreate; onStart and onResume read it, so they depend on onCreate having run first.
     */
    private lateinit var viewModel: SplashViewModel

    /**
     * clear, unlike dispose, leaves the container usable, so later checks can still add to it.
     */
    private val disposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        statTracker.setSubQuantity(personaDao.allPersonas.size)

        val splashView = findViewById<SplashView>(R.id.splashRoot)
        // Only builds for which Build.isFlyp() is true get the animated splash.
        if (!Build.isFlyp()) {
            splashView.removeAnimation()
        } else {
            splashView.animate(this)
        }

        // The version label is skipped when Build.isKddi() is true or on release Solo builds.
        if (!Build.isKddi() && !(Build.isSolo() && Build.isRelease())) {
            splashView.setVersion("2.5.6.66" + TextUtil.getBuildText())
        }

        statTracker.onAppLaunch("SplashActivity")

        // ViewModelProviders returns the existing SplashViewModel across configuration changes, so
        // the new factory is used only when no model exists yet.
        val remoteRepository = RemoteRepository(flypAPI, prefs)
        val vmFactory = SplashViewModelFactory(remoteRepository, prefs, flypAPI, PreferenceManager.getInstance())
        viewModel = ViewModelProviders.of(this, vmFactory).get(SplashViewModel::class.java)
    }

    override fun onStart() {
        super.onStart()
        // Removing this activity's earlier observers keeps a stop and restart from stacking
        // duplicate observers.
        viewModel.error.removeObservers(this)
        viewModel.newUserLiveData.removeObservers(this)
        viewModel.initialCheck.removeObservers(this)
        viewModel.startupFinished.removeObservers(this)
        viewModel.needUpdate.removeObservers(this)
        // The Retry action reruns the whole startup check; the message is force-unwrapped, so a
        // posted null would throw.
        viewModel.error.observe( this, Observer { error ->
            Snackbar
                .make(findViewById<View>(android.R.id.content), error!!, Snackbar.LENGTH_INDEFINITE)
                .setAction("Retry") {
                    startInitialCheck()
                }
                .show()
        })

        // A null event, or any event not listed, opens nothing.
        viewModel.newUserLiveData.observe(this, Observer { event ->
            event?.let {
                when (it) {
                    NewUserInteractor.Event.Setup -> startSetup()
                    NewUserInteractor.Event.OnBoarding -> startOnboarding()
                    NewUserInteractor.Event.ResendValidation -> resendValidation()
                    NewUserInteractor.Event.StartValidation -> startValidation()
                    else -> { }
                }
            }
        })

        // Hands control back to the view model, which chooses between new-user routing and
        // existing-user startup.
        viewModel.initialCheck.observe( this, Observer {
            viewModel.onInitialCheckFinished()
        })

        viewModel.startupFinished.observe( this, Observer {
            startMain()
        })

        viewModel.needUpdate.observe( this, Observer {
            upgradeRequired()
        })
    }

    override fun onResume() {
        super.onResume()
        startInitialCheck()
    }

    fun startInitialCheck() {
        // Disposes any check still in flight, so a Retry or a second resume never leaves two
        // checks running.
        disposable.clear()

        // Success is reported through the view model's LiveData, so it needs no handling here; any
        // failed call becomes the generic server error, shown with Retry.
        disposable.add(viewModel.startInitialCheck()
            .subscribe( {
                // do nothing
            }, {
                viewModel.error.postValue(getString(R.string.error_server_title))
            }))
    }

    override fun onPause() {
        super.onPause()
        // Stops the check and any pending cache prune, so their callbacks don't navigate while
        // paused.
        disposable.clear()
    }

    /**
     * The upgrade notice of the older activities/SplashActivity: OK opens the store.
     */
    private fun upgradeRequired() {
        // The message appends Client's minimum version in parentheses after the upgrade text.
        val fragment = GenericDialogFragment.newInstance(
                getString(R.string.upgrade_alert_title),
                getString(R.string.please_upgrade_to_latest_version) + " (" + Client.getInstance().minVersion + ").",
                getString(R.string.ok), null, object : GenericDialogFragment.GenericDialogListener {
                    override fun positivePressed(isPurchase: Boolean) {
                        // Only a true argument opens the store and finishes; a false one does
                        // nothing here.
                        if (isPurchase) {
                            startActivity(Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=flyp.android&hl=en")))
                            finish()
                        }
                    }
                })
        // Not cancellable, so back or an outside touch cannot dismiss the prompt.
        fragment.isCancelable = false
        fragment.show(supportFragmentManager, "")
    }

    /**
     * Each new-user route finishes the splash so back does not return to it.
     */
    private fun startSetup() {
        startActivity(Intent(this, SetupActivity::class.java))
        finish()
    }

    private fun startOnboarding() {
        startActivity(Intent(this, OnboardActivity::class.java))
        finish()
    }

    private fun resendValidation() {
        startActivity(Intent(this, ResendValidationActivity::class.java))
        finish()
    }

    private fun startValidation() {
        startActivity(Intent(this, ValidateActivity::class.java))
        finish()
    }

    private fun startMain() {
        // With no scheduler set, the pruning runs on whichever thread subscribes, and MainActivity
        // opens whether or not pruning completes without throwing.
        disposable.add(Single.fromCallable {
                // 30*24*60*60 is 2,592,000 as an Int; times 1000L gives 2,592,000,000 ms as a
                // Long, which an Int product would overflow.
                val cacheExpiration = System.currentTimeMillis() - 30*24*60*60*1000L // 1 month
                val fileManager = FileManager.getInstance()
                fileManager.pruneCache(cacheExpiration)
                // Emitted only so the Single has a value; the success callback ignores it.
                fileManager
            }
            .subscribe( {
                startMainActivity()
            }, {
                // Failed to prune cache; open the main screen anyway.
                startMainActivity()
            }))
    }

    private fun startMainActivity() {
        val mainIntent = Intent(this, MainActivity::class.java)
        // Closes any activities above an existing MainActivity in the task instead of stacking
        // another copy.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(mainIntent)
        finish()
    }

}
