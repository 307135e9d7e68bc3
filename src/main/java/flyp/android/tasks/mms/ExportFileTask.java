/*
 * Copies an MMS image into the device's shared image collection through MediaStore on a background
 * thread, then passes SUCCESS or FAILURE to a listener on the UI thread.
 */
package flyp.android.tasks.mms;

import android.content.Context;
import android.os.AsyncTask;
import android.provider.MediaStore;

import flyp.android.logging.Log;
import flyp.android.pojo.mms.Image;
import flyp.android.pojo.mms.Mms;

public class ExportFileTask extends AsyncTask<Void, Void, Integer> {

    private static final String TAG = "ExportFileTask";

    public static final int SUCCESS = 1;
    public static final int FAILURE = -1;

    private Context ctx;
    private Mms mms;
    private ExportFileListener listener;

    private Log log;

    public ExportFileTask(Context ctx, Mms mms, ExportFileListener listener) {
        this.ctx = ctx;
        this.mms = mms;
        this.listener = listener;

        log = Log.getInstance();
    }

    protected Integer doInBackground(Void... params) {
        log.d(TAG, "running");

        try {
            // Only Image instances can be exported; any other Mms subtype throws
            // ClassCastException here, which the catch below turns into FAILURE.
            Image image = (Image) mms;
            // insertImage uses the image file's name as the title and returns the new content URI
            // as a string, or null when the insert fails, which is mapped to FAILURE.
            String url = MediaStore.Images.Media.insertImage(ctx.getContentResolver(), image.getImageBitmap(), image.getFile().getName(), "Exported Image");
            if (url == null) {
                return FAILURE;
            }
            log.d(TAG, "Image saved to gallery.\n" + url);


        } catch (Throwable e) {
            // Errors go to standard error through printStackTrace instead of the shared Log.
            e.printStackTrace();
            return FAILURE;
        }

        return SUCCESS;
    }

    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        listener.fileExported(result);
    }

    public interface ExportFileListener {
        void fileExported(int result);
    }
}
