/*
 * Brings the local feed for one contact up to date. run first finds the timestamp of the newest
 * stored communication for the contact on a background task. onMostRecent then asks the backend
 * for the contact feed from that time. The reply is parsed into communications and saved on
 * another background task, and the saved list is handed to the listener with the task's index.
 * Each step starts the next from its callback, so the calls always happen in this order.
 */
package flyp.android.volley.routines.comm;

import android.os.AsyncTask;

import flyp.android.logging.Log;
import flyp.android.pojo.comm.Communication;
import flyp.android.storage.CommDAO;
import flyp.android.storage.ContactDAO;
import flyp.android.storage.PersonaDAO;
import flyp.android.tasks.comm.GetMostRecentComm;
import flyp.android.tasks.comm.SaveContactFeedTask;
import flyp.android.util.text.DateTimeUtil;
import flyp.android.volley.backend.Call;
import flyp.android.volley.backend.JsonParser;
import flyp.android.volley.backend.VolleyBackend;
import flyp.android.volley.routines.StringRoutine;

import java.util.List;

public class LoadContactFeedRoutine extends StringRoutine implements SaveContactFeedTask.SaveContactFeedListener, GetMostRecentComm.GetMostRecentCommListener {

    private static final String TAG = "LoadContactFeedRoutine";

    public interface LoadContactFeedRoutineListener extends RoutineListener {
        void onContactFeedLoaded(int index, List<Communication> comms);
    }

    private Log log;

    private VolleyBackend backend;
    private PersonaDAO personaDAO;
    private ContactDAO contactDAO;
    private CommDAO commDAO;

    private String personaId, contactId;
    private LoadContactFeedRoutineListener listener;
    private DateTimeUtil dateTimeUtil;

    public LoadContactFeedRoutine(PersonaDAO personaDAO, ContactDAO contactDAO, CommDAO commDAO, VolleyBackend backend, String personaId, String contactId, LoadContactFeedRoutineListener listener) {
        super(listener);
        this.personaDAO = personaDAO;
        this.contactDAO = contactDAO;
        this.commDAO = commDAO;
        this.backend = backend;
        this.personaId = personaId;
        this.contactId = contactId;
        this.listener = listener;

        dateTimeUtil = DateTimeUtil.getInstance();
        log = Log.getInstance();
    }

    public void run() {
        log.d(TAG,"running");
        new GetMostRecentComm(commDAO, contactId, dateTimeUtil, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onStringResponse(Call call, String string) {
        // Only a GET_CONTACT_FEED reply continues the chain; any other call ends the routine
        // without notifying the listener.
        if (call == Call.GET_CONTACT_FEED) {
            List<Communication> comms = JsonParser.getCommunications(string);
            log.d(TAG,"comms retrieved: "+comms.size());
            new SaveContactFeedTask(contactDAO, personaDAO, commDAO, comms, false, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void onMostRecent(int index, long dateTime) {
        // The dateTime from the local lookup is passed straight through, together with the fixed
        // values true and 1000.
        backend.getContactFeed(this, personaId,contactId,dateTime, true, 1000);
    }

    @Override
    public void onContactFeedSaved(int index, List<Communication> comms) {
        // The index comes from SaveContactFeedTask, not from this routine.
        listener.onContactFeedLoaded(index, comms);
    }
}
