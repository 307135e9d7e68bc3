/*
 * Owns the single SQLCipher open helper for the app's database, built from the name and version in
 * DAO. On a fresh install onCreate runs every table statement and then the MMS cache indexes. On a
 * version change onUpgrade drops and rebuilds every table except greeting and client.
 */
package flyp.android.storage;

import flyp.android.FlypApp;
import flyp.android.logging.Log;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * Class to provide database helper functionality.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Created lazily by getInstance and never replaced afterward.
     */
    private static DatabaseHelper instance = null;

    private static final Log log = Log.getInstance();
    private static final String TAG = "DatabaseHelper";

    /**
     * Private so that only getInstance can construct it; uses the application context from
     * FlypApp.
     */
    private DatabaseHelper() {
        super(FlypApp.getAppContext(), DAO.DATABASE_NAME, null, DAO.DATABASE_VERSION);
    }

    /**
     * Returns the instance of the singleton DatabaseHelper class.
     *
     * @return - a reference to the singleton DatabaseHelper class
     */
    protected synchronized static DatabaseHelper getInstance() {
        // The method is synchronized, so two threads cannot each create a helper on first use.
        if (instance == null) {
            instance = new DatabaseHelper();
        }
        return instance;
    }

    /**
     * The open helper calls this only when the database file has no schema yet. Tables come first,
     * then the indexes that depend on mmsCache.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        // Create tables
        database.execSQL(DAO.CREATE_TABLE_PERSONA);
        log.d(TAG, "*** TABLE PERSONA CREATED ***");

        database.execSQL(DAO.CREATE_TABLE_GREETING);
        log.d(TAG, "*** TABLE GREETING CREATED ***");

        database.execSQL(DAO.CREATE_TABLE_CONTACT);
        log.d(TAG, "*** TABLE CONTACT CREATED ***");

        database.execSQL(DAO.CREATE_TABLE_CLIENT);
        log.d(TAG, "*** TABLE CLIENT CREATED ***");

        database.execSQL(DAO.CREATE_TABLE_COMM_GLOBAL);
        log.d(TAG, "*** TABLE COMM GLOBAL CREATED ***");

        database.execSQL(DAO.CREATE_TABLE_COMM_CONTACT);
        log.d(TAG, "*** TABLE COMM CONTACT CREATED ***");

        database.execSQL(DAO.CREATE_TABLE_MMS_CACHE);
        log.d(TAG, "*** TABLE MMS CACHE CREATED ***");

        database.execSQL(DAO.CREATE_TABLE_PLAN);
        log.d(TAG, "*** TABLE PLAN CREATED ***");
        createIndexes(database);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // DATABASE_VERSION is 9, so any upgrade from an older file takes this branch. All data in
        // the dropped tables is lost, and those tables come back empty.
        if (newVersion <= 9) {
            // greeting and client tables are kept; the rest are dropped and recreated
            database.execSQL(DAO.DROP_TABLE_IF_EXISTS + DAO.TABLE_CONTACT);
            database.execSQL(DAO.DROP_TABLE_IF_EXISTS + DAO.TABLE_COMM_CONTACT);
            database.execSQL(DAO.DROP_TABLE_IF_EXISTS + DAO.TABLE_COMM_GLOBAL);
            database.execSQL(DAO.DROP_TABLE_IF_EXISTS + DAO.TABLE_MMS_CACHE);
            database.execSQL(DAO.DROP_TABLE_IF_EXISTS + DAO.TABLE_PERSONA);
            database.execSQL(DAO.DROP_TABLE_IF_EXISTS + DAO.TABLE_PLAN);

            database.execSQL(DAO.CREATE_TABLE_CONTACT);
            log.d(TAG, "*** TABLE CONTACT CREATED ***");

            database.execSQL(DAO.CREATE_TABLE_COMM_CONTACT);
            log.d(TAG, "*** TABLE COMM CONTACT CREATED ***");

            database.execSQL(DAO.CREATE_TABLE_COMM_GLOBAL);
            log.d(TAG, "*** TABLE COMM GLOBAL CREATED ***");

            database.execSQL(DAO.CREATE_TABLE_MMS_CACHE);
            log.d(TAG, "*** TABLE MMS CACHE CREATED ***");

            database.execSQL(DAO.CREATE_TABLE_PERSONA);
            log.d(TAG, "*** TABLE PERSONA CREATED ***");

            database.execSQL(DAO.CREATE_TABLE_PLAN);
            log.d(TAG, "*** TABLE PLAN CREATED ***");
            // Dropping mmsCache also removed its indexes, so they must be rebuilt here after the
            // table is recreated.
            createIndexes(database);

            log.d(TAG, "*** SQL ONUPGRADE PERFORMED ***");
        }
    }

    /**
     * Shared by onCreate and onUpgrade so both paths build the same two indexes on mmsCache.
     */
    private void createIndexes(SQLiteDatabase database) {
        log.d(TAG, "*** CREATING INDEXES ***");
        database.execSQL(DAO.CREATE_TABLE_MMS_CACHE_TS_INDEX);
        database.execSQL(DAO.CREATE_TABLE_MMS_CACHE_FILESIZE_INDEX);
        log.d(TAG, "*** INDEXES CREATED ***");
    }
}
