/*
 * Persists SystemPlan entries in the plan table and reads them back as SystemPlanItem objects,
 * keyed by the planId column. generatePlanValues writes the same full column set for both create
 * and update. It stores boolean flags as the strings "true" or "false" and bonus counts as
 * integers. createSystemPlanItem reverses that mapping with Boolean.valueOf and getInt. PersonaDAO
 * calls getPlanforId to add plan data to personas.
 */
package flyp.android.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import flyp.android.logging.Log;
import flyp.android.pojo.purchase.SystemPlan;
import flyp.android.pojo.purchase.SystemPlanItem;

import java.util.ArrayList;
import java.util.List;

public class PlanDAO extends DAO {

    private static final String TAG = "PlanDAO";
    private final static Log log = Log.getInstance();

    public PlanDAO() {
        super();
        log.d(TAG, "created!");
    }

    /**
     * Create plan in the DB
     *
     * @param plan
     * @return id
     */
    public long create(SystemPlan plan) {
        // Returns the new row id, or -1 when SQLiteDatabase.insert fails.
        long retVal = 0;
        ContentValues initialValues = new ContentValues();
        initialValues = generatePlanValues(initialValues, plan);
        retVal = db.insert("plan", null, initialValues);
        log.d(TAG, "<create> inserted plan id: " + retVal);
        return retVal;
    }

    /**
     * Update plan in the DB
     *
     * @param plan
     * @return
     */
    public int update(SystemPlan plan) {
        // Rewrites every column of the row whose planId matches, including planId itself with the
        // same value. A SQLException is logged and 0 is returned.
        int rows = 0;
        ContentValues values = new ContentValues();
        values = generatePlanValues(values, plan);
        final String whereClause = "planId=?";
        final String[] whereArgs = {String.valueOf(plan.getSystemPlanId())};
        try {
            rows = db.update("plan", values, whereClause, whereArgs);
            log.d(TAG, "<udpate> update plan, num rows: " + rows);
        } catch (SQLException ex) {
            log.e(TAG, "caught: " + ex, ex);
        }
        return rows;
    }

    /**
     * delete plan by id
     *
     * @param planId id of the plan to delete
     * @return num rows deleted
     */
    public int delete(String planId) {
        // Returns the number of rows removed, which is 0 when no plan has that id.
        final String whereClause = "planId=?";
        return db.delete("plan", whereClause, new String[]{String.valueOf(planId)});
    }

    /**
     * delete all plans
     *
     * @return num plan deleted
     */
    public int deleteAll() {
        // A null where clause removes every plan.
        return db.delete("plan", null, null);
    }

    /**
     * Get plan by id
     *
     * @param pId
     * @return plan
     */
    public SystemPlanItem getPlanforId(String pId) {
        // Returns the item for the last matching row, or null when the id is unknown, so callers
        // must handle null.
        final String whereClause = "planId=?";
        Cursor cursor = db.query("plan", null, whereClause, new String[]{String.valueOf(pId)}, null, null, null);
        SystemPlanItem item = null;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                item = createSystemPlanItem(cursor);
            }
            cursor.close();
        }
        return item;
    }

    /**
     * Get list of all plans
     *
     * @return
     */
    public List<SystemPlanItem> getAllPlans() {
        // Returns plans in whatever order the query yields, since no ORDER BY is given. The list
        // is empty when the table is empty.
        List<SystemPlanItem> planList = new ArrayList<SystemPlanItem>();
        Cursor cursor = db.query("plan", null, null, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                SystemPlanItem item = createSystemPlanItem(cursor);
                planList.add(item);
            }
            cursor.close();
        }
        return planList;
    }

    /**
     * Flags are parsed with Boolean.valueOf, which yields true only for the text "true" (ignoring
     * case). A null or any other stored value therefore reads as false.
     */
    private SystemPlanItem createSystemPlanItem(Cursor cursor) {
        SystemPlanItem item = new SystemPlanItem();
        item.setSystemPlanId(cursor.getString(cursor.getColumnIndexOrThrow("planId")));
        item.setAlpha2(cursor.getString(cursor.getColumnIndexOrThrow("planAlpha")));
        item.setDial(cursor.getString(cursor.getColumnIndexOrThrow("planDial")));
        item.setFlagUrl(cursor.getString(cursor.getColumnIndexOrThrow("planFlagUrl")));
        item.setNumberSelection(Boolean.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("numSelection"))));
        item.setKycRequired(Boolean.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("knowCustomer"))));
        item.setLabel(cursor.getString(cursor.getColumnIndexOrThrow("planLabel")));
        item.setUnlimitedMinutes(Boolean.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("unlimMinutes"))));
        item.setUnlimitedSms(Boolean.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("unlimSMS"))));
        item.setSmsEnabled(Boolean.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("enabSMS"))));
        item.setVoiceEnabled(Boolean.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("enabVoice"))));
        item.setMmsEnabled(Boolean.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("enabMms"))));
        item.setAvailable(Boolean.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("isAvail"))));
        // Bonus counts are stored as integer columns, unlike the flags, and are read back with
        // getInt.
        item.setBonusMinutes(cursor.getInt(cursor.getColumnIndexOrThrow("bonMins")));
        item.setBonusSms(cursor.getInt(cursor.getColumnIndexOrThrow("bonSms")));
        return item;
    }

    /**
     * Booleans go through String.valueOf so the columns hold exactly "true" or "false", the forms
     * Boolean.valueOf reads back on the way out.
     */
    private ContentValues generatePlanValues(ContentValues values, SystemPlan plan) {
        values.put("planId", plan.getSystemPlanId());
        values.put("planAlpha", plan.getAlpha2());
        values.put("planDial", plan.getDial());
        values.put("planFlagUrl", plan.getFlagUrl());
        values.put("numSelection", String.valueOf(plan.isNumberSelection()));
        values.put("knowCustomer", String.valueOf(plan.isKycRequired()));
        values.put("planLabel", plan.getLabel());
        values.put("unlimMinutes", String.valueOf(plan.isUnlimitedMinutes()));
        values.put("unlimSMS", String.valueOf(plan.isUnlimitedSms()));
        values.put("enabSMS", String.valueOf(plan.isSmsEnabled()));
        values.put("enabVoice", String.valueOf(plan.isVoiceEnabled()));
        values.put("enabMms", String.valueOf(plan.isMmsEnabled()));
        values.put("isAvail", String.valueOf(plan.isAvailable()));
        values.put("bonMins", plan.getBonusMinutes());
        values.put("bonSms", plan.getBonusSms());
        return values;
    }
}
