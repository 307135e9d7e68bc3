/*
 * Supplies SplashViewModel with its four dependencies, which the default factory's no-argument
 * construction cannot do; create ignores modelClass and returns a SplashViewModel cast to T.
 */
package flyp.android.splash

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import flyp.android.api.FlypAPI
import flyp.android.repository.RemoteRepository
import flyp.android.storage.PreferenceManager
import flyp.android.util.Prefs

class SplashViewModelFactory(
    val remoteRepository: RemoteRepository,
    val prefs: Prefs,
    val flypAPI: FlypAPI,
    val preferenceManager: PreferenceManager) : ViewModelProvider.NewInstanceFactory() {

    public override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return SplashViewModel(remoteRepository, prefs, flypAPI, preferenceManager) as T
    }
}
