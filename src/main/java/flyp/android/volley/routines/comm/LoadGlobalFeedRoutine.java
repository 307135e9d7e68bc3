/*
 * Refreshes either the global feed or one persona's feed, then reloads the comm model. A null
 * persona selects the global feed; otherwise that persona's feed is used. run looks up the newest
 * stored communication time, and onMostRecent requests the feed from that time. The reply is
 * parsed and saved on a background task. If the save reports invisible contacts, they are fetched
 * by GetInvisibleContactsRoutine before end runs; end reloads the model and tells the listener.
 */
package flyp.android.volley.routines.comm;

import android.os.AsyncTask;

import flyp.android.logging.Log;
import flyp.android.pojo.Duo;
import flyp.android.pojo.comm.Communication;
import flyp.android.pojo.persona.Persona;
import flyp.android.storage.CommDAO;
import flyp.android.storage.ContactDAO;
import flyp.android.storage.PersonaDAO;
import flyp.android.tasks.comm.GetMostRecentComm;
import flyp.android.tasks.comm.SaveGlobalFeedTask;
import flyp.android.util.text.DateTimeUtil;
import flyp.android.volley.backend.Call;
import flyp.android.volley.backend.JsonParser;
import flyp.android.volley.backend.VolleyBackend;
import flyp.android.volley.routines.StringRoutine;
import flyp.android.volley.routines.contact.GetInvisibleContactsRoutine;

import java.util.List;

public class LoadGlobalFeedRoutine extends StringRoutine implements SaveGlobalFeedTask.SaveGlobalFeedListener, GetInvisibleContactsRoutine.GetInvisibleContactsListener, GetMostRecentComm.GetMostRecentCommListener {

    private static final String TAG = "LoadFeedRoutine";

    public interface LoadFeedListener extends RoutineListener {
        void onGlobalFeedLoaded();
    }

    private Log log;
    private VolleyBackend backend;
    private PersonaDAO personaDAO;
    private ContactDAO contactDAO;
    private LoadFeedListener listener;

    private CommDAO commDAO;
    private DateTimeUtil dateTimeUtil;

    private Persona persona;

    public LoadGlobalFeedRoutine(VolleyBackend backend, Persona persona, PersonaDAO personaDAO, CommDAO commDAO, ContactDAO contactDAO, LoadFeedListener listener) {
        super(listener);
        this.backend = backend;
        this.persona = persona;
        this.personaDAO = personaDAO;
        this.commDAO = commDAO;
        this.contactDAO = contactDAO;
        this.listener = listener;

        dateTimeUtil = DateTimeUtil.getInstance();
        log = Log.getInstance();
    }

    @Override
    public void run() {
        log.d(TAG,"running");

        // A null persona gives a null id for the lookup, matching the global-feed branch in
        // onMostRecent.
        String personaId = persona != null ? persona.getId() : null;
        new GetMostRecentComm(commDAO, personaId, dateTimeUtil, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onMostRecent(int index, long dateTime) {
        if (persona == null)
            backend.getGlobalFeed(this, dateTime, true, 40);
        else
            backend.getPersonaFeed(this, persona.getId(), dateTime, true, 40);
    }

    @Override
    public void onStringResponse(Call call, String string) {
        // Only the two feed calls are handled; any other call does nothing.
        switch(call) {
            case GET_GLOBAL_FEED:
            case GET_PERSONA_FEED:
                List<Communication> comms = JsonParser.getCommunications(string);
                new SaveGlobalFeedTask(contactDAO, personaDAO, commDAO, comms, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
        }
    }

    @Override
    public void onGlobalFeedSaved(int index, List<Duo<String, String>> invisibleContacts) {
        // Example: two invisible contacts start one GetInvisibleContactsRoutine, and end waits for
        // its completion callback; an empty list ends at once.
        if (invisibleContacts.size() > 0) {
            new GetInvisibleContactsRoutine(this, backend, invisibleContacts, personaDAO, contactDAO).run();
        } else {
            end();
        }
    }

    @Override
    public void onAllInvisibleContactsRetrieved() {
        end();
    }

    /**
     * Reached from either branch of onGlobalFeedSaved, so the model is reloaded once per completed
     * run; a null listener is simply skipped.
     */
    private void end() {
        commDAO.loadModel(persona == null ? null : persona.getId(), contactDAO);

        if (listener != null)
            listener.onGlobalFeedLoaded();
    }

    /**
     * Errors reported through this listener are dropped, and this method does not call end.
     */
    @Override
    public void connectionError(Call call, String message) {}

}
