/*
 * Stores app settings in one private SharedPreferences file. Each property reads and writes a
 * single key. Writes go through androidx edit, which applies them without waiting for the disk
 * write. The current country is stored as a Gson JSON string.
 */
package flyp.android.util

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import com.google.gson.Gson
import flyp.android.pojo.Country

class Prefs(context: Context) {

    private val PREFS_FILENAME = "flyp.android"
    private val FCM_TOKEN = "fcm_token"
    private val FCM_TOKEN_SENT = "fcm_token_sent"
    private val CURRENT_COUNTRY = "current_country"
    private val VALIDATION_TIME = "vTime"

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    val prefs: SharedPreferences = context.getSharedPreferences(PREFS_FILENAME, 0)
    val gson = Gson()

    /**
     * A missing key gives fromJson a null string, which yields null. Assigning null stores the
     * text "null", which also reads back as null.
     */
    var currentCountry: Country?
        get() = gson.fromJson(prefs.getString(CURRENT_COUNTRY, null), Country::class.java)
        set(value) = prefs.edit { putString(CURRENT_COUNTRY, gson.toJson(value)) }

    /**
     * Reads as an empty string rather than null when no token has been stored.
     */
    var fcmToken: String?
        get() = prefs.getString(FCM_TOKEN, "")
        set(value) = prefs.edit { putString(FCM_TOKEN, value) }

    var fcmTokenSent: Boolean
        get() = prefs.getBoolean(FCM_TOKEN_SENT, false)
        set(value) = prefs.edit { putBoolean(FCM_TOKEN_SENT, value) }

    /**
     * While unset, each read returns the current clock time, so the value changes on every read
     * until one is saved.
     */
    var validationTime: Long
        get() = prefs.getLong(VALIDATION_TIME, System.currentTimeMillis())
        set(value) = prefs.edit { putLong(VALIDATION_TIME, value) }
}
