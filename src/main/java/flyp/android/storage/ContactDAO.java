/*
 * Stores contacts in the "contact" table. The _id column holds the owning persona's id and
 * contact_id holds the contact's own id, so one persona can have many rows. Booleans are written
 * as the strings "true" or "false" and read back with Boolean.valueOf. createContact is the single
 * mapping from a cursor row to a Contact for every read. Writes made between startTransaction and
 * endTransaction are committed together.
 */
package flyp.android.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import flyp.android.pojo.contact.Contact;

import java.util.ArrayList;
import java.util.List;

public class ContactDAO extends DAO {
    private static final String TAG = "ContactDAO";

    /**
     * Exactly the ten columns that createContact reads; queries using this projection must keep it
     * that way, or getColumnIndexOrThrow throws.
     */
    private static final String[] CONTACT_COLUMNS = new String[] {
            "_id",
            "contact_id",
            "name",
            "mdn",
            "bridge",
            "type",
            "visible",
            "group_id",
            "blocked",
            "created_at"
    };

    public ContactDAO() {
        log.d(TAG, " created!");
    }

    /**
     * Fills the columns shared by create and update. The persona, contact id and number columns
     * are set only by create, so update never changes them.
     */
    private ContentValues generateContactValues(ContentValues vals, Contact contact) {
        vals.put("name", contact.getName());
        vals.put("mdn", contact.getNumber());
        vals.put("bridge", contact.getBridgeNumber());
        vals.put("type", contact.getPhoneType());
        vals.put("visible", String.valueOf(contact.isVisible()));
        vals.put("group_id", contact.getGroupId());
        vals.put("blocked", String.valueOf(contact.isBlocked()));
        vals.put("created_at", contact.getCreatedAt());
        return vals;
    }

    /**
     * The number argument goes into "number", while contact.getNumber() goes into "mdn", the
     * column that the lookups and createContact use.
     */
    public long create(Contact contact, String personaId, String number) {
        ContentValues vals = new ContentValues();
        vals.put("_id", personaId);
        vals.put("contact_id", contact.getId());
        vals.put("number", number);
        vals = generateContactValues(vals, contact);
        return db.insert("contact", null, vals);
    }

    public void startTransaction() {
        db.beginTransaction();
    }

    public void endTransaction() {
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Matches on contact_id alone, so a contact stored under several personas is updated under
     * every one. An SQLException is logged and 0 is returned instead of propagating.
     */
    public int update(Contact contact) {
        ContentValues values = new ContentValues();
        values = generateContactValues(values, contact);
        String where = "contact_id=?";
        int rows = 0;
        try { rows = db.update("contact", values, where, new String[] {String.valueOf(contact.getId())}); }
        catch (SQLException e) {
            log.e(TAG, "caught: " + e, e);
        }
        return rows;
    }

    public int deleteAll() {
        return db.delete("contact", null, null);
    }

    public int delete(String contactId) {
        String where = "contact_id=?";
        return db.delete("contact", where, new String[] {String.valueOf(contactId)});
    }

    /**
     * Removes every contact of the persona, since _id holds the persona id.
     */
    public int deleteAllForPersona(String personaId) {
        String where = "_id=?";
        return db.delete("contact", where, new String[] {String.valueOf(personaId)});
    }

    /**
     * A null personaId lists visible contacts of all personas; either way the result is sorted by
     * name.
     */
    public List<Contact> getAllVisible(String personaId) {
        List<Contact> contacts = new ArrayList<>();
        Cursor c;
        if (personaId != null) {
            // Rows whose visible value is anything but 'false' count as visible. A NULL visible is
            // dropped too, because the comparison yields NULL in SQL.
            String where = "_id=? AND visible!='false'";
            c = db.query(
                    "contact",
                    null,
                    where,
                    new String[] {personaId},
                    null,
                    null,
                    "name"
            );
        } else {
            String where = "visible!='false'";
            c = db.query(
                    "contact",
                    null,
                    where,
                    null,
                    null,
                    null,
                    "name"
            );
        }
        if (c != null) {
            while (c.moveToNext()) {
                Contact model = createContact(c);
                contacts.add(model);
            }
            c.close();
        }
        return contacts;
    }

    private Contact createContact(Cursor c) {
        Contact contact = new Contact();
        contact.setPersonaId(c.getString(c.getColumnIndexOrThrow("_id")));
        contact.setId(c.getString(c.getColumnIndexOrThrow("contact_id")));
        contact.setName(c.getString(c.getColumnIndexOrThrow("name")));
        contact.setNumber(c.getString(c.getColumnIndexOrThrow("mdn")));
        contact.setBridgeNumber(c.getString(c.getColumnIndexOrThrow("bridge")));
        contact.setPhoneType(c.getString(c.getColumnIndexOrThrow("type")));
        contact.setCreatedAt(c.getString(c.getColumnIndexOrThrow("created_at")));
        // Boolean.valueOf returns true only for "true", ignoring case; null or any other text
        // reads as false.
        contact.setVisible(Boolean.valueOf(c.getString(c.getColumnIndexOrThrow("visible"))));
        contact.setGroupId(c.getString(c.getColumnIndexOrThrow("group_id")));
        contact.setBlocked(Boolean.valueOf(c.getString(c.getColumnIndexOrThrow("blocked"))));
        return contact;
    }

    /**
     * Returns all contacts sharing a group id, in no set order; the list is empty when none match.
     */
    public List<Contact> getContactsForGid(String gid) {
        List<Contact> contacts = new ArrayList<>();
        String where = "group_id=?";
        Cursor c = db.query(
                "contact",
                CONTACT_COLUMNS,
                where,
                new String[] {String.valueOf(gid)},
                null,
                null,
                null
        );

        if (c != null) {
            while (c.moveToNext()) {
                Contact model = createContact(c);
                contacts.add(model);
            }
            c.close();
        }
        return contacts;
    }

    public Contact getContactForNumber(String personaId, String number) {
        String where = "_id=? AND mdn=?";
        String[] whereArgs = new String[] {String.valueOf(personaId), String.valueOf(number)};
        // Without a persona, the lookup matches the number across all personas.
        if (personaId == null) {
            where = "mdn=?";
            whereArgs = new String[] {String.valueOf(number)};
        }
        Cursor c = db.query(
                "contact",
                CONTACT_COLUMNS,
                where,
                whereArgs,
                null,
                null,
                null
        );

        Contact contact = null;
        if (c != null) {
            // Only the last matching row is kept, so with duplicates the result depends on the row
            // order the query returns.
            while (c.moveToNext()) {
                contact = createContact(c);
            }
            c.close();
        }

        return contact;
    }

    /**
     * Follows the same last-row-wins rule. The match is on contact_id across all personas, and
     * null is returned when nothing matches.
     */
    public Contact getContactforId(String contactId) {
        String where = "contact_id=?";
        Cursor c = db.query(
                "contact",
                CONTACT_COLUMNS,
                where,
                new String[] {String.valueOf(contactId)},
                null,
                null,
                null
        );

        Contact contact = null;
        if (c != null) {
            while (c.moveToNext()) {
                contact = createContact(c);
            }
            c.close();
        }

        return contact;
    }
}
