/*
 * Picks the first screen for a new user and posts it as an Event to dataSource. Without a stored
 * validation code it posts Setup in flex builds and OnBoarding otherwise. With a code, it chooses
 * between resending and continuing validation by the time since prefs.validationTime.
 */
package flyp.android.splash

import androidx.lifecycle.MutableLiveData
import flyp.android.config.Build
import flyp.android.pojo.Client
import flyp.android.util.Prefs
import flyp.android.util.kt.d

class NewUserInteractor(private val prefs: Prefs) {

    private val client: Client = Client.getInstance()

    enum class Event {
        OnBoarding, Setup, ResendValidation, StartValidation
    }

    /**
     * postValue lets start() run off the main thread, and observers receive only the latest posted
     * value.
     */
    val dataSource = MutableLiveData<Event>()

    fun start() {
        if (client.validationCode.isNullOrBlank()) {
            if (Build.isFlex()) {
                dataSource.postValue(Event.Setup)
            } else {
                dataSource.postValue(Event.OnBoarding)
            }
        } else {
            val registrationTime = prefs.validationTime
            val timeLeft = System.currentTimeMillis() - registrationTime
            d("Time left:${System.currentTimeMillis()} diff $timeLeft")
            // timeLeft holds elapsed time, and the limit is 300000 ms. A code saved 6 minutes ago
            // gives 360000, which is ResendValidation; 4 minutes ago gives 240000, which is
            // StartValidation.
            if (timeLeft >= 5 * 60 * 1000L) {
                dataSource.postValue(Event.ResendValidation)
            } else {
                dataSource.postValue(Event.StartValidation)
            }
        }

    }

}
