package flyp.android.tasks.comm;

import android.os.AsyncTask;

import flyp.android.logging.Log;
import flyp.android.storage.CommDAO;

/**
 * Removes a conversation from local storage in the background: every comm of the contact in the
 * contact feed table and its row in the global table. The listener gets the number of comms
 * removed, or -1 on failure.
 */
public class DeleteConversationTask extends AsyncTask<Void, Integer, Integer> {

    private static final String TAG = "DeleteConversationTask";

    private CommDAO commContactDAO;
    private CommDAO commGlobalDAO;
    private String contactId;
    private DeleteConversationTaskListener listener;

    private Log log;

    public DeleteConversationTask(CommDAO commContactDAO, CommDAO commGlobalDAO, String contactId,
                                  DeleteConversationTaskListener listener) {
        this.commContactDAO = commContactDAO;
        this.commGlobalDAO = commGlobalDAO;
        this.contactId = contactId;
        this.listener = listener;

        log = Log.getInstance();
    }

    @Override
    protected Integer doInBackground(Void... params) {
        try {
            int count = commContactDAO.deleteAllForContactId(contactId);
            commGlobalDAO.deleteAllForContactId(contactId);
            log.d(TAG, "deleted comms: " + count + " for contact: " + contactId);
            return count;
        } catch (Throwable e) {
            log.e(TAG, "caught: " + e, e);
            return -1;
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        listener.onConversationDeleted(result);
    }

    public interface DeleteConversationTaskListener {
        void onConversationDeleted(int count);
    }
}
