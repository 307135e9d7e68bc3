/*
 * Wraps a single SharedPreferences file, named by KEY, behind a lazily created singleton, with
 * typed getters and setters keyed by the public constants. One Editor is created once and shared.
 * Each put method commits synchronously, while remove only stages a change on that editor until
 * the next commit or put.
 */
package flyp.android.storage;

import android.content.SharedPreferences;

import flyp.android.FlypApp;

/**
 * Manager for system shared preferences
 *
 */
public class PreferenceManager {

    // SINGLETON
    private static PreferenceManager instance;

    /**
     * Creates the instance on first call, so FlypApp's application context must already be
     * available at that point.
     */
    public static PreferenceManager getInstance() {
        if (instance == null)
            instance = new PreferenceManager();
        return instance;
    }

    private static final String KEY = "USER";
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    // keys
    public static final String RUN_REFRESH = "RUN_REFRESH";
    public static final String TAB_ACTIVE = "TAB_ACTIVE";
    public static final String FIRST_TIME = "FIRST_TIME";
    public static final String TRIAL_DIALOG_SHOWN = "trialDialogShown";
    public static final String TRIAL_EXPIRED_SHOWN = "trialExpiredShown";
    public static final String EMAIL_ADDRESS = "emailAddress";
    public static final String FREE_NUMBER_DIALOG_SHOWN = "freeDialogShown";
    public static final String VALIDATION_TIME = "vTime";
    public static final String MDN = "MDN";
    public static final String SYSTEM_PLAN_ID = "sys_id";
    public static final String NAV_DRAWER_LEARNED = "nav_drawerLearned";
    public static final String NAV_DRAWER_DND_LEARNED = "nav_dndLearned";

    private PreferenceManager() {
        // Mode 0 is Context.MODE_PRIVATE, so the file is accessible only to this app.
        preferences = FlypApp.getAppContext().getSharedPreferences(KEY, 0);
        editor = preferences.edit();
    }

    public boolean getBoolean(String key, boolean defVal) {
        return preferences.getBoolean(key, defVal);
    }

    /**
     * defVal is the value written. commit writes synchronously and its boolean result is dropped.
     */
    public void putBoolean(String key, boolean defVal) {
        editor.putBoolean(key, defVal);
        editor.commit();
    }

    public String getString(String key, String defVal) {
        return preferences.getString(key, defVal);
    }

    /**
     * Returns null when the key is absent.
     */
    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public void putString(String key, String val) {
        editor.putString(key, val);
        editor.commit();
    }

    public int getInt(String key, int defVal) {
        return preferences.getInt(key, defVal);
    }

    public void putInt(String key, int val) {
        editor.putInt(key, val);
        editor.commit();
    }

    public boolean commit() {
        // Returns true when the staged changes were written to storage; this is how a staged
        // remove gets persisted.
        return editor.commit();
    }

    public void remove(String key) {
        // Only stages the removal. It is written by the next commit(), or by any put call, since
        // those commit the same editor.
        editor.remove(key);
    }
}
