/*
 * Creates and names image files on external storage, writes bitmaps into them, resolves gallery
 * Uris to file paths, and manages the app's external cache together with the MMS cache records
 * kept by MmsCacheDAO. One lazily built instance holds a rotating name counter that is mirrored in
 * private SharedPreferences under COUNT. generateTempFileName advances that counter and setCount
 * writes it back, so the cycle continues across restarts. createEmptyFile and
 * createEmptyCommonFile both build their name prefix through this counter before asking
 * File.createTempFile for a unique file. deleteAll clears the cached files, the DAO records and
 * the counter together, while hasSufficientSpace and pruneCache let callers check free space and
 * trim the DAO's entries.
 */
package flyp.android.util.file;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import flyp.android.FlypApp;
import flyp.android.logging.Log;
import flyp.android.pojo.mms.Mms;
import flyp.android.storage.MmsCacheDAO;
import flyp.android.util.text.DateTimeUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileManager {

    private static final String  TAG = "FileManager";
    public static final String EXTENSION_JPEG = ".jpg";
    public static final String EXTENSION_PNG = ".png";
    private static final String COUNT = "COUNT";
    private static final String UNDERSCORE = "_";
    private static final String MMS_PREFIX = "MMS_";
    /**
     * The counter wraps to 0 once it has reached this value, so prefixes cycle MMS_1_ … MMS_10_,
     * MMS_0_, MMS_1_ and so on, eleven distinct values in all.
     */
    private static final int MAX_COUNT = 10;
    private static FileManager instance;
    private Context ctx;
    private File cacheStorageDir;
    /**
     * In-memory copy of the persisted counter; it always lies between 0 and MAX_COUNT and is
     * changed only through setCount, which also writes the preference.
     */
    private int count;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private File commonStorageDir;

    private MmsCacheDAO mmsCacheDAO;
    private FileUtil fileUtil;

    private DateTimeUtil dateTimeUtil;
    private Log log;

    private File flagDirectory;

    /**
     * Built on first call; the constructor reads FlypApp.getAppContext(), so the application
     * context must already be set by then.
     */
    public static FileManager getInstance() {
        if (instance == null) {
            instance = new FileManager();
        }
        return instance;
    }

    /**
     * Private constructor
     */
    private FileManager() {
        ctx = FlypApp.getAppContext();
        prefs = FlypApp.getAppContext().getSharedPreferences(TAG, Context.MODE_PRIVATE);
        editor = prefs.edit();
        // Restores the counter left by the previous run, or 0 on first launch.
        count = prefs.getInt(COUNT, 0);
        // getExternalCacheDir returns null when external storage is unavailable; deleteAll and
        // getUsableSpace check for that, and createEmptyFile and getUsableSpace re-read the
        // directory on each call.
        cacheStorageDir = ctx.getExternalCacheDir();
        dateTimeUtil = DateTimeUtil.getInstance();
        log = Log.getInstance();
        if (cacheStorageDir != null) {
            cacheStorageDir.deleteOnExit();
        }
        mmsCacheDAO = new MmsCacheDAO(this);
        fileUtil = FileUtil.getInstance();

        log.d(TAG, " FileManager created, count : " + count);

        String rootStorage = Environment.getExternalStorageDirectory().toString();

        flagDirectory = new File(rootStorage + "/flag_images");
        // The result of mkdirs is ignored, so an already existing folder is fine.
        flagDirectory.mkdirs();

        log.d(TAG, " dir created /flag_images");

    }


    public File createEmptyCommonFile(String extension) throws IOException {
        // The public Pictures directory is used here rather than the app cache, so these files are
        // kept apart from the cache that deleteAll empties.
        commonStorageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

        try {
            // mkdirs returns false when the directory already exists, which is only logged and
            // does not stop file creation.
            boolean isCreated = commonStorageDir.mkdirs();
            log.d(TAG, " common mkdirs: " + isCreated);

        } catch (Throwable t) {
            log.e(t);
        }

        String may_name = dateTimeUtil.generateFileName(generateTempFileName());
        // createTempFile inserts a generated part between prefix and extension, so a repeated
        // counter value does not collide with an older file.
        File may = File.createTempFile(may_name, extension, commonStorageDir);

        return may;
    }

    public File createEmptyFile(String extension) throws IOException {
        // If the cache directory is null here, File.createTempFile falls back to the default
        // temporary-file directory.
        cacheStorageDir = ctx.getExternalCacheDir();
        return File.createTempFile(dateTimeUtil.generateFileName(generateTempFileName()), extension, cacheStorageDir);
    }

    public File getFlagFile(String isoName) {

        return new File(flagDirectory, isoName);

    }

    /**
     * Add or update a file in the cache depending on if the file is in the cache already or not
     * @param mms
     */
    public void cacheFile(Mms mms){


        // Choosing between create and update by hasRecord means caching the same Mms twice leaves
        // a single record.
        if(!mmsCacheDAO.hasRecord(mms)){
            mmsCacheDAO.create(mms);
        }
        else{
            mmsCacheDAO.update(mms);
        }

    }



    /**
     * saves bitjmap to png
     * @param newFile
     * @param bmp
     */
    public void saveUncompressedBitmapToPNG(File newFile, Bitmap bmp) {


        if(newFile.exists()){
            newFile.delete();
        }

        try {
            FileOutputStream out = new FileOutputStream(newFile);

            // PNG is lossless, so the quality argument has no effect; any failure is only printed
            // and the caller is not told.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);

            out.flush();

            out.close();

        } catch (Exception e) {
            e.printStackTrace();
        }


    }




    /**
     * Saves an image to a file. Lowers the JPEG quality step by step to try to keep the file under 1 MB.
     * @param file The file to write to
     * @param bitmap The bitmap to write
     */
    public void saveImageToFile(File file, Bitmap bitmap) throws IOException {

        log.d(TAG, "compressing");

        if(file.exists()){
            file.delete();
        }
        ByteArrayOutputStream baos;
        // Starts at 105 because the loop subtracts 5 before each compress, so the first attempt
        // uses 100; size starts at the limit so the loop always runs at least once.
        int quality = 105;
        int size = 1024000;
        baos = new ByteArrayOutputStream();
        // Tries qualities 100, 95, … 5 (at most 20 passes) until the JPEG is under 1,024,000
        // bytes; if quality 5 is still too large, that output is written anyway.
        while (size >= 1024000 && quality > 5) {
            try {
                baos.flush();
                // Reset discards the previous attempt's bytes, so size measures only the current
                // encoding.
                baos.reset();
            } catch (IOException e) {
                e.printStackTrace();
            }
            quality -= 5;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality , baos);
            size = baos.toByteArray().length;
            log.d(TAG, "Quality: " + Integer.toString(quality));
            log.d(TAG, "Size: " + Integer.toString(size));
        }


        FileOutputStream out;
        // The file is opened only after the final encoding is chosen; the stream is closed even
        // when write fails, and the IOException reaches the caller.
        out = new FileOutputStream(file);
        try {
            out.write(baos.toByteArray());

            out.flush();
        } finally {
            out.close();
        }





        log.d(TAG, "compressed file size: " + file.length());

    }

    /**
     * Returns the path of a Uri
     * @param uri The Uri of the file to retrive
     * @return String of file location
     */
    public String getFilePathFromGallery(Uri uri){

        // get the path from the datastream
        String[] projection = { MediaStore.Images.Media.DATA };
        // Only the first row's DATA column is read; the method returns null when there is no
        // cursor, no row or no such column.
        Cursor cursor = FlypApp.getAppContext().getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            String filePath = null;
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(projection[0]);
                if (columnIndex >= 0) {
                    filePath = cursor.getString(columnIndex);
                }
            }
            cursor.close();
            return filePath;

        }

        return  null;

    }

    /**
     * Delete all files and entries in the cache
     */
    public void deleteAll(){
        // Uses the directory last stored by the constructor, createEmptyFile or getUsableSpace;
        // null means there is nothing to delete.
        if (cacheStorageDir == null) {
            return;
        }
        log.d(TAG, "BEFORE DELETIONS cache size: " + cacheStorageDir.getTotalSpace() + " free space: " + cacheStorageDir.getFreeSpace() + " useable space: " + cacheStorageDir.getUsableSpace());

        File[] may = cacheStorageDir.listFiles();
        // listFiles returns null on an I/O error, and in that case the DAO records and the counter
        // are left untouched.
        if(may != null){

            for(File cached_file : may){
                log.d(TAG,  cached_file.getAbsolutePath() + " deleted: " + cached_file.delete());
            }

            mmsCacheDAO.deleteAll();

            setCount(0);
        }
        log.d(TAG, "AFTER DELETIONS cache size: " + cacheStorageDir.getTotalSpace() + " free space: " + cacheStorageDir.getFreeSpace() + " useable space: " + cacheStorageDir.getUsableSpace());

    }

    /**
     * Returns true if SP has enough space released
     * @param space_needed
     * @return
     */
    public boolean hasSufficientSpace(int space_needed) {

        // getUsableSpace gives -1 when there is no cache directory, so any non-negative need
        // returns false; the comparison is strict, so 100 needed with 100 available is also false.
        long avail_block_size = getUsableSpace();

        log.d(TAG, "space needed: " + space_needed + " total available: " + avail_block_size);

        if (avail_block_size > space_needed) {
            return true;
        }
         else {
            return false;
        }

    }

    public int pruneCache(long size) {
        // Returns whatever count MmsCacheDAO.deleteAll(size) reports.
        return mmsCacheDAO.deleteAll(size);
    }

    private long getUsableSpace() {
        cacheStorageDir = ctx.getExternalCacheDir();
        if(cacheStorageDir != null){
            return cacheStorageDir.getUsableSpace();
        }
        return -1L;
    }


    /**
     * Each call advances and persists the counter: 3 becomes 4, and 10 becomes 0.
     */
    private String generateTempFileName(){

        int count = getCount();
        if(count>= MAX_COUNT){
            count = 0;
        }
        else{
            count++;
        }
        setCount(count);
        String namePrefix = MMS_PREFIX + count + UNDERSCORE;
        log.d(TAG, "assigning cache prefix: " + namePrefix);
        return namePrefix;
    }

    private int getCount(){
        return count;
    }

    private void setCount(int count){
        this.count = count;
        editor.putInt(COUNT, count);
        // commit writes synchronously, so the new counter is stored before the file name is used.
        editor.commit();
    }



}
