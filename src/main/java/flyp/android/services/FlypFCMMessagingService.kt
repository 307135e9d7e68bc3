/*
 * Receives Firebase push messages, parses the JSON in the "payload" data entry into a
 * PushNotification, and acts on its type string. If the push names a contact, it is first stored
 * through SavePushNotificationTask, and this thread blocks until that finishes. Only after that
 * does handleMessage run. Incoming calls either open the inbound call screen or, when a primary
 * call is already ringing, get a blank greeting posted to the server. Texts, voicemails, missed
 * calls and plan warnings each post a listener event through the main-thread handler and then show
 * a system notification built by getDefaultNotification.
 */
package flyp.android.services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.AudioManager
import android.media.RingtoneManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.annotation.DrawableRes
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import flyp.android.FlypApp
import flyp.android.R
import flyp.android.activities.ContactFeedActivity
import flyp.android.activities.InboundCallActivity
import flyp.android.activities.MainActivity
import flyp.android.activities.SystemPlanDetailsActivity
import flyp.android.api.FlypAPI
import flyp.android.models.Call
import flyp.android.models.CallAction
import flyp.android.models.Greetings
import flyp.android.pojo.PushNotification
import flyp.android.receivers.NotificationReceiver
import flyp.android.receivers.notifications.HangupNotification
import flyp.android.receivers.notifications.MessageNotification
import flyp.android.receivers.notifications.TextNotification
import flyp.android.receivers.notifications.VoicemailNotification
import flyp.android.tasks.SavePushNotificationTask
import flyp.android.util.Prefs
import flyp.android.util.analytics.StatTracker
import flyp.android.util.text.DateTimeUtil

class FlypFCMMessagingService : FirebaseMessagingService() {

    /**
     * Fetched from the app on first use, so only the voicemail and missed-call paths ever touch
     * it.
     */
    val statTracker: StatTracker by lazy { FlypApp.getStatTracker() }
    /**
     * Bound to the main looper so that NotificationReceiver listeners are called on the UI thread
     * rather than on the background thread that delivers Firebase messages.
     */
    private val handler = Handler(Looper.getMainLooper())

    override fun onMessageReceived(message: RemoteMessage) {
        message?.data?.entries?.forEach { entry -> Log.d("FCM Message", entry.key + " " + entry.value) }

        // The "type" data key only gates processing; dispatch later uses the type field parsed
        // from the payload JSON.
        if (message != null && message.data != null && message.data["type"] != null) {
            val push_raw_payload: String? = message!!.data["payload"]
            val push_model = Gson().fromJson<PushNotification>(push_raw_payload, PushNotification::class.java)
            saveNotification(push_model)
        }
    }

    fun getHandler(): Handler { return handler }

    /** Kept for validate/complete and FlypJobService, which send it to the server. */
    override fun onNewToken(token: String) { Prefs(this).fcmToken = token }

    /**
     * With a contact, handling is deferred to the save listener; without one, nothing is stored
     * and the message is handled at once.
     */
    private fun saveNotification(notification: PushNotification) {
        if (notification.contact != null) {
            val task = SavePushNotificationTask(
                notification,
                FlypApp.getInstance().personaDAO,
                FlypApp.getInstance().contactDAO,
                FlypApp.getInstance().commGlobalDAO,
                FlypApp.getInstance().commContactDAO,
                DateTimeUtil.getInstance(),
                object: SavePushNotificationTask.SavePushListener {
                    override fun onPushSaved(result: Int, savedNotification: PushNotification?) {
                        Log.d("Saved", "Result $result")
                        // Handles the original notification, not savedNotification, and runs
                        // whatever the save result code is.
                        handleMessage(notification)
                    }
                })
            // get() blocks the calling thread until the task completes, so onMessageReceived does
            // not return before the save and its listener's work.
            task.execute().get()
        } else {
            handleMessage(notification)
        }
    }

    private fun handleMessage(notification: PushNotification) {
        // Matches literal type strings; any type not listed falls through with no notification and
        // no action.
        when (notification.type) {
            "incoming call" -> {
                if (InboundCallActivity.isPrimaryCallRinging()) {
                    // Send greeting -- No text
                    val greeting = Greetings.getInstance().getGreetings(notification.contact.personaId)[0]
                    greeting.text = ""
                    // blockingGet waits on this thread for the server to accept the call action
                    // before returning.
                    FlypAPI.instance.postCallAction(notification.parkedCallId, Call(CallAction(greeting, "greeting"), notification.switchIP)).blockingGet()
                } else {
                    // Continue with ringing
                    sendIncomingCallNotification(notification)
                }
            }
            "incoming mms", "incoming sms" -> {
                sendTextNotification(notification)
            }
            "voice mail" -> {
                sendVoiceMailNotification(notification)
                statTracker.onInboundCallVoicemail("voice mail")
            }
            "missed call" -> {
                sendMissedCallNotification(notification)
                statTracker.onInboundCallMissed("missed call")
            }

            "expiration-warning", "limit", "expiration-notice" -> {
                // All three plan-related types share one handler, which later separates "limit"
                // from the other two.
                sendExpirationMessage(notification)
            }
        }
    }


