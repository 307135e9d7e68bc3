/*
 * Prepares a picked picture on a background thread: the Image optimizes itself from the selected
 * path, saves itself to a file and builds a thumbnail, in that order. On FAILURE the Image's
 * temporary files are removed on the UI thread before the listener receives the result along with
 * the same Image.
 */
package flyp.android.tasks.mms;

import android.os.AsyncTask;

import flyp.android.logging.Log;
import flyp.android.pojo.mms.Image;

public class OptimizeImageTask extends AsyncTask<Void, Void, Integer> {

    private static final String TAG = "OptimizeImageTask";

    public static final int SUCCESS = 1;
    public static final int FAILURE = -1;

    private Image image;
    private String selectedImagePath;
    private OptimizeImageListener listener;

    private Log log;

    public OptimizeImageTask(Image image, String selectedImagePath, OptimizeImageListener listener) {
        this.image = image;
        this.selectedImagePath = selectedImagePath;
        this.listener = listener;

        log = Log.getInstance();
    }

    protected Integer doInBackground(Void... params) {
        log.d(TAG, "optimizing image");
        try {
            // A throw at any of the three steps skips the later ones and yields FAILURE.
            image.optimize(selectedImagePath);
            image.saveImageToFile();
            image.generateThumbBitmap();
            log.d(TAG, "Filesize: " + image.getFile().length());
            return SUCCESS;
        } catch (Throwable e) {
            log.e(e);
            return FAILURE;
        }
    }

    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        // Cleanup runs before the listener call, so on failure the listener is handed an Image
        // whose temporary files have already been cleared.
        if (result == FAILURE) {
            log.d(TAG, "failure, clearing temp files");
            image.cleanupTemporaryFiles();
        }
        listener.onImageOptimized(result, image);
    }

    public interface OptimizeImageListener {
        void onImageOptimized(int result, Image image);
    }
}
