/*
 * Builds an outgoing MMS as a MIME file on a background thread and hands the result code and the
 * file to a listener on the UI thread. The media is first cached through the file manager;
 * MimeUtil then generates a message from the persona number, contact number and mms, and writes it
 * to a file using the context. Each step depends on the one before it, and any exception along the
 * way leaves the result at FAILURE.
 */
package flyp.android.tasks.mms;

import android.content.Context;
import android.os.AsyncTask;

import flyp.android.logging.Log;
import flyp.android.pojo.mms.Mms;
import flyp.android.util.file.FileManager;
import flyp.android.util.mms.MimeUtil;

import java.io.File;

import javax.mail.Message;

/**
 * Task for generating MIME, and converting it to a File
 */
public class PrepareMimeTask extends AsyncTask<Void, Void, Integer> {

    private static final String TAG = "PrepareMimeTask";

    public static final int SUCCESS = 1;
    public static final int FAILURE = -1;

    private Context ctx;
    private MimeUtil mimeUtil;
    private FileManager fileManager;
    private String personaNumber;
    private String contactNumber;
    private Mms mms;
    /**
     * Set only when saveMimeAsFile returns; it stays null if an earlier step throws, and the
     * listener receives it in either case.
     */
    private File mimeFile;
    private CreateMimeListener listener;

    private Log log;

    public PrepareMimeTask(Context ctx,
                           MimeUtil mimeUtil,
                           FileManager fileManager,
                           String personaNumber,
                           String contactNumber,
                           Mms mms,
                           CreateMimeListener listener) {

        this.ctx = ctx;
        this.mimeUtil = mimeUtil;
        this.fileManager = fileManager;
        this.personaNumber = personaNumber;
        this.contactNumber = contactNumber;
        this.mms = mms;
        this.listener = listener;

        log = Log.getInstance();
    }

    protected Integer doInBackground(Void... params) {
        try {
            log.d(TAG, "cache files");
            fileManager.cacheFile(mms);
            log.d(TAG, "generating message");
            Message message = mimeUtil.generateMime(personaNumber, contactNumber, mms);
            log.d(TAG, "saving message to file: " + message.toString());
            mimeFile = mimeUtil.saveMimeAsFile(ctx, message);
            log.d(TAG, "MIME saved, length: " + mimeFile.length() + " bytes");
            if (mimeFile != null) {
                return SUCCESS;
            }
        } catch (Throwable e) {
            // Errors are logged and fall through to the FAILURE return below rather than returning
            // inside the catch.
            log.e(e);
        }
        return FAILURE;
    }

    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        listener.onMimeGenerated(result, mimeFile);
    }

    public interface CreateMimeListener {
        void onMimeGenerated(int result, File mimeFile);
    }
}
