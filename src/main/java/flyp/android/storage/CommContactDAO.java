/*
 * Stores individual communications in the "commContact" table, one row per communication keyed by
 * its own id. Besides the shared columns built in CommDAO, each row carries commState and commType
 * as enum ordinals, plus numParts. saveCommMms adds these on write, and setCommMms restores them
 * on read by looking the ordinals up in the arrays captured at construction. Reads by contact come
 * back ordered by ts, and loadModel has no effect for this table.
 */
package flyp.android.storage;

import android.content.ContentValues;
import android.database.Cursor;

import flyp.android.enums.CommState;
import flyp.android.enums.CommType;
import flyp.android.pojo.comm.Communication;

import java.util.ArrayList;
import java.util.List;

public class CommContactDAO extends CommDAO {

    private static final String TAG = "CommContactDAO";

    /**
     * Indexed by the stored ordinal, so reordering or inserting enum constants changes what
     * existing rows decode to.
     */
    private CommState[] commStates;
    private CommType[] commTypes;

    public CommContactDAO() {
        commStates = CommState.values();
        commTypes = CommType.values();
        log.d(TAG, " created!");
    }

    @Override
    public long create(Communication comm, long ts, String colorIndex, String contactType) {
        // create always includes the type and commType columns; only update can leave them out.
        ContentValues values = generateContentValues(comm, ts, colorIndex, contactType, true);
        values = saveCommMms(values, comm, true);
        long id = db.insert("commContact", null, values);
        log.d(TAG, "<create> inserted msg item id: " + id);
        return id;
    }

    @Override
    public long update( Communication comm, boolean includeType) {
        // All three keys must match, so a comm whose persona or contact id differs from the stored
        // row updates nothing and returns 0.
        String where = "_id=? AND persona_id=? AND contact_id=?";
        String[] whereArgs = new String[] {
                String.valueOf(comm.getId()),
                String.valueOf(comm.getPersonaId()),
                String.valueOf(comm.getContactId())
        };
        // ts, colorIndex and contactType are not rewritten, so the values set by create stay. With
        // includeType false, type and commType also keep their stored values.
        ContentValues values = generateCommContentValues(comm, includeType);
        values = saveCommMms(values, comm, includeType);
        return db.update("commContact", values, where, whereArgs);
    }

    @Override
    public boolean deleteItem(long rowId) {
        return db.delete("commContact", "_id=" + rowId, null) > 0;
    }

    @Override
    public boolean hasRecord(Communication comm) {
        // Looks up by comm id alone and ignores persona and contact.
        return fetch(comm.getId()) != null;
    }

    @Override
    public void loadModel(String personaId, ContactDAO contactDAO) {
        // No-op
    }

    @Override
    public Communication fetch(String commId) {
        String where = "_id=?";
        Cursor c = db.query(
                "commContact",
                null,
                where,
                new String[] {String.valueOf(commId)},
                null,
                null,
                null);
        if (c == null) {
            return null;
        }
        Communication comm = null;
        // If several rows share the id, the last one read wins; when none match, the result is
        // null.
        while (c.moveToNext()) {
            comm = createCommunication(c);
            setCommMms(c, comm);
        }
        c.close();
        return comm;
    }

    @Override
    public List<Communication> fetchCommsForContactId(String contactId) {
        List<Communication> comms = new ArrayList<>();
        String where = "contact_id=?";
        // Sorted by ts ascending, so the list runs oldest first. The list is empty, never null,
        // when nothing matches or the cursor is null.
        Cursor c = db.query(
                "commContact",
                null,
                where,
                new String[] {String.valueOf(contactId)},
                null,
                null,
                "ts"
        );
        if (c == null) {
            return comms;
        }
        while (c.moveToNext()) {
            Communication comm = createCommunication(c);
            setCommMms(c, comm);
            comms.add(comm);
        }
        c.close();
        return comms;
    }

    @Override
    public String fetchMostRecentUpdatedAt(String contactId) {
        String where = "contact_id=?";
        String lastUpdatedAt = null;
        // Takes the single newest row by ts, so the result is that row's updated_at string, or
        // null when the contact has no rows.
        Cursor c = db.query(
                "commContact",
                null,
                where,
                new String[] {String.valueOf(contactId)},
                null,
                null,
                "ts DESC",
                "1"
        );

        if (c != null) {
            while (c.moveToNext()) {
                lastUpdatedAt = c.getString(c.getColumnIndexOrThrow("updated_at"));
            }
            c.close();
        }

        return lastUpdatedAt;
    }

    @Override
    public int deleteAllForContactId(String contactId) {
        String where = "contact_id=?";
        return db.delete("commContact", where, new String[] {String.valueOf(contactId)});
    }

    @Override
    public int deleteAllForPersonaId(String personaId) {
        String where = "persona_id=?";
        return db.delete("commContact", where, new String[] {String.valueOf(personaId)});
    }

    @Override
    public int deleteAll() {
        return db.delete("commContact", null, null);
    }

    @Override
    public int setRead(String commId) {
        String where = "_id=?";
        ContentValues values = new ContentValues();
        // Only status changes and the other columns are kept. Returns the number of rows updated,
        // which is 0 when the id is unknown.
        values.put("status", "READ");
        return db.update("commContact", values, where, new String[] {String.valueOf(commId)});
    }

    // State and type are stored as enum ordinals
    private void setCommMms(Cursor c, Communication comm) {
        String state = c.getString(c.getColumnIndexOrThrow("commState"));
        if (state != null) {
            // For example, a stored "2" maps to commStates[2], the third constant. A null column
            // leaves the comm's current state unchanged.
            comm.setCommState(commStates[Integer.parseInt(state)]);
        }

        String type = c.getString(c.getColumnIndexOrThrow("commType"));
        if (type != null) {
            comm.setCommType(commTypes[Integer.parseInt(type)]);
        }

        comm.setNumParts(Integer.parseInt(c.getString(c.getColumnIndexOrThrow("numParts"))));
    }

    private ContentValues saveCommMms(ContentValues values, Communication comm, boolean includeType) {
        CommState commState = comm.getCommState();
        if (commState != null) {
            values.put("commState", commState.ordinal());
        }

        // The type ordinal is written only when includeType is set. commState is written whenever
        // it is non-null, so a null state never clears a stored one.
        if (comm.getCommType() != null && includeType) {
            values.put("commType", comm.getCommType().ordinal());
        }

        values.put("numParts", comm.getNumParts());
        return values;
    }
}
