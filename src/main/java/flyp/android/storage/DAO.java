/*
 * Central base class for the storage package: it fixes the encrypted database's file name and
 * version, the names of its tables and columns, and the SQL that builds them. DatabaseHelper reads
 * the name, version and SQL strings to create or rebuild the schema, and subclasses such as
 * GreetingDAO use the table and column names in their queries. The constructor opens the writable
 * SQLCipher database through the DatabaseHelper singleton and gets the stat tracker and the log.
 * Java runs it before any subclass constructor body, so `db` is ready when a subclass starts
 * loading data.
 */
package flyp.android.storage;

import flyp.android.FlypApp;
import flyp.android.logging.Log;
import flyp.android.util.analytics.StatTracker;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Extendable Data Access object (DAO)
 */
abstract class DAO {
    /*
     * | ----------------------------------- |
     * | CREATE DATABASE (and tables)        |
     * | ----------------------------------- |
     */

    /*
     * | DATABASE
     */
    static final String DATABASE_NAME = "flypsidb";
    /**
     * Passed to the open helper as the schema version; when a stored database has a lower version,
     * onUpgrade runs with the old and new numbers. onUpgrade only acts when the new version is 9
     * or less, so a higher value would reach no rebuild branch.
     */
    static final int DATABASE_VERSION = 9;

    /*
     * | ----------------------------------- |
     * | TABLES                              |
     * | ----------------------------------- |
     */
    static final String TABLE_PERSONA = "persona";
    /**
     * These table names serve both the create statements below and the DROP statements in
     * DatabaseHelper.onUpgrade, so renaming one changes both in step.
     */
    static final String TABLE_GREETING = "greeting";
    static final String TABLE_CONTACT = "contact";
    static final String TABLE_CLIENT = "client";
    static final String TABLE_COMM_GLOBAL = "comm";
    static final String TABLE_COMM_CONTACT = "commContact";
    static final String TABLE_MMS_CACHE = "mmsCache";
    static final String TABLE_PLAN = "plan";

    /*
     * | ----------------------------------- |
     * | KEYS/COLUMNS                        |
     * | ----------------------------------- |
     */

    /*
     * | PERSONA
     */
    static final String KEY_ROWID = "_id";
    /**
     * Holds the same text, "_id", as KEY_ROWID, KEY_COMM_ID and KEY_MMS_PART. Each table still
     * defines its own key, so a shared name does not make the tables share an id.
     */
    static final String KEY_PERSONA_ID = "_id";
    static final String KEY_PERSONA_NUMBER = "number";
    static final String KEY_NAME = "name";
    static final String KEY_SUBSCRIPTION_ID = "subscriptionId";
    static final String KEY_SERVICE = "service";
    static final String KEY_STATUS = "status";
    static final String KEY_SKU = "sku";
    static final String KEY_EXPIRATION = "expiration";
    static final String KEY_CREATED_AT = "created_at";
    /**
     * The usage counters and limits are declared integer, while most other persona columns are
     * text.
     */
    static final String KEY_IN_SMS_ACTUAL = "inSMSActual";
    static final String KEY_OUT_SMS_ACTUAL = "outSMSActual";
    static final String KEY_IN_MINUTES_ACTUAL = "inMinutesActual";
    static final String KEY_OUT_MINUTES_ACTUAL = "outMinutesActual";
    static final String KEY_MAX_SMS = "maxSMS";
    static final String KEY_MAX_MINUTES = "maxMinutes";
    static final String KEY_COLOR_INDEX = "colorIndex";

    /*
     * | PERSONA->PLAN
     */
    static final String KEY_PLAN_ID = "planId";
    /**
     * These columns exist only in the plan table; persona links to a plan through its text planId
     * column.
     */
    static final String KEY_PLAN_ALPHA = "planAlpha";
    static final String KEY_PLAN_DIAL = "planDial";
    static final String KEY_PLAN_FLAG_URL = "planFlagUrl";
    static final String KEY_PLAN_NUMBER_SELECTION = "numSelection";
    static final String KEY_PLAN_KNOW_CUSTOMER = "knowCustomer";
    static final String KEY_PLAN_LABEL = "planLabel";
    static final String KEY_PLAN_UNLIMITED_MINUTES = "unlimMinutes";
    static final String KEY_PLAN_UNLIMITED_SMS = "unlimSMS";
    static final String KEY_PLAN_ENABLED_SMS = "enabSMS";
    static final String KEY_PLAN_ENABLED_VOICE = "enabVoice";
    static final String KEY_PLAN_ENABLED_MMS = "enabMms";
    static final String KEY_PLAN_AVAILABLE = "isAvail";
    static final String KEY_PLAN_BONUS_MINUTES = "bonMins";
    static final String KEY_PLAN_BONUS_SMS = "bonSms";

