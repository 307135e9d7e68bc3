/*
 * Keeps one conversation row per persona and contact in the "comm" table and builds the global
 * feed from it. create inserts a row. update and hasRecord locate the row by persona_id and
 * contact_id rather than by id, so update overwrites that pair's row, moves its ts and marks it
 * unread. loadModel clears the shared GlobalFeed instance and refills it newest first. It replaces
 * each comm's sender with the contact's name or formatted number, and its content with a preview
 * for texts.
 */
package flyp.android.storage;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.Nullable;

import flyp.android.models.GlobalFeed;
import flyp.android.pojo.comm.Communication;
import flyp.android.pojo.contact.Contact;
import flyp.android.util.text.DateTimeUtil;
import flyp.android.util.text.MDNUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import may.will.emojitextview.EmojiHandler;

public class CommGlobalDAO extends CommDAO {

    private static final String TAG = "CommGlobalDAO";

    /**
     * Shared instance: loadModel clears it, so anything added before a reload is lost.
     */
    private GlobalFeed globalFeed;
    private DateTimeUtil dateTimeUtil;
    private MDNUtil mdnUtil;

    public CommGlobalDAO() {
        globalFeed = GlobalFeed.getInstance();
        dateTimeUtil = DateTimeUtil.getInstance();
        mdnUtil = MDNUtil.getInstance();
        log.d(TAG, " created!");
    }

    @Override
    public void loadModel(@Nullable String personaId, ContactDAO contactDAO) {
        globalFeed.clear();
        String where = null;
        String[] whereArgs = null;
        // A null personaId loads conversations for every persona.
        if (personaId != null) {
            where = "persona_id=?";
            whereArgs = new String[] {personaId};
        }

        Cursor c = db.query(
                "comm",
                null,
                where,
                whereArgs,
                null,
                null,
                "ts DESC"
        );

        if (c != null) {
            while (c.moveToNext()) {
                Communication comm = createCommunication(c);

                String type = comm.getType();
                String to = comm.getTo();
                String from = comm.getFrom();
                String content = comm.getContent();

                // Without a stored contact, from keeps its raw value. With one, a name that is
                // itself a number is replaced by the other party's number in international form;
                // otherwise the name is used.
                Contact contact = contactDAO.getContactforId(comm.getContactId());
                if (contact != null) {
                    String name = contact.getName();
                    if (MDNUtil.isNumber(name)) {
                        // For outbound types the other party is the recipient, so the to number is
                        // formatted. For any other type it is the from number. Either way the
                        // result is stored in from.
                        if (type.equals("outbound call")
                                || type.equals("outbound text")
                                || type.equals("outbound mms")) {
                            from = mdnUtil.formatInternational(to, mdnUtil.getCountryCode(to));
                        } else {
                            from = mdnUtil.formatInternational(from, mdnUtil.getCountryCode(from));
                        }
                    } else {
                        from = name;
                    }
                }

                comm.setFrom(from);

                // Only the two text types get a preview; every other type gets empty content.
                if (type.equals("inbound text") || type.equals("outbound text")) {
                    comm.setContent(GlobalFeed.getPreview(content));
                } else {
                    comm.setContent("");
                }
                // Rows arrive ordered by ts DESC, so the feed is filled newest first.
                globalFeed.add(comm);
            }
            c.close();
        }
    }

    @Override
    public long create(Communication comm, long ts, String colorIndex, String contactType) {
        statTracker.onConversationCreate(TAG);
        ContentValues values = generateContentValues(comm, ts, colorIndex, contactType, true);
        long id = db.insert("comm", null, values);
        log.d(TAG, "<create> inserted msg item id: " + id);
        return id;
    }

    @Override
    public long update(Communication comm, boolean includeType) {
        // Matches on the pair, not on _id, and also rewrites _id with the comm's id, so the row
        // then carries the latest comm's id.
        String where = "persona_id=? AND contact_id=?";
        String[] whereArgs = new String[] {
                String.valueOf(comm.getPersonaId()),
                String.valueOf(comm.getContactId())
        };
        // ts follows updatedAt and falls back to now when parse gives null. This moves the
        // conversation to the top of the ts DESC order.
        Date ts = dateTimeUtil.parse(comm.getUpdatedAt());
        long stamp = ts != null ? ts.getTime() : System.currentTimeMillis();
        ContentValues values = generateCommContentValues(comm, includeType);
        values.put("ts", stamp);
        // Every update marks the conversation unread, overriding the comm's own status.
        values.put("status", "UNREAD");
        return db.update("comm", values, where, whereArgs);
    }

    @Override
    public boolean deleteItem(long rowId) {
        return db.delete("comm", "_id=" + rowId, null) > 0;
    }

    @Override
    public boolean hasRecord(Communication comm) {
        String where = "persona_id=? AND contact_id=?";
        String[] whereArgs = new String[] {
                String.valueOf(comm.getPersonaId()),
                String.valueOf(comm.getContactId())
        };
        Cursor c = db.query("comm", null, where, whereArgs, null, null, null);
        boolean hasRecord = false;

        if (c != null) {
            hasRecord = c.getCount() > 0;
            c.close();
        }

        return hasRecord;
    }

    @Override
    public Communication fetch(String rowId) {
        String where = "_id=?";
        Cursor c = db.query(
                "comm",
                null,
                where,
                new String[] {String.valueOf(rowId)},
                null,
                null,
                null
        );

        Communication comm = null;
        if (c != null) {
            // If several rows match, the last one read wins; the result is null when none match.
            while (c.moveToNext()) {
                comm = createCommunication(c);
            }
            c.close();
        }

        return comm;
    }

    @Override
    public List<Communication> fetchCommsForContactId(String contactId) {
        List<Communication> comms = new ArrayList<>();
        String where = "contact_id=?";
        Cursor c = db.query(
                "comm",
                null,
                where,
                new String[] {String.valueOf(contactId)},
                null,
                null,
                "ts"
        );

        if (c != null) {
            while (c.moveToNext()) {
                Communication comm = createCommunication(c);
                comms.add(comm);
            }
            c.close();
        }

        return comms;
    }

    @Nullable
    @Override
    public String fetchMostRecentUpdatedAt(String personaId) {
        // With no persona, the selection is an empty string, so the query spans all personas. It
        // then returns the updated_at of the newest conversation overall.
        String where = "";
        String[] whereArgs = null;
        if (personaId != null) {
            where = "persona_id=?";
            whereArgs = new String[] {personaId};
        }

        String lastUpdatedAt = null;
        Cursor c = db.query(
                "comm",
                null,
                where,
                whereArgs,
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
        return db.delete("comm", where, new String[] {String.valueOf(contactId)});

    }

    @Override
    public int deleteAllForPersonaId(String personaId) {
        String where = "persona_id=?";
        return db.delete("comm", where, new String[] {String.valueOf(personaId)});
    }

    @Override
    public int deleteAll() {
        return db.delete("comm", null, null);
    }

    @Override
    public int setRead(String conversationId) {
        String where = "_id=?";
        ContentValues values = new ContentValues();
        values.put("status", "READ");
        return db.update("comm", values, where, new String[] {String.valueOf(conversationId)});
    }
}
