package flyp.android.tasks.comm;

import android.os.AsyncTask;

import flyp.android.logging.Log;
import flyp.android.storage.CommDAO;
import flyp.android.util.text.DateTimeUtil;

import java.util.Date;

/**
 * Looks up the newest stored updatedAt in the background, for a contact in the contact feed table
 * or for a persona (null: all personas) in the global table, and reports it as epoch
 * milliseconds. The feed routines pass it on as the start of the next server fetch, so 0, given
 * when nothing is stored or the time does not parse, fetches everything.
 */
public class GetMostRecentComm extends AsyncTask<Void, Integer, Integer> {

    private static final String TAG = "GetMostRecentComm";

    private CommDAO commDAO;
    private String id;
    private DateTimeUtil dateTimeUtil;
    private GetMostRecentCommListener listener;

    private long dateTime = 0;

    private Log log;

    public GetMostRecentComm(CommDAO commDAO, String id, DateTimeUtil dateTimeUtil, GetMostRecentCommListener listener) {
        this.commDAO = commDAO;
        this.id = id;
        this.dateTimeUtil = dateTimeUtil;
        this.listener = listener;

        log = Log.getInstance();
    }

    @Override
    protected Integer doInBackground(Void... params) {
        try {
            String mostRecent = commDAO.fetchMostRecentUpdatedAt(id);
            if (mostRecent != null) {
                Date date = dateTimeUtil.parse(mostRecent);
                if (date != null) {
                    dateTime = date.getTime();
                }
            }
            log.d(TAG, "most recent: " + mostRecent + " ms: " + dateTime);
        } catch (Throwable e) {
            log.e(e);
            dateTime = 0;
            return -1;
        }

        return 1;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        listener.onMostRecent(result, dateTime);
    }

    public interface GetMostRecentCommListener {
        void onMostRecent(int index, long dateTime);
    }
}