    /*
     * | GREETING
     */
    static final String KEY_SLOT = "slot";
    /**
     * greeting_id is a plain nullable column; a greeting row is identified by persona id plus
     * slot, not by this value.
     */
    static final String KEY_GREETING_ID = "greeting_id";
    static final String KEY_TYPE = "type";
    static final String KEY_PATH = "path";
    static final String KEY_TEXT = "text";
    static final String KEY_LANG = "lang";
    static final String KEY_TALENT_ID = "talentId";
    static final String KEY_ACTION = "action";

    /*
     * | CONTACT
     */
    static final String KEY_CONTACT_ID = "contact_id";
    /**
     * contact_id appears in the contact key and is also NOT NULL in both comm tables.
     */
    static final String KEY_MDN = "mdn";
    static final String KEY_BRIDGE = "bridge";
    static final String KEY_VISIBLE = "visible";
    static final String KEY_GROUP_ID = "group_id";
    static final String KEY_BLOCKED = "blocked";

    /*
     * | CLIENT
     */
    static final String KEY_USER_ID = "userId";
    /**
     * The client table holds the user id, auth token, validation token and two country codes, all
     * nullable.
     */
    static final String KEY_AUTH_TOKEN = "authToken";
    static final String KEY_VALIDATION_TOKEN = "validationToken";
    static final String KEY_IP_COUNTRY_CODE = "ipCC";
    static final String KEY_NUMBER_COUNTRY_CODE = "numberCC";

    /*
     * | COMM
     */
    static final String KEY_COMM_ID = "_id";
    /**
     * The comm tables name the persona column persona_id, while the persona and greeting tables
     * use "_id" for the same role.
     */
    static final String KEY_PID = "persona_id";
    static final String KEY_FROM = "from_number";
    static final String KEY_TO = "to_number";
    static final String KEY_CONTENT = "content";
    static final String KEY_LENGTH = "length";
    static final String KEY_LOCATION = "location";
    static final String KEY_TS = "ts";
    static final String KEY_UPDATED_AT = "updated_at";
    static final String KEY_CONTACT_TYPE = "contactType";
    /**
     * Same text, "name", as KEY_NAME; the contact table uses this constant for its NOT NULL name
     * column.
     */
    static final String KEY_CONTACT_NAME = "name";
    static final String KEY_COMM_STATE = "commState";
    static final String KEY_COMM_NUM_PARTS = "numParts";
    static final String KEY_COMM_TYPE = "commType";

    /*
     * | MMS
     */
    static final String KEY_MMS_PART = "_id";
    static final String KEY_THREAD_ID = "threadId";
    static final String KEY_COMM_RECORD_ID = "commId";
    /**
     * These are index names, not column names; CREATE_TABLE_MMS_CACHE_TS_INDEX and
     * CREATE_TABLE_MMS_CACHE_FILESIZE_INDEX use them.
     */
    static final String KEY_TS_INDEX = "txIdx";
    static final String KEY_FILESIZE_INDEX = "fileSizeIdx";
    static final String KEY_FILESIZE = "filesize";
    static final String KEY_FILEPATH = "filepath";
    static final String KEY_FILETYPE = "filetype";
    static final String KEY_MMS_TEXT = "text";

    /**
     * Table SQL Statements
     */

    static final String DROP_TABLE_IF_EXISTS = "DROP TABLE IF EXISTS ";
    /**
     * The primary key is the pair (_id, number), so a second insert with the same pair fails,
     * while the same _id with a different number is a separate row.
     */
    static final String CREATE_TABLE_PERSONA = "create table " + TABLE_PERSONA
            + " (" + KEY_PERSONA_ID + " text NOT NULL, "
            + KEY_PERSONA_NUMBER + " text NOT NULL, " + KEY_NAME + " text NULL, "
            + KEY_SUBSCRIPTION_ID + " text NULL, "
            + KEY_SERVICE + " text NULL, " + KEY_STATUS + " text NULL, "
            + KEY_SKU + " text NULL, " + KEY_EXPIRATION + " text NULL, "
            + KEY_CREATED_AT + " text NULL, "
            + KEY_IN_SMS_ACTUAL + " integer NULL, "
            + KEY_OUT_SMS_ACTUAL + " integer NULL, "
            + KEY_IN_MINUTES_ACTUAL + " integer NULL, "
            + KEY_OUT_MINUTES_ACTUAL + " integer NULL, "
            + KEY_MAX_SMS + " integer NULL, " + KEY_MAX_MINUTES + " integer NULL, "
            + KEY_PLAN_ID + " text NULL, " + KEY_COLOR_INDEX + " text NULL, "
            + "PRIMARY KEY ( " + KEY_PERSONA_ID + "," + KEY_PERSONA_NUMBER
            + "))";

