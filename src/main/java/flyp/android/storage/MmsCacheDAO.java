/*
 * Caches MMS parts in the mmsCache table of the inherited database, keyed by thread id, comm
 * record id and part number (the part number is stored in _id). It also rebuilds Audio, Video,
 * Image or Text objects from those rows. Writes go through generateContentValues, which stores
 * either a file's timestamp, size and path or, for text parts, the text inline with the current
 * time, and always stores the type as its enum ordinal. Reads map that ordinal back through the
 * cached MmsType array and switch on the type to pick a constructor. The ts column lets
 * deleteAll(long) prune old entries.
 */
package flyp.android.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import flyp.android.enums.MmsType;
import flyp.android.pojo.mms.Audio;
import flyp.android.pojo.mms.Image;
import flyp.android.pojo.mms.Mms;
import flyp.android.pojo.mms.Text;
import flyp.android.pojo.mms.Video;
import flyp.android.util.file.FileManager;
import flyp.android.util.mms.PhotoUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MmsCacheDAO extends DAO {

    private final static String TAG = "MmsCacheDAO";

    /**
     * Neither helper is used directly in this class; both are handed to each Image built by fetch
     * and getMmsList.
     */
    private FileManager fileManager;
    private PhotoUtil photoUtil;

    // just for assigning a mmsType based on the retrieval of a type stored as an integer
    private MmsType[] MmsTypes;

    public MmsCacheDAO(FileManager fileManager) {
        super();
        this.fileManager = fileManager;
        this.photoUtil = PhotoUtil.getInstance();
        // Cached once so reads can turn the stored filetype ordinal back into an MmsType by index.
        // The order of the MmsType constants must stay fixed, or rows written earlier decode to a
        // different type.
        this.MmsTypes = MmsType.values();
        log.d(TAG, "created!");
    }

    /**
     * Builds the column set shared by create and update. When the part has no file and is not
     * TEXT, only threadId, commId, _id and filetype are set, so an update leaves ts, filesize,
     * filepath and text as they were.
     */
    private ContentValues generateContentValues(Mms mms) {
        File file = mms.getFile();
        ContentValues values = new ContentValues();
        values.put("threadId", mms.getThreadId());
        values.put("commId", mms.getCommRecordId());
        // A file takes precedence even for a TEXT part. In that case ts is the file's
        // last-modified time in milliseconds, so pruning by ts follows the file's age, not the
        // time of the write.
        if (file != null) {
            values.put("ts", file.lastModified());
            values.put("filesize", file.length());
            values.put("filepath", file.getAbsolutePath());
        } else if (mms.getType() == MmsType.TEXT) {
            // Text parts have no file, so the write time in epoch milliseconds becomes ts and the
            // content is stored in the text column.
            values.put("ts", System.currentTimeMillis());
            values.put("text", ((Text)mms).getContent());
        }
        values.put("filetype", mms.getType().ordinal());
        // The part number doubles as the _id column, which is why every single-row lookup filters
        // on _id together with threadId and commId.
        values.put("_id", mms.getNumPart());
        return values;
    }

    /**
     * Create MMS cache item in the DB
     *
     * @param mms
     * @return
     */
    public long create(final Mms mms) {
        // Returns the row id from SQLiteDatabase.insert, which is -1 when the insert fails; the
        // failure is only logged, not thrown.
        long retVal;
        ContentValues values = generateContentValues(mms);
        retVal = db.insert("mmsCache", null, values);
        log.d(TAG, "<create> inserted mms cache item id: " + retVal + " type: " + mms.getType().name());
        return retVal;
    }

    /**
     * update MMS cache item in the DB
     *
     * @param mms
     * @return
     */
    public int update (final Mms mms) {
        // Matches the row by all three key parts. A SQLException is logged and rows stays 0, so
        // callers see a failure the same way as no matching row.
        int rows = 0;
        ContentValues values = generateContentValues(mms);
        final String whereClause = "threadId=? AND commId=? AND _id=?";
        final String[] whereArgs = {String.valueOf(mms.getThreadId()), String.valueOf(mms.getCommRecordId()),
                String.valueOf(mms.getNumPart())};
        try {
            rows = db.update("mmsCache", values, whereClause, whereArgs);
            log.d(TAG, "<update> mms cache, num rows: " + rows + " type: " + mms.getType().name());
        } catch (SQLException ex) {
            log.e(TAG, "caught: " + ex, ex);
        }
        return rows;
    }

    /**
     * delete all mms cache
     *
     * @return num deleted
     */
    public int deleteAll() {
        // A null where clause removes every row in the table.
        int deleted = db.delete("mmsCache", null, null);
        log.d(TAG, "deleted: " + deleted + " records");
        return deleted;
    }

    /**
     * delete all mms cache records that match threadId
     *
     * @param threadId
     * @return num deleted
     */
    public int deleteAll(final String threadId) {
        // Removes every cached part of one thread, across all of its comm records.
        final String whereClause = "threadId=?";
        int deleted = db.delete("mmsCache", whereClause, new String[]{String.valueOf(threadId)});
        log.d(TAG, "deleted: " + deleted + " records");
        return deleted;
    }

    /**
     * delete all records with timestamp <= ts
     *
     * @param ts
     * @return num deleted
     */
    public int deleteAll(final long ts) {
        // Deletes rows whose ts is at or before the cutoff. Because ts is in epoch milliseconds, a
        // cutoff of now minus 86400000 drops entries older than one day.
        final String whereClause = "ts<=?";
        int deleted = db.delete("mmsCache", whereClause, new String[]{String.valueOf(ts)});
        log.d(TAG, "deleted: " + deleted + " records");
        return deleted;
    }

    /**
     * check if there is a record for this mms already
     *
     * @param mms
     * @return
     */
    public boolean hasRecord(final Mms mms) {
        // Relies on getFilePath, so it is true only when a matching row has a non-null filepath
        // column.
        return getFilePath(mms.getThreadId(), mms.getCommRecordId(), mms.getNumPart()) != null;
    }

    /**
     * Get mms item from db
     *
     * @param threadId
     * @param commRecordId
     * @param numPart
     * @return
     */
    public Mms fetch(String threadId, String commRecordId, String numPart) {
        // Rebuilds one cached part from its three key values, or returns null when no row matches.
        log.d(TAG, "fetching mms threadId: " + threadId + " commRecordId: " + commRecordId + " numPart:" + numPart);
        Mms retMms = null;
        final String whereClause = "threadId=? AND commId=? AND _id=?";
        final String[] whereArgs = {String.valueOf(threadId), String.valueOf(commRecordId), String.valueOf(numPart)};
        Cursor cursor = db.query("mmsCache", null, whereClause, whereArgs, null, null, "threadId");
        if (cursor != null) {
            // If several rows match, each one overwrites retMms, so the last row read is the one
            // returned.
            while (cursor.moveToNext()) {
                String p = cursor.getString(cursor.getColumnIndexOrThrow("filepath"));
                String t = cursor.getString(cursor.getColumnIndexOrThrow("filetype"));
                String text = cursor.getString(cursor.getColumnIndexOrThrow("text"));
                // The stored ordinal indexes the cached MmsType array. A type that the switch does
                // not handle leaves retMms unchanged.
                MmsType type = this.MmsTypes[Integer.parseInt(t)];
                switch (type) {
                    case AUDIO:
                        retMms = new Audio(threadId, commRecordId, numPart, new File(p));
                        break;
                    case VIDEO:
                        retMms = new Video(threadId, commRecordId, numPart, new File(p));
                        break;
                    case IMAGE:
                        retMms = new Image(threadId, commRecordId, numPart, photoUtil, fileManager, new File(p));
                        break;
                    case TEXT:
                        retMms = new Text(threadId, commRecordId, numPart, text);
                        break;
                }
            }
            cursor.close();
        }
        return retMms;
    }

    /**
     * Returns the filepath of the last matching row, or null when no row matches or its filepath
     * column is null.
     */
    private String getFilePath(String threadId, String commRecordId, String numPart) {
        String retVal = null;
        final String whereClause = "threadId=? AND commId=? AND _id=?";
        final String[] whereArgs = {String.valueOf(threadId), String.valueOf(commRecordId), String.valueOf(numPart)};
        Cursor cursor = db.query("mmsCache", null, whereClause, whereArgs, null, null, "threadId");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                retVal = cursor.getString(cursor.getColumnIndexOrThrow("filepath"));
            }
            cursor.close();
        }
        return retVal;
    }

    /**
     * getting the list of MMS files for this thread and commRecordId
     *
     * @param threadId
     * @param commRecordId
     * @return
     */
    public List<Mms> getMmsList(String threadId, String commRecordId) {
        // Collects every part of one comm record in the thread, ordered by _id (the part number).
        // Returns an empty list when nothing is cached.
        log.d(TAG, "fetching mms list");
        List<Mms> mmsList = new ArrayList<Mms>();
        final String whereClause = "threadId=? AND commId=?";
        final String[] whereArgs = {String.valueOf(threadId), String.valueOf(commRecordId)};
        Cursor cursor = db.query("mmsCache", null, whereClause, whereArgs, null, null, "_id");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Unlike fetch, the part number comes from each row's _id rather than from an
                // argument.
                String id = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
                String p = cursor.getString(cursor.getColumnIndexOrThrow("filepath"));
                String t = cursor.getString(cursor.getColumnIndexOrThrow("filetype"));
                String text = cursor.getString(cursor.getColumnIndexOrThrow("text"));
                MmsType type = this.MmsTypes[Integer.parseInt(t)];
                switch (type) {
                    case AUDIO:
                        mmsList.add(new Audio(threadId, commRecordId, id, new File(p)));
                        log.d(TAG, "audio added");
                        break;
                    case VIDEO:
                        mmsList.add(new Video(threadId, commRecordId, id, new File(p)));
                        log.d(TAG, "video added");
                        break;
                    case IMAGE:
                        Image image = new Image(threadId, commRecordId, id, photoUtil, fileManager, new File(p));
                        // Image parts read here get their thumbnail bitmap generated while the
                        // list is built; fetch does not do this.
                        image.generateThumbBitmap();
                        mmsList.add(image);
                        log.d(TAG, "image added");
                        break;
                    case TEXT:
                        mmsList.add(new Text(threadId, commRecordId, id, text));
                        log.d(TAG, "text added");
                        break;
                }
            }
            cursor.close();
        }
        log.d(TAG, "mmsList size: " + mmsList.size() + " retrieved from cache");
        return mmsList;
    }

}
