/*
 * Stores Persona records in the persona table and rebuilds them from cursor rows, with PlanDAO
 * supplying plan details in solo builds. generatePersonaValues provides the columns common to
 * create and update. Only create sets _id, number and colorIndex, so update never changes those
 * three. createPersona reads every column, copies country code, dial code and flag file name from
 * the persona's plan when Build.isSolo() holds, and derives the country code from the number when
 * it is still empty. getAllPersonas returns personas sorted by numeric colorIndex, and the single
 * lookups return the last matching row or null.
 */
package flyp.android.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import flyp.android.config.Build;
import flyp.android.pojo.persona.Persona;
import flyp.android.pojo.purchase.SystemPlanItem;
import flyp.android.util.file.FileUtil;
import flyp.android.util.text.MDNUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PersonaDAO extends DAO {

    private final static String TAG = "PersonaDAO";

    /**
     * Used only by createPersona, to resolve a plan id to its country, dial code and flag URL.
     */
    private PlanDAO planDAO;
    private FileUtil fileUtil;
    private MDNUtil mdnUtil;

    public PersonaDAO(PlanDAO planDAO) {
        super();
        this.planDAO = planDAO;
        this.fileUtil = FileUtil.getInstance();
        this.mdnUtil = MDNUtil.getInstance();
        log.d(TAG, " created!");
    }

    /**
     * Create Persona in the DB
     *
     * @param persona persona to create
     * @return id
     */
    public long create(Persona persona) {
        long retVal = 0;
        ContentValues initialValues = new ContentValues();
        // The new persona's color index is one more than the number of stored personas, so 2
        // stored personas give 3. Counting them loads and builds every persona, plan lookups
        // included.
        initialValues.put("colorIndex", getAllPersonas().size() + 1);
        initialValues.put("_id", persona.getId());
        initialValues.put("number", persona.getNumber());
        initialValues = generatePersonaValues(initialValues, persona);
        // Returns the new row id, or -1 if SQLiteDatabase.insert fails.
        retVal = db.insert("persona", null, initialValues);
        log.d(TAG, "<create> inserted persona id: " + retVal);
        return retVal;
    }

    /**
     * Update persona in the DB
     *
     * @param persona
     * @return
     */
    public int update(Persona persona) {
        // Updates by _id. The value set leaves out _id, number and colorIndex, so those keep their
        // stored values. A SQLException is logged and 0 is returned.
        int rows = 0;
        ContentValues values = new ContentValues();
        values = generatePersonaValues(values, persona);
        final String whereClause = "_id=?";
        final String[] whereArgs = {String.valueOf(persona.getId())};
        try {
            rows = db.update("persona", values, whereClause, whereArgs);
            log.d(TAG, "<udpate> update persona, num rows: " + rows);
        } catch (SQLException ex) {
            log.e(TAG, "caught: " + ex, ex);
        }
        return rows;
    }

    /**
     * delete persona by id
     *
     * @param personaId id of the persona to delete
     * @return num rows deleted
     */
    public int delete(String personaId) {
        final String whereClause = "_id=?";
        // Returns the number of rows removed, which is 0 when no persona has that id.
        return db.delete("persona", whereClause, new String[]{String.valueOf(personaId)});
    }

    /**
     * delete all personas
     *
     * @return num personas deleted
     */
    public int deleteAll() {
        // A null where clause deletes every persona.
        return db.delete("persona", null, null);
    }

    /**
     * Fills the given ContentValues in place and returns the same object, so callers may either
     * reassign or ignore the result.
     */
    private ContentValues generatePersonaValues(ContentValues values, Persona persona) {
        values.put("name", persona.getName());
        values.put("subscriptionId", persona.getSubscriptionId());
        values.put("service", persona.getService());
        values.put("status", persona.getStatus());
        values.put("sku", persona.getSku());
        values.put("expiration", persona.getExpiration());
        values.put("created_at", persona.getCreatedAt());
        values.put("inSMSActual", persona.getInSMSActual());
        values.put("outSMSActual", persona.getOutSMSActual());
        values.put("inMinutesActual", persona.getInMinutesActual());
        values.put("outMinutesActual", persona.getOutMinutesActual());
        values.put("maxSMS", persona.getMaxSMS());
        values.put("maxMinutes", persona.getMaxMinutes());
        values.put("planId", persona.getPlanId());
        return values;
    }

    /**
     * Expects the cursor to sit on a row that has every persona column, because
     * getColumnIndexOrThrow throws IllegalArgumentException for a missing column.
     */
    private Persona createPersona(Cursor cursor) {
        Persona p = new Persona();
        String n = cursor.getString(cursor.getColumnIndexOrThrow("number"));
        String pid = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
        p.setId(pid);
        p.setNumber(n);
        p.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
        p.setSubscriptionId(cursor.getString(cursor.getColumnIndexOrThrow("subscriptionId")));
        p.setService(cursor.getString(cursor.getColumnIndexOrThrow("service")));
        p.setStatus(cursor.getString(cursor.getColumnIndexOrThrow("status")));
        p.setSku(cursor.getString(cursor.getColumnIndexOrThrow("sku")));
        p.setExpiration(cursor.getString(cursor.getColumnIndexOrThrow("expiration")));
        p.setCreatedAt(cursor.getString(cursor.getColumnIndexOrThrow("created_at")));
        // Usage counters and limits are read as longs, while colorIndex and planId come back as
        // strings.
        p.setInSMSActual(cursor.getLong(cursor.getColumnIndexOrThrow("inSMSActual")));
        p.setOutSMSActual(cursor.getLong(cursor.getColumnIndexOrThrow("outSMSActual")));
        p.setInMinutesActual(cursor.getLong(cursor.getColumnIndexOrThrow("inMinutesActual")));
        p.setOutMinutesActual(cursor.getLong(cursor.getColumnIndexOrThrow("outMinutesActual")));
        p.setMaxSMS(cursor.getLong(cursor.getColumnIndexOrThrow("maxSMS")));
        p.setMaxMinutes(cursor.getLong(cursor.getColumnIndexOrThrow("maxMinutes")));
        p.setColorIndex(cursor.getString(cursor.getColumnIndexOrThrow("colorIndex")));
        p.setPlanId(cursor.getString(cursor.getColumnIndexOrThrow("planId")));
        // In solo builds, a non-null planId is looked up in PlanDAO. The plan's alpha-2 country
        // code and dial code are copied onto the persona, and its flag URL is reduced to a file
        // name through FileUtil.
        if (Build.isSolo()) {
            String planId = cursor.getString(cursor.getColumnIndexOrThrow("planId"));
            if (planId != null) {
                p.setPlanId(planId);

                SystemPlanItem sp = planDAO.getPlanforId(planId);
                p.setCountryCode(sp.getAlpha2());
                p.setDial(sp.getDial());
                p.setFlagFileName(fileUtil.getFileNameFromUrl(sp.getFlagUrl()));
            }
        }

        //if country code is empty try to get that from the number
        if (p.getCountryCode().length()==0) {
            // In non-solo builds this is the only place in createPersona that sets the country
            // code.
            p.setCountryCode(mdnUtil.getCountryCode(n));
        }

        return p;
    }

    public List<Persona> getAllPersonas() {
        List<Persona> personaList = new ArrayList<Persona>();
        Cursor cursor = db.query("persona", null, null, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Persona p = createPersona(cursor);
                personaList.add(p);
            }
            cursor.close();
        }
        // Sorting is skipped for zero or one persona. Otherwise personas are ordered by colorIndex
        // parsed as an int, so "10" sorts after "9", which a string comparison would not do. Every
        // colorIndex must therefore parse as an integer.
        if(personaList.size()>1) {
            Collections.sort(personaList, new Comparator<Persona>() {
                @Override
                public int compare(Persona persona, Persona persona2) {
                    return Integer.compare(Integer.parseInt(persona.getColorIndex()), Integer.parseInt(persona2.getColorIndex()));
                }
            });
        }
        return personaList;
    }

    /**
     * get persona by id
     *
     * @param pid persona id
     * @return persona
     */
    public Persona getPersonaforId(String pid) {
        // Returns the persona built from the last row whose _id matches, or null when none does.
        final String whereClause = "_id=?";
        Cursor cursor = db.query("persona", null, whereClause, new String[]{String.valueOf(pid)}, null, null, null);
        Persona p = null;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                p = createPersona(cursor);
            }
            cursor.close();
        }
        return p;
    }

    /**
     * get persona by number
     *
     * @param number persona number
     * @return persona
     */
    public Persona getPersonaforNumber(String number) {
        // Matches the stored number exactly as passed, with no normalisation. The last match wins,
        // and the result is null if nothing matches.
        final String whereClause = "number=?";
        Cursor cursor = db.query("persona", null, whereClause, new String[]{String.valueOf(number)}, null, null, null);
        Persona p = null;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                p = createPersona(cursor);
            }
            cursor.close();
        }
        return p;
    }

    /**
     * get trial persona
     *
     * @return persona
     */
    public Persona getTrialPersona() {
        // Selects by the literal subscriptionId value 'trial', with no query arguments. If several
        // personas match, the last one read is returned.
        String whereClause = "subscriptionId='trial'";
        Cursor cursor = db.query("persona", null, whereClause, null, null, null, null);
        Persona persona = null;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                persona = createPersona(cursor);
            }
            cursor.close();
        }
        return persona;
    }
}