    /**
     * The key (_id, slot) matches the WHERE clause in GreetingDAO.update. The slot is stored as
     * text, so GreetingDAO writes it with String.valueOf and reads it back with Integer.parseInt.
     */
    static final String CREATE_TABLE_GREETING = "create table "
            + TABLE_GREETING
            + " ("
            + KEY_PERSONA_ID
            + " text NOT NULL, "
            + KEY_SLOT
            + " text NOT NULL, "
            + KEY_GREETING_ID
            + " text NULL, "
            + KEY_TYPE
            + " text NULL, "
            + KEY_PATH
            + " text NULL, "
            + KEY_TEXT
            + " text NULL, "
            + KEY_LANG
            + " text NULL, "
            + KEY_TALENT_ID
            + " text NULL, "
            + KEY_ACTION
            + " text NULL, "
            + KEY_CREATED_AT
            + " text NULL, "
            + "PRIMARY KEY ( " + KEY_PERSONA_ID + "," + KEY_SLOT + "))";
    /**
     * Most columns are NOT NULL, so an insert that omits visible, blocked, bridge, mdn, name or
     * created_at is rejected. The key is (_id, contact_id).
     */
    static final String CREATE_TABLE_CONTACT = "create table "
            + TABLE_CONTACT + " " + "(" + KEY_ROWID
            + " text NOT NULL, " + KEY_CONTACT_ID + " text NOT NULL, "
            + KEY_PERSONA_NUMBER + " text NOT NULL, " + KEY_CONTACT_NAME
            + " text NOT NULL, " + KEY_MDN + " text NOT NULL, " + KEY_BRIDGE
            + " text NOT NULL, " + KEY_TYPE + " text NULL, " + KEY_VISIBLE
            + " text NOT NULL, " + KEY_GROUP_ID +
            " text NULL, " + KEY_BLOCKED + " text NOT NULL, " + KEY_CREATED_AT
            + " text NOT NULL, " + "PRIMARY KEY ( " + KEY_ROWID + ","
            + KEY_CONTACT_ID + "))";
    /**
     * This is the only table with an integer autoincrement key, so SQLite assigns _id on insert.
     */
    static final String CREATE_TABLE_CLIENT = "create table " + TABLE_CLIENT
            + " (" + KEY_ROWID + " integer primary key autoincrement, "
            + KEY_USER_ID + " text NULL, " + KEY_AUTH_TOKEN + " text NULL, "
            + KEY_VALIDATION_TOKEN + " text NULL, " + KEY_IP_COUNTRY_CODE
            + " text NULL, " + KEY_NUMBER_COUNTRY_CODE + " text NULL)";
    /**
     * Rows are keyed by comm id, persona id and contact id together; the same comm id may appear
     * once for each persona and contact pair.
     */
    static final String CREATE_TABLE_COMM_GLOBAL = "create table " + TABLE_COMM_GLOBAL
            + " (" + KEY_COMM_ID + " text NOT NULL, " + KEY_PID + " text NOT NULL, "
            + KEY_CONTACT_ID + " text NOT NULL, " + KEY_FROM + " text NOT NULL, " + KEY_TYPE
            + " text NOT NULL, " + KEY_STATUS + " text NULL, " + KEY_CONTENT + " text NULL, "
            + KEY_TO + " text NOT NULL, "
            + KEY_LENGTH + " text NULL, " + KEY_LOCATION + " text NULL, "
            + KEY_TS + " text NOT NULL, "
            + KEY_UPDATED_AT + " test NOT NULL, " + KEY_COLOR_INDEX + " text NULL, "
            + KEY_CONTACT_TYPE + " text NULL, " + KEY_CREATED_AT + " text NOT NULL, "
            + "PRIMARY KEY ( " + KEY_COMM_ID + "," + KEY_PID + "," + KEY_CONTACT_ID + "))";
    /**
     * Has the same columns and key as the global comm table, plus three nullable columns:
     * commState, numParts and commType.
     */
    static final String CREATE_TABLE_COMM_CONTACT = "create table " + TABLE_COMM_CONTACT
            + " (" + KEY_COMM_ID + " text NOT NULL, " + KEY_PID + " text NOT NULL, "
            + KEY_CONTACT_ID + " text NOT NULL, " + KEY_FROM + " text NOT NULL, " + KEY_TYPE
            + " text NOT NULL, " + KEY_STATUS + " text NULL, " + KEY_CONTENT + " text NULL, "
            + KEY_TO + " text NOT NULL, "
            + KEY_LENGTH + " text NULL, " + KEY_LOCATION + " text NULL, "
            + KEY_TS + " text NOT NULL, "
            + KEY_UPDATED_AT + " test NOT NULL, " + KEY_COLOR_INDEX + " text NULL, "
            + KEY_CONTACT_TYPE + " text NULL, " + KEY_CREATED_AT + " text NOT NULL, "
            + KEY_COMM_STATE + " text NULL, " + KEY_COMM_NUM_PARTS + " text NULL, "
            + KEY_COMM_TYPE + " text NULL, "
            + "PRIMARY KEY ( " + KEY_COMM_ID + "," + KEY_PID + "," + KEY_CONTACT_ID + "))";

