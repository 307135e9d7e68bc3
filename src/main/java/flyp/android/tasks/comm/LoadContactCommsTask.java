package flyp.android.tasks.comm;

import android.os.AsyncTask;

import flyp.android.enums.CommState;
import flyp.android.logging.Log;
import flyp.android.pojo.comm.Communication;
import flyp.android.pojo.mms.Mms;
import flyp.android.storage.CommDAO;
import flyp.android.storage.MmsCacheDAO;
import flyp.android.util.comm.CommunicationUtil;
import flyp.android.util.mms.MmsUtil;
import flyp.android.util.text.DateTimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the stored comms of one conversation in the background, ready for the feed adapter: each
 * MMS gets the parts cached for it (the thread id of a part is the contact id) and its client side
 * type, then the comms are sorted oldest first with a date row before each new day.
 */
public class LoadContactCommsTask extends AsyncTask<Void, Integer, Integer> {

    private static final String TAG = "LoadContactCommsTask";

    private CommDAO commDAO;
    private String contactId;
    private DateTimeUtil dateTimeUtil;
    private MmsCacheDAO cacheDAO;
    private MmsUtil mmsUtil;
    private LoadCommsListener listener;

    private List<Communication> comms;

    private Log log;

    public LoadContactCommsTask(CommDAO commDAO, String contactId, DateTimeUtil dateTimeUtil, MmsCacheDAO cacheDAO,
                                MmsUtil mmsUtil, LoadCommsListener listener) {
        this.commDAO = commDAO;
        this.contactId = contactId;
        this.dateTimeUtil = dateTimeUtil;
        this.cacheDAO = cacheDAO;
        this.mmsUtil = mmsUtil;
        this.listener = listener;

        comms = new ArrayList<>();
        log = Log.getInstance();
    }

    @Override
    protected Integer doInBackground(Void... params) {
        try {
            List<Communication> stored = commDAO.fetchCommsForContactId(contactId);
            for (Communication comm : stored) {
                if (mmsUtil.isMms(comm.getCommType())) {
                    List<Mms> mmsList = cacheDAO.getMmsList(comm.getContactId(), comm.getId());
                    comm.setMmsList(mmsList);
                    // Nothing cached (never fetched, or the cache was cleared) gives the plain MMS
                    // type, and a comm shown as loaded or sent goes back to empty to be fetched again.
                    if (mmsList.isEmpty() && (comm.getCommState() == CommState.LOADED || comm.getCommState() == CommState.SENT)) {
                        comm.setCommState(CommState.EMPTY);
                    }
                    mmsUtil.addClientSideMmsTypes(comm);
                }
            }

            CommunicationUtil.sortCommunications(stored, dateTimeUtil);
            comms = CommunicationUtil.formatCommunications(dateTimeUtil, stored);
        } catch (Throwable e) {
            log.e(TAG, "caught: " + e, e);
            return -1;
        }

        log.d(TAG, "loaded comms: " + comms.size());
        return 1;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        listener.onCommsLoaded(comms);
    }

    public interface LoadCommsListener {
        void onCommsLoaded(List<Communication> comms);
    }
}
