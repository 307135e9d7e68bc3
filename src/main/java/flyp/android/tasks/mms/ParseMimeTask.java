/*
 * Turns a raw MIME response into a list of Mms parts on a background thread and passes the result
 * code and the list to a listener on the UI thread. MimeUtil first builds a MimeMessage from the
 * response string, then parses it with the file manager, photo utility, thread id and comm id.
 */
package flyp.android.tasks.mms;

import android.os.AsyncTask;

import flyp.android.logging.Log;
import flyp.android.pojo.mms.Mms;
import flyp.android.util.file.FileManager;
import flyp.android.util.mms.MimeUtil;
import flyp.android.util.mms.PhotoUtil;

import java.util.List;

import javax.mail.internet.MimeMessage;

public class ParseMimeTask extends AsyncTask<Void, Void, Integer> {

    private static final String TAG = "ParseMimeTask";

    public static final int SUCCESS = 1;
    public static final int FAILURE = -1;

    private String response;
    private FileManager fileManager;
    private MimeUtil mimeUtil;
    private PhotoUtil photoUtil;
    private String threadId;
    private String commId;
    private ParseMimeListener listener;
    /**
     * Assigned only when both MIME steps succeed; otherwise it stays null.
     */
    private List<Mms> mmsList;

    private Log log;

    public ParseMimeTask(String response,
                         FileManager fileManager,
                         MimeUtil mimeUtil,
                         PhotoUtil photoUtil,
                         String threadId,
                         String commId,
                         ParseMimeListener listener) {

        this.response = response;
        this.fileManager = fileManager;
        this.mimeUtil = mimeUtil;
        this.photoUtil = photoUtil;
        this.threadId = threadId;
        this.commId = commId;
        this.listener = listener;

        log = Log.getInstance();
    }

    protected Integer doInBackground(Void... params) {
        log.d(TAG, "running");
        try {
            MimeMessage message = mimeUtil.createMimeFromResult(response);
            mmsList = mimeUtil.parseMime(message, fileManager, photoUtil, threadId, commId);
            return SUCCESS;
        } catch (Throwable e) {
            // Any Throwable, whether from building or parsing the message, is logged and yields
            // FAILURE.
            log.e(e);
            return FAILURE;
        }
    }

    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        // The list is delivered together with the code whatever the outcome; with FAILURE it is
        // null.
        listener.onMimeParsed(result, mmsList);
    }

    public interface ParseMimeListener {
        void onMimeParsed(int result, List<Mms> mmsList);
    }
}
