/*
 * Runs one-time data migrations, each guarded by its own APPLY_PATCH flag in preferences so it
 * runs at most once per install. Each flag is set only after its patch's steps. The patches move
 * account and country values from older storage (the profile preferences file, loose preference
 * keys and old database files) into the Client and ClientDAO, and set the RUN_REFRESH preference
 * to true. They run in the fixed order 1, 2, 3, 8, 9, so on a first run a later patch can
 * overwrite values an earlier one set.
 */
package flyp.android.util.feature;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;

import flyp.android.logging.Log;
import flyp.android.pojo.Client;
import flyp.android.pojo.User;
import flyp.android.storage.ClientDAO;
import flyp.android.storage.PreferenceManager;

public class UpdateManager {
    private static final String TAG = "UpdateManager";

    private static final String PROFILE_STORE = "profile";
    private static final String PROFILE_USER = "user";
    private static final String PROFILE_ISO = "iso";
    private static final String PROFILE_ISO_COUNTRY = "isoCountry";
    private static final String PROFILE_VALIDATION_CODE = "validationCode";

    /**
     * The flags live in prefs; clearing one makes its patch run again on the next runUpdates call.
     */
    private final static String APPLY_PATCH_1 = "APPLY_PATCH_1";
    private final static String APPLY_PATCH_2 = "APPLY_PATCH_2";
    private final static String APPLY_PATCH_3 = "APPLY_PATCH_3";
    private final static String APPLY_PATCH_8 = "APPLY_PATCH_8";
    private final static String APPLY_PATCH_9 = "APPLY_PATCH_9";

    private Context ctx;
    private PreferenceManager prefs;
    private ClientDAO clientDAO;
    private Client client;
    private Log log;

    public UpdateManager(Context ctx, PreferenceManager prefs, Client client, ClientDAO clientDAO) {
        this.ctx = ctx;
        this.prefs = prefs;
        this.client = client;
        this.clientDAO = clientDAO;
        log = Log.getInstance();
        log.d(TAG, "created");
    }

    /**
     * Each block reads its flag, does its work and then sets the flag, so an exception inside a
     * block leaves the flag unset and that block runs again on the next call.
     */
    public void runUpdates() {
        if (!prefs.getBoolean(APPLY_PATCH_1, false)) {
            // copy the client's ipCountryCode into its numberCountryCode;
            // a later refresh updates these
            prefs.putBoolean("RUN_REFRESH", true);
            client.setNumberCountryCode(client.getIpCountryCode());
            prefs.putBoolean(APPLY_PATCH_1, true);
        }

        if (!prefs.getBoolean(APPLY_PATCH_2, false)) {
            // values used to be stored in profile or default prefs
            SharedPreferences defaultProfile = ctx.getSharedPreferences(PROFILE_STORE, Context.MODE_PRIVATE);
            String usr = defaultProfile.getString(PROFILE_USER, null);
            if (usr != null) {
                Gson gson = new Gson();
                // The stored user is JSON; only its id and auth token are copied, and
                // freeDialogShown is set to true.
                User u = gson.fromJson(usr, User.class);
                client.setUserId(u.getId());
                client.setAuthToken(u.getAuthToken());
                prefs.putBoolean("freeDialogShown", true);
            }
            // These three setters run even without a stored user, replacing the client's values
            // with the read values or defaults.
            client.setIpCountryCode(defaultProfile.getString(PROFILE_ISO, ""));
            client.setNumberCountryCode(defaultProfile.getString(PROFILE_ISO_COUNTRY, ""));
            client.setValidationCode(defaultProfile.getString(PROFILE_VALIDATION_CODE, null));
            prefs.putBoolean(APPLY_PATCH_2, true);
        }

        if (!prefs.getBoolean(APPLY_PATCH_3, false)) {
            // drop the old tables
            DatabaseHelper h = new DatabaseHelper(ctx, "flypsi_persona_data", 7);
            SQLiteDatabase db = h.getWritableDatabase();
            db.execSQL("DROP TABLE IF EXISTS persona");
            h.close();
            h = new DatabaseHelper(ctx, "flypsi_greeting_data", 6);
            db = h.getWritableDatabase();
            db.execSQL("DROP TABLE IF EXISTS greetings");
            h.close();
            h = new DatabaseHelper(ctx, "flypsi_contact_data", 6);
            db = h.getWritableDatabase();
            db.execSQL("DROP TABLE IF EXISTS contact");
            h.close();
            h = new DatabaseHelper(ctx, "flyp_comm_data", 7);
            db = h.getWritableDatabase();
            db.execSQL("DROP TABLE IF EXISTS comm");
            h.close();

            log.d(TAG, "old tables dropped");

            // move values from old bundle into client
            client.setRowID(1);
            // Each old key is copied only when present, so a missing key leaves the value patch 2
            // set in place.
            String oldValue = prefs.getString("userId", null);
            if (oldValue != null) {
                client.setUserId(oldValue);
            }
            oldValue = prefs.getString("authTkn", null);
            if (oldValue != null) {
                client.setAuthToken(oldValue);
            }
            oldValue = prefs.getString("validationCode", null);
            if (oldValue != null) {
                client.setValidationCode(oldValue);
            }
            oldValue = prefs.getString("iso", null);
            if (oldValue != null) {
                client.setIpCountryCode(oldValue);
            }
            oldValue = prefs.getString("isoCountry", null);
            if (oldValue != null) {
                client.setNumberCountryCode(oldValue);
            }
            // The migrated client is saved before the old keys are removed, so the values are in
            // the DAO before their old copies go.
            clientDAO.updateClient(client);

            // remove old keys from prefs
            prefs.remove("userId");
            prefs.remove("authTkn");
            prefs.remove("validationCode");
            prefs.remove("iso");
            prefs.remove("isoCountry");
            // The result of commit only decides whether the log line is written; the flags below
            // are set either way.
            if (prefs.commit()) {
                log.d(TAG, "old prefs removed");
            }

            prefs.putBoolean("RUN_REFRESH", true);
            prefs.putBoolean(APPLY_PATCH_3, true);
        }

        // Patches 8 and 9 only set the refresh request; their flags limit each request to once per
        // install.
        if (!prefs.getBoolean(APPLY_PATCH_8, false)) {
            prefs.putBoolean("RUN_REFRESH", true);
            prefs.putBoolean(APPLY_PATCH_8, true);
        }

        if (!prefs.getBoolean(APPLY_PATCH_9, false)) {
            prefs.putBoolean("RUN_REFRESH", true);
            prefs.putBoolean(APPLY_PATCH_9, true);
        }

        log.d(TAG, "updates finished");
    }

    /**
     * SQLiteOpenHelper that drops tables.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        /**
         * The cursor factory is null. Opening a file whose stored version is higher than
         * version_num throws, because onDowngrade is not overridden, while a lower stored version
         * only calls the empty onUpgrade.
         */
        DatabaseHelper(Context context, String name, int version_num) {
            super(context, name, null, version_num);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
        }
    }
}
