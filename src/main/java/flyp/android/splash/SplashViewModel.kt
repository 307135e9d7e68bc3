/*
 * Holds the splash screen's startup state: it checks app version, country and system plans
 * together, then routes new or existing users. Results go out through LiveData that SplashActivity
 * observes. The activity calls startInitialCheck and, once initialCheck fires,
 * onInitialCheckFinished.
 */
package flyp.android.splash

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import flyp.android.api.FlypAPI
import flyp.android.pojo.purchase.SystemPlan
import flyp.android.repository.RemoteRepository
import flyp.android.storage.PreferenceManager
import flyp.android.util.Prefs

import io.reactivex.Single
import io.reactivex.functions.Function3

class SplashViewModel(
    val remoteRepository: RemoteRepository,
    val prefs: Prefs,
    val flypAPI: FlypAPI,
    val preferenceManager: PreferenceManager
) : ViewModel() {

    /**
     * Set with postValue, so Rx callbacks on any thread can update them.
     */
    val initialCheck = MutableLiveData<Boolean>()
    val needUpdate = MutableLiveData<Boolean>()
    val startupFinished = MutableLiveData<Boolean>()
    val error = MutableLiveData<String>()

    private val newUserInteractor: NewUserInteractor by lazy {
        NewUserInteractor(prefs)
    }

    val newUserLiveData get() = newUserInteractor.dataSource

    /**
     * Built only when onInitialCheckFinished takes the existing-client path.
     */
    private val existingUserInteractor: ExistingUserInteractor by lazy {
        ExistingUserInteractor(flypAPI, preferenceManager, prefs)
    }

    /**
     * The zip waits for all three calls, and any one failing fails the whole check. It emits true
     * only when no upgrade is required and the country is supported.
     */
    fun startInitialCheck(): Single<Boolean> {
        return Single.zip(remoteRepository.checkMinVersion(),
            remoteRepository.checkSupportedCountry(),
            remoteRepository.getSystemPlans(),
            Function3<Boolean, Boolean, List<SystemPlan>, Boolean> { needUpgrade, countrySupported, systemPlans ->
                if (needUpgrade) {
                    needUpdate.postValue(true)
                    false
                } else if (!countrySupported) {
                    error.postValue(COUNTRY_NOT_SUPPORTED)
                    false
                } else {
                    initialCheck.postValue(true)
                    true
                }
            })
    }

    fun onInitialCheckFinished() {
        // A new client is routed through newUserLiveData; an existing one gets startupFinished on
        // success or an error prefixed with ExistingUserError.
        if (remoteRepository.isNewClient) {
            newUserInteractor.start()
        } else {
            existingUserInteractor.start().subscribe({ stage ->
                startupFinished.postValue(true)
            }, { error ->
                this.error.postValue("ExistingUserError ${error.localizedMessage}")
            })
        }
    }

    companion object {
        const val NEEDS_UPGRADE = "needs_upgrade"
        const val COUNTRY_NOT_SUPPORTED = "country_not_supported"
    }
}
