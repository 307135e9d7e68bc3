/*
 * Keeps one Client object in step with the "client" table. loadClient reads the stored values into
 * the object, or, on an empty table, inserts the object's current values and records the new row
 * id. updateClient writes every column back to the row whose _id matches that stored row id, so it
 * relies on loadClient having set it first.
 */
package flyp.android.storage;

import android.content.ContentValues;
import android.database.Cursor;

import flyp.android.logging.Log;
import flyp.android.pojo.Client;

public class ClientDAO extends DAO {

    private static final Log log = Log.getInstance();
    private static final String TAG = "ClientDAO";

    private static final String[] CLIENT_COLUMNS = new String[] {
        "_id",
        "userId",
        "authToken",
        "validationToken",
        "ipCC",
        "numberCC"
    };

    public ClientDAO() {
        log.d(TAG, "created!");
    }

    /**
     * Queries the whole table with no filter. If there are several rows, each one overwrites the
     * object's fields in turn, so the last row read wins. A null cursor leaves the object
     * untouched.
     */
    public void loadClient(Client client) {
        Cursor c = db.query(
                "client",
                CLIENT_COLUMNS,
                null,
                null,
                null,
                null,
                null
        );

        if (c == null) {
            return;
        }

        // Empty table: the client's current values become the first row, whose id updateClient
        // then matches on.
        if (c.getCount() == 0) {
            // db.insert returns the new row id, or -1 on failure, and the id is narrowed to int
            // for setRowID.
            client.setRowID((int) db.insert("client", null, generateClientVals(client)));
        } else {
            while (c.moveToNext()) {
                client.setRowID(c.getInt(c.getColumnIndex("_id")));
                client.setUserId(c.getString(c.getColumnIndex("userId")));
                client.setAuthToken(c.getString(c.getColumnIndex("authToken")));
                client.setValidationCode(c.getString(c.getColumnIndex("validationToken")));
                client.setIpCountryCode(c.getString(c.getColumnIndex("ipCC")));
                client.setNumberCountryCode(c.getString(c.getColumnIndex("numberCC")));
            }
        }

        c.close();
    }

    /**
     * Holds every column except _id, so the same values serve both the insert and the update by
     * row id.
     */
    private ContentValues generateClientVals(Client client) {
        ContentValues clientVals = new ContentValues();
        clientVals.put("userId", client.getUserId());
        clientVals.put("authToken", client.getAuthToken());
        clientVals.put("validationToken", client.getValidationCode());
        clientVals.put("ipCC", client.getIpCountryCode());
        clientVals.put("numberCC", client.getNumberCountryCode());
        return clientVals;
    }

    public void updateClient(Client client) {
        String where = "_id='" + client.getRowID() + "'";
        ContentValues args = generateClientVals(client);
        db.update("client", args, where, null);
        log.d(TAG, "Updating Client: " + args.toString());
    }
}