    private fun sendExpirationMessage(notification: PushNotification)
    {
        // Listeners get the persona id, posted so they run on the main thread.
        handler.post {
            NotificationReceiver.notifyListeners(MessageNotification(notification.persona.id))
        }
        val intent: Intent
        // Example: "expiration-warning" in a solo build opens plan details with recharge set,
        // while "limit" in any build opens MainActivity for the persona.
        if (flyp.android.config.Build.isSolo() && notification.type != "limit") {
            intent = Intent(this, SystemPlanDetailsActivity::class.java)
            // Reloads the persona locally so its plan id and color index can be passed along.
            val persona = FlypApp.getInstance().personaDAO.getPersonaforId(notification.persona.id)
            intent.putExtra("PERSONA_ID", persona.id)
            intent.putExtra("PLAN_ID", persona.planId)
            intent.putExtra("COLOR_INDEX", persona.colorIndex)
            intent.putExtra("recharge", true)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        } else {
            intent = Intent(this, MainActivity::class.java)
            intent.putExtra("PERSONA_ID", notification.persona.id)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        // Every PendingIntent here uses ID as the request code, so FLAG_UPDATE_CURRENT overwrites
        // the extras of a pending one, and FLAG_ONE_SHOT lets it fire only once.
        val pendingIntent = PendingIntent.getActivity(this, ID, intent,
                PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT)

        // capitalize upper-cases the first letter, so the title shown is "Flyp Warning".
        getDefaultNotification(android.R.drawable.stat_notify_chat, notification.message,
                "flyp Warning".trim().capitalize(), pendingIntent)
    }

    private fun sendIncomingCallNotification(notification: PushNotification)
    {
        // Used only to set BUZZER, which is true when the audio mode is MODE_IN_CALL.
        val am = getSystemService(Context.AUDIO_SERVICE) as AudioManager

        val contact = notification.contact

        val intent = Intent(this, InboundCallActivity::class.java)
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        // A time-based action makes each launch Intent differ from earlier ones under Intent
        // equality.
        intent.action = "actionstring" + System.currentTimeMillis()
        // NEW_TASK is needed to start an activity from a service context; CLEAR_TASK clears any
        // existing task of that activity first.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)
                .putExtra("CONTACT_ID", contact.id)
                .putExtra("PERSONA_ID", contact.personaId)
                .putExtra("RINGTONE", notification.ringtone)
                .putExtra("SWITCH_IP", notification.switchIP)
                .putExtra("PARKED_CALL_ID", notification.parkedCallId)
                .putExtra("BUZZER", am.mode == AudioManager.MODE_IN_CALL)

        // Starts the call screen directly instead of posting a notification.
        applicationContext.startActivity(intent)
    }

    private fun sendMissedCallNotification(notification: PushNotification)
    {
        handler.post {
            NotificationReceiver.notifyListeners(HangupNotification(notification.contact.id))
        }
        val intent = Intent(this, MainActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val pendingIntent = PendingIntent.getActivity(this, ID, intent,
                PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT)

        // Here the contact name is the title and the missed-calls string is the body.
        getDefaultNotification(android.R.drawable.stat_notify_missed_call, getString(R.string.notify_missed_calls),
                notification.contact.name, pendingIntent)
    }

    private fun sendVoiceMailNotification(notification: PushNotification)
    {
        handler.post {
            NotificationReceiver.notifyListeners(VoicemailNotification(notification.contact.id))
        }
        val intent = Intent(this, ContactFeedActivity::class.java)
                .putExtra("CONTACT_ID", notification.contact.id)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val pendingIntent = PendingIntent.getActivity(this, ID, intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT)

        // As for missed calls, the contact name is the title and the voicemail string is the body.
        getDefaultNotification(android.R.drawable.stat_notify_voicemail, getString(R.string.notify_voice_mail), notification.contact.name, pendingIntent)
    }

    private fun sendTextNotification(notification: PushNotification)
    {
        handler.post {
            // The event carries both the contact id and the id of the text record.
            NotificationReceiver.notifyListeners(TextNotification(notification.contact.id, notification.record.id))
        }
        val intent = Intent(this, ContactFeedActivity::class.java)
                .putExtra("CONTACT_ID", notification.record.contactId)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val pendingIntent = PendingIntent.getActivity(this, ID, intent,
                PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT)
        // Argument order is the reverse of voicemail and missed calls: the contact name becomes
        // the body and the text-message string the title.
        getDefaultNotification(android.R.drawable.stat_notify_chat, notification.contact.name, getString(R.string.notify_text_message), pendingIntent)
    }

    /**
     * Builds and posts a notification under the fixed ID, so each new notification replaces the
     * one this service posted before.
     */
    private fun getDefaultNotification(@DrawableRes icon: Int, text: String, title: String, content: PendingIntent)
    {
        val CHANNEL_ID = getString(R.string.default_notification_channel_id)
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val builder = NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(content)
                .setVibrate(longArrayOf(1000, 1000, 10000))
                .setLights(Color.RED, 1000, 800)

        // Channels exist only from Android O; creating a channel whose id already exists keeps its
        // user-set importance and sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            notificationManager.createNotificationChannel(createNotificationChannel(CHANNEL_ID))
        notificationManager.notify(ID, builder.build())
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun createNotificationChannel(channelId: String): NotificationChannel
    {
        // The channel's visible name is the same string resource as its id.
        return NotificationChannel(channelId, getString(R.string.default_notification_channel_id), NotificationManager.IMPORTANCE_DEFAULT)
    }

    companion object {
        /**
         * These strings mirror the literals that onMessageReceived and handleMessage match.
         */
        const val PAYLOAD = "payload"
        const val TYPE = "type"
        const val TYPE_EXPIRATION_NOTICE = "expiration-notice"
        const val TYPE_EXPIRATION_WARNING = "expiration-warning"
        const val TYPE_INCOMING_CALL = "incoming call"
        const val TYPE_LIMIT = "limit"
        const val TYPE_MISSED_CALL = "missed call"
        const val TYPE_MMS = "incoming mms"
        const val TYPE_SMS = "incoming sms"
        const val TYPE_VOICEMAIL = "voice mail"

        /**
         * Parses to 777456 and serves both as the notification id and as every PendingIntent
         * request code.
         */
        private val ID = Integer.parseInt("777456")
        fun getID() = ID
    }
}
