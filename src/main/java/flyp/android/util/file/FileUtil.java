package flyp.android.util.file;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import flyp.android.activities.FlypActivity;
import flyp.android.logging.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Singleton helpers for file names, byte copying and resolving content Uris to filesystem paths
 * through MediaStore.
 */
public class FileUtil{
	private static final String TAG = "FileUtil";

	private Log log;
	private static FileUtil instance;

	public static FileUtil getInstance() {
        if (instance == null) {
        	instance = new FileUtil();
        }
        return instance;
    }

	private FileUtil() {
		log = Log.getInstance();
	}

    /**
     * Get the file extension from a file name if it exists
     * @param fileName, the file name to retrieve the extension from
     * @return the file extension if it exists, otherwise empty String
     */
	public String getFileExtension(String fileName) {
		if (fileName != null) {

            log.d(TAG, "getting extension from filename: " + fileName);
		
			// The scan stops before index 0, so a leading dot is not an extension: ".profile"
			// gives "". The result keeps the dot: "a.tar.gz" gives ".gz".
			for (int i = fileName.length()-1; i > 0; i--) {
				if (fileName.charAt(i) == '.') {
					return fileName.substring(i);
				}
			}
		}
		return "";
	}

    /**
     * Get just the raw file name from a url
     * @param url file path
     * @return the file name
     */
    public String getFileNameFromUrl(String url) {
        if (url != null) {
            // With no '/', lastIndexOf is -1 and the whole string is returned. A trailing '/'
            // gives "".
            return url.substring(url.lastIndexOf('/')+1);
        } else {
            return "";
        }
    }

	
	/**
	 * Copy the contents of one file to another file
	 * @param src, the source file to copy from
	 * @param dst, the desination file to copy to
	 * @throws IOException
	 */
	public void copy(File src, File dst) throws IOException {
	    copy(new FileInputStream(src), dst);

        log.d(TAG, "source file: " + src.getAbsolutePath());
        log.d(TAG, "file copied to: " + dst.getAbsolutePath());
	}

	/**
	 * Copies in to dst, then closes both, also when reading or writing throws.
	 */
	private void copy(InputStream in, File dst) throws IOException {
	    try {
	        OutputStream out = new FileOutputStream(dst);
	        try {
	            // Transfer bytes from in to out
	            byte[] buf = new byte[1024];
	            int len;
	            // Copies in 1 KB chunks until read reports end of stream.
	            while ((len = in.read(buf)) > 0) {
	                out.write(buf, 0, len);
	            }
	        } finally {
	            out.close();
	        }
	    } finally {
	        in.close();
	    }
	}

    /**
     * Any failure is only logged; the same file is returned either way, possibly empty or partly
     * written.
     */
    public File getFileFromUri(FlypActivity a, File file, Uri uri) {
        log.d(TAG, "uri: " + uri);
        try {
            copy(a.getContentResolver().openInputStream(uri), file);
        } catch (Throwable t) {
            log.e(t);
        }
        return file;
    }

    public String getURIPath(Uri contentUri, Context ctx){
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = ctx.getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor != null) {
            try {
                // Throws IllegalArgumentException if the provider has no DATA column.
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

                String path = null;
                if (cursor.moveToFirst()) {
                    path = cursor.getString(column_index);
                }
                log.d(TAG, " path: " + path);
                return path;
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    public String generatePath(Uri uri, Context context) {
        String filepath = null;

        // Order of attempts: the document lookup (KitKat and up), then a direct DATA query, then
        // the Uri's own path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            filepath = generateFromKitkat(uri, context);
        }

        if (filepath==null) {
            Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Video.Media.DATA }, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
                    filepath = cursor.getString(column_index);
                }
                cursor.close();
            }

        }
        log.d(TAG, "filepath: " + filepath);
        if (filepath == null) {

            // Last resort is the raw path component of the Uri.
            return uri.getPath();
        } else {
            return filepath;
        }
    }

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private String generateFromKitkat(Uri uri, Context context) {
	

		String filePath = null;
		// Only document Uris are handled here; anything else yields null so the caller falls back.
		if (DocumentsContract.isDocumentUri(context, uri)
				&& DocumentsContract.getDocumentId(uri).split(":").length > 1) {
            String wholeID = DocumentsContract.getDocumentId(uri);

            // Split at colon, use second item in the array
            String humanId = wholeID.split(":")[1];
            String[] column = { MediaStore.Video.Media.DATA };

            // where id is equal to
            String sel = MediaStore.Video.Media._ID + "=?";

            Cursor cursor = context.getContentResolver().
                    query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            column, sel, new String[] {humanId}, null);

            int columnIndex = cursor.getColumnIndex(column[0]);

            if (cursor.moveToFirst()) {
                filePath = cursor.getString(columnIndex);
            }
            cursor.close();

		} 

        log.d(TAG, "file generatedf from Kitkat: " + filePath);

		return filePath;
	
	}
	

	
	
	/**
	 * @param context The context.
	 * @param uri     The Uri to query.
	 * @param selection     (Optional) Filter used in the query.
	 * @param selectionArgs (Optional) Selection arguments used in the query.
	 * @return The value of the _data column, which is typically a file path.
	 */
	public static String getDataColumn(Context context, Uri uri, String selection,
	                                   String[] selectionArgs) {
	
		// The finally block closes the cursor on both the early return and the fall-through path.
		Cursor cursor = null;
		final String column = MediaStore.Images.Media.DATA;
		String[] projection = {
		    column
		};
		
		try {
		    cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
		                                                null);
		    if (cursor != null && cursor.moveToFirst()) {
		        int column_index = cursor.getColumnIndexOrThrow(column);
		        return cursor.getString(column_index);

		    }
		} finally {
		    if (cursor != null) {
		        cursor.close();
		    }
		}
		
		return null;

	
	
	}

    /**
     * Always returns null; for Google Photos Uris it only logs the path.
     */
    public String tryAnotherWay(Uri uri, Context context){

        if (isNewGooglePhotosUri(uri)) {
            String pathUri = uri.getPath();
            log.d(TAG, "pathUri: " + pathUri);
        }

        return null;
    }


    /**
     * Matches on the authority alone; a null authority gives false.
     */
    public static boolean isNewGooglePhotosUri(Uri uri) {
        return "com.google.android.apps.photos.contentprovider".equals(uri.getAuthority());
    }
}
