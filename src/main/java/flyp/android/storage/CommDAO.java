/*
 * Common base for the communication stores: it declares the operations each store implements and
 * the column mapping they share. generateCommContentValues turns a Communication into row values,
 * and generateContentValues adds the creation-only ts, colorIndex and contactType.
 * createCommunication turns a cursor row back into a Communication and emoji-decodes text content.
 * The three-argument create derives ts and the extra values, then hands off to the subclass's
 * four-argument create.
 */
package flyp.android.storage;

import android.content.ContentValues;
import android.database.Cursor;

import flyp.android.pojo.comm.Communication;
import flyp.android.pojo.contact.Contact;
import flyp.android.pojo.persona.Persona;
import flyp.android.util.text.DateTimeUtil;

import java.util.Date;
import java.util.List;

import may.will.emojitextview.EmojiHandler;

public abstract class CommDAO extends DAO {

    private static final String TAG = "CommDAO";

    /**
     * ts is the sort key for reads; colorIndex and contactType may be null.
     */
    public abstract long create(Communication comm, long ts, String colorIndex, String contactType);

    /**
     * Creates the comm's row, ordered (ts) by its last update, or now when it has none, with its
     * number's colour and its contact's phone type; either may be null.
     */
    public long create(Communication comm, Persona persona, Contact contact) {
        Date updatedAt = DateTimeUtil.getInstance().parse(comm.getUpdatedAt());
        long ts = updatedAt != null ? updatedAt.getTime() : System.currentTimeMillis();
        return create(comm, ts, persona != null ? persona.getColorIndex() : null,
                contact != null ? contact.getPhoneType() : null);
    }

    public abstract long update(Communication comm, boolean includeType);

    public abstract boolean deleteItem(long rowId);

    public abstract boolean hasRecord(Communication comm);

    public abstract void loadModel(String personaId, ContactDAO contactDAO);

    public abstract Communication fetch(String rowId);

    public abstract List<Communication> fetchCommsForContactId(String contactId);

    public abstract String fetchMostRecentUpdatedAt(String contactId);

    public abstract int deleteAllForContactId(String contactId);

    public abstract int deleteAllForPersonaId(String personaId);

    public abstract int deleteAll();

    public abstract int setRead(String commId);

    /**
     * Used on insert. Updates call generateCommContentValues directly, so colorIndex and
     * contactType are set only when a row is created.
     */
    ContentValues generateContentValues(Communication comm, long ts, String colorIndex, String contactType, boolean includeType) {
        ContentValues v = generateCommContentValues(comm, includeType);
        v.put("ts", ts);
        v.put("colorIndex", colorIndex);
        v.put("contactType", contactType);

        return v;
    }

    ContentValues generateCommContentValues(Communication comm, boolean includeType) {
        ContentValues values = new ContentValues();

        values.put("_id", comm.getId());
        values.put("contact_id", comm.getContactId());
        values.put("to_number", comm.getTo());
        values.put("from_number", comm.getFrom());
        if (includeType) {
            values.put("type", comm.getType());
        }
        values.put("content", comm.getContent());
        values.put("created_at", comm.getCreatedAt());
        values.put("updated_at", comm.getUpdatedAt());
        values.put("length", comm.getLength());
        values.put("location", comm.getLocation());
        values.put("status", comm.getStatus());
        values.put("persona_id", comm.getPersonaId());
        return values;
    }

    /**
     * Every column is read with getColumnIndexOrThrow, so the cursor must include all of them, as
     * queries with a null projection do. length is read as text and parsed back to int; ts and
     * contactType are not read here.
     */
    Communication createCommunication(Cursor c) {
        Communication comm = new Communication();
        comm.setId(c.getString(c.getColumnIndexOrThrow("_id")));
        comm.setPersonaId(c.getString(c.getColumnIndexOrThrow("persona_id")));
        comm.setContactId(c.getString(c.getColumnIndexOrThrow("contact_id")));
        comm.setTo(c.getString(c.getColumnIndexOrThrow("to_number")));
        comm.setFrom(c.getString(c.getColumnIndexOrThrow("from_number")));
        comm.setCreatedAt(c.getString(c.getColumnIndexOrThrow("created_at")));
        comm.setUpdatedAt(c.getString(c.getColumnIndexOrThrow("updated_at")));
        comm.setLength(Integer.parseInt(c.getString(c.getColumnIndexOrThrow("length"))));
        comm.setStatus(c.getString(c.getColumnIndexOrThrow("status")));
        comm.setColorIndex(c.getString(c.getColumnIndexOrThrow("colorIndex")));
        comm.setLocation(c.getString(c.getColumnIndexOrThrow("location")));

        String type = c.getString(c.getColumnIndexOrThrow("type"));
        String content = c.getString(c.getColumnIndexOrThrow("content"));

        // Only the two text types have their content passed through EmojiHandler.decodeJava; other
        // types keep the raw column value.
        if (type.equals("inbound text") || type.equals("outbound text")) {
            content = EmojiHandler.decodeJava(content);
        }

        comm.setType(type);
        comm.setContent(content);

        log.d(TAG, "retrieved comm:" + comm);

        return comm;
    }

    public void beginTransaction() {
        db.beginTransaction();
    }

    /**
     * Marks the transaction successful before ending it, so the writes made since beginTransaction
     * are committed.
     */
    public void endTransaction() {
        db.setTransactionSuccessful();
        db.endTransaction();
    }
}
