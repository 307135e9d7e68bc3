/*
 * Keeps the greeting table and the in-memory Greetings singleton in step. The constructor reloads
 * that model from the whole table. Single creates update the model only after a successful insert,
 * while updates push to the model whatever the row count. The list variants loop over the single
 * versions, the delete methods touch only the table, and createGreeting maps a cursor row back
 * into a Greeting.
 */
package flyp.android.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import flyp.android.models.Greetings;
import flyp.android.pojo.greeting.Greeting;

import java.util.ArrayList;
import java.util.List;

/**
 * Greeting Data Access Object
 */
public class GreetingDAO extends DAO {

    private static final String TAG = "GreetingDAO";
    /**
     * This is the shared Greetings singleton, so every GreetingDAO instance reads and writes the
     * same model.
     */
    private Greetings mGreetings;

    /**
     * The DAO constructor has already opened `db`, so loadModel can query it here.
     */
    public GreetingDAO() {
        mGreetings = Greetings.getInstance();
        loadModel();
        log.d(TAG, " created!");
    }

    /**
     * Fills the given values object and returns it. The slot goes in as text to match the column
     * type.
     */
    private ContentValues generateGreetingValues(ContentValues values, Greeting greeting) {
        values.put(DAO.KEY_PERSONA_ID, greeting.getPersonaId());
        values.put(DAO.KEY_SLOT, String.valueOf(greeting.getSlot()));
        values.put(DAO.KEY_GREETING_ID, greeting.getId());
        values.put(DAO.KEY_TYPE, greeting.getType());
        values.put(DAO.KEY_PATH, greeting.getPath());
        values.put(DAO.KEY_TEXT, greeting.getText());
        values.put(DAO.KEY_LANG, greeting.getLang());
        values.put(DAO.KEY_TALENT_ID, greeting.getTalentId());
        values.put(DAO.KEY_ACTION, greeting.getAction());
        values.put(DAO.KEY_CREATED_AT, greeting.getCreatedAt());
        return values;
    }

    /**
     * insert returns -1 if a row with the same persona id and slot already exists or the insert
     * fails. The model receives the greeting only when the insert succeeds.
     */
    public long create(Greeting greeting) {
        ContentValues initiaVals = new ContentValues();
        initiaVals = generateGreetingValues(initiaVals, greeting);
        long ai = db.insert(DAO.TABLE_GREETING, null, initiaVals);
        log.d(TAG, "<create> inserted greeting item id: " + ai);

        // add greeting to model
        if (ai != -1) {
            mGreetings.createGreeting(greeting);
        }
        return ai;
    }

    /**
     * Returns only the last row id, or -1 if that insert failed; an empty list returns 0. Earlier
     * failures are not reported.
     */
    public long create(List<Greeting> greetings) {
        long ai = 0;
        for (Greeting greeting : greetings) {
            ai = create(greeting);
        }
        return ai;
    }

    /**
     * The model is updated even when no row matched or a SQLException was caught, so memory can
     * hold a greeting that the table lacks.
     */
    public int update(Greeting greeting) {
        int builtins = 0;
        ContentValues initiaVals = new ContentValues();

        initiaVals = generateGreetingValues(initiaVals, greeting);

        // Matches the table's primary key, so at most one row is changed.
        String where = DAO.KEY_PERSONA_ID + "=? AND " + DAO.KEY_SLOT + "=?";
        String[] whereArgs = new String[]{
                String.valueOf(greeting.getPersonaId()), String.valueOf(greeting.getSlot())};

        try {
            builtins = db.update(DAO.TABLE_GREETING, initiaVals, where, whereArgs);
            log.d(TAG, "<update> greeting, num rows: " + builtins);
        } catch (SQLException e) {
            log.e(TAG, "caught: " + e, e);
        }
        // update greeting in model
        mGreetings.updateGreeting(greeting);
        return builtins;
    }

    /**
     * Returns only the count from the last greeting; an empty list returns 0.
     */
    public int update(List<Greeting> greetings) {
        int builtins = 0;

        for (Greeting greeting : greetings) {
            builtins = update(greeting);
        }
        return builtins;
    }

    /**
     * Removes that persona's rows from the table only; mGreetings keeps them until the next
     * loadModel.
     */
    public int deleteAll(String pid) {
        String where = DAO.KEY_PERSONA_ID + "=?";
        return db.delete(DAO.TABLE_GREETING, where, new String[]{String.valueOf(pid)});
    }

    /**
     * A null WHERE clause deletes every row; the model is left as it is.
     */
    public int deleteAll() {
        return db.delete(DAO.TABLE_GREETING, null, null);
    }

    public List<Greeting> getAllGreetings() {
        List<Greeting> greetings = new ArrayList<Greeting>();

        // The query takes all columns, with rows ordered by persona id.
        Cursor cursor = db.query(DAO.TABLE_GREETING, null, null, null, null, null, DAO.KEY_PERSONA_ID);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Greeting greeting = createGreeting(cursor);
                greetings.add(greeting);
            }
            cursor.close();
        }
        return greetings;
    }

    /**
     * getColumnIndexOrThrow throws if a column is missing, and Integer.parseInt throws if a stored
     * slot is not integer text.
     */
    private Greeting createGreeting(Cursor cursor) {
        Greeting greeting = new Greeting();
        greeting.setPersonaId(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PERSONA_ID)));
        greeting.setSlot(
                Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SLOT))));
        greeting.setId(cursor.getString(cursor.getColumnIndexOrThrow(KEY_GREETING_ID)));
        greeting.setType(cursor.getString(cursor.getColumnIndexOrThrow(KEY_TYPE)));
        greeting.setPath(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PATH)));
        greeting.setText(cursor.getString(cursor.getColumnIndexOrThrow(KEY_TEXT)));
        greeting.setLang(cursor.getString(cursor.getColumnIndexOrThrow(KEY_LANG)));
        greeting.setTalentId(cursor.getString(cursor.getColumnIndexOrThrow(KEY_TALENT_ID)));
        greeting.setAction(cursor.getString(cursor.getColumnIndexOrThrow(KEY_ACTION)));
        greeting.setCreatedAt(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CREATED_AT)));
        return greeting;
    }

    /**
     * Load Greetings Model
     */
    private void loadModel() {
        // Clearing first means that building another GreetingDAO replaces the model's contents
        // rather than adding duplicates.
        mGreetings.clear();
        List<Greeting> allGreetings = getAllGreetings();
        for (Greeting greeting : allGreetings) {
            mGreetings.createGreeting(greeting);
        }
    }
}