    /**
     * ts and filesize are integer columns, which lets the two indexes below order rows
     * numerically. A cached part is keyed by part id, thread id and comm id.
     */
    static final String CREATE_TABLE_MMS_CACHE = "create table " + TABLE_MMS_CACHE + " ("
            + KEY_MMS_PART + " text NOT NULL, "
            + KEY_THREAD_ID + " text NOT NULL, " + KEY_COMM_RECORD_ID + " text NOT NULL, "
            + KEY_TS + " integer NOT NULL, " + KEY_FILESIZE + " integer NULL, "
            + KEY_FILEPATH + " text NULL, " + KEY_FILETYPE + " text NOT NULL, "
            + KEY_MMS_TEXT + " text NULL, "
            + "PRIMARY KEY ( " + KEY_MMS_PART + "," + KEY_THREAD_ID + ","
            + KEY_COMM_RECORD_ID + "))";

    /**
     * Both index statements refer to mmsCache, so they can only run after that table exists;
     * DatabaseHelper calls createIndexes last for this reason.
     */
    static final String CREATE_TABLE_MMS_CACHE_TS_INDEX = "create index " + KEY_TS_INDEX +
            " on " + TABLE_MMS_CACHE + "(" + KEY_TS + ")";
    static final String CREATE_TABLE_MMS_CACHE_FILESIZE_INDEX = "create index " + KEY_FILESIZE_INDEX +
            " on " + TABLE_MMS_CACHE + "(" + KEY_FILESIZE + ")";

    /**
     * Every plan column except the two bonus counts is NOT NULL, and planId alone is the key.
     */
    static final String CREATE_TABLE_PLAN = "create table " +
            TABLE_PLAN + " (" +
            KEY_PLAN_ID + " text NOT NULL, " +
            KEY_PLAN_ALPHA + " text NOT NULL, " +
            KEY_PLAN_DIAL + " text NOT NULL, " +
            KEY_PLAN_FLAG_URL + " text NOT NULL, " +
            KEY_PLAN_NUMBER_SELECTION + " text NOT NULL, " +
            KEY_PLAN_KNOW_CUSTOMER + " text NOT NULL, " +
            KEY_PLAN_LABEL + " text NOT NULL, " +
            KEY_PLAN_UNLIMITED_MINUTES + " text NOT NULL, " +
            KEY_PLAN_UNLIMITED_SMS + " text NOT NULL, " +
            KEY_PLAN_ENABLED_SMS + " text NOT NULL, " +
            KEY_PLAN_ENABLED_VOICE + " text NOT NULL, " +
            KEY_PLAN_ENABLED_MMS + " text NOT NULL, " +
            KEY_PLAN_AVAILABLE + " text NOT NULL, " +
            KEY_PLAN_BONUS_MINUTES + " integer NULL, " +
            KEY_PLAN_BONUS_SMS + " integer NULL, " +
            "PRIMARY KEY ( " + KEY_PLAN_ID +
            "))";

    /**
     * Each DAO instance keeps its own reference, but all of them come from the same DatabaseHelper
     * singleton.
     */
    protected SQLiteDatabase db;
    protected StatTracker statTracker;
    protected Log log;

    protected DAO() {
        // getWritableDatabase opens the file with the given passphrase and, as needed, runs
        // DatabaseHelper.onCreate or onUpgrade before returning.
        db = DatabaseHelper.getInstance().getWritableDatabase("DATABASE_PASSPHRASE_PLACEHOLDER");
        statTracker = FlypApp.getStatTracker();
        log = Log.getInstance();
    }
}
