/*
 * Uploads the stored FCM token to the server as queued background work. Callers enqueue it with
 * syncFCM(context); onHandleWork needs both a token and a user id. The private syncFCM then skips
 * if Prefs says the token was already sent, and otherwise sends it and records success.
 */
package flyp.android.services

import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.core.app.JobIntentService
import flyp.android.api.FlypAPI
import flyp.android.models.TokenRequest
import flyp.android.pojo.Client
import flyp.android.util.Prefs
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

class FlypJobService : JobIntentService() {

    private lateinit var prefs: Prefs

    override fun onCreate() {
        super.onCreate()
        // prefs must exist before onHandleWork reads it, so it is set up here.
        prefs = Prefs(this)
    }

    override fun onHandleWork(intent: Intent) {
        if (ACTION_SYNC_FCM.equals(intent.action)) {
            // With no token or no user yet, nothing is sent. A later syncFCM call retries.
            if (prefs.fcmToken.isNullOrEmpty() || Client.getInstance().userId.isNullOrEmpty()) return
            syncFCM()
        }
    }

    private fun syncFCM() {
        Log.d("FlypJobService", "FCM " + prefs.fcmTokenSent)
        if (prefs.fcmTokenSent) return
        val token = prefs.fcmToken
        if (token != null) {
            // fcmTokenSent becomes true only on success; a failure is just logged, so the next
            // enqueued sync tries again.
            FlypAPI.instance.setDeviceToken(Client.getInstance().userId, TokenRequest(token!!)).subscribe(Action { prefs.fcmTokenSent = true }, Consumer<Throwable> { Log.w("FlypJobService", "FCM token not sent", it) })
        }
    }

    companion object {
        /**
         * enqueueWork requires the same job id on every call for this service class.
         */
        val JOB_ID = 1
        val ACTION_SYNC_FCM = "sync_fcm"

        fun syncFCM(context: Context) {
            val work = Intent()
            with (work) {
                action = ACTION_SYNC_FCM
            }
            enqueueWork(context, FlypJobService::class.java, JOB_ID, work)
        }

    }
}
