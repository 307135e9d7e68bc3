/*
 * Deletes a conversation between a persona and a contact, first on the server and then locally.
 * run sends the delete request. A reply for DELETE_COMMUNICATION starts a background task that
 * removes the conversation through the contact and global comm DAOs. When that task reports back,
 * the deletion is recorded in the stat tracker and the count is passed to the listener. Request
 * errors reach the same listener through connectionError.
 */
package flyp.android.volley.routines.comm;

import android.os.AsyncTask;

import flyp.android.FlypApp;
import flyp.android.logging.Log;
import flyp.android.storage.CommDAO;
import flyp.android.tasks.comm.DeleteConversationTask;
import flyp.android.util.analytics.StatTracker;
import flyp.android.volley.backend.Call;
import flyp.android.volley.backend.VolleyBackend;
import flyp.android.volley.routines.StringRoutine;

public class DeleteConversationRoutine extends StringRoutine implements DeleteConversationTask.DeleteConversationTaskListener {

    private static final String TAG = "DeleteContactFeedListener";

    public interface DeleteConversationListener extends RoutineListener {
        void onConversationDeleted(int count);
    }

    private Log log;
    private VolleyBackend backend;
    private String personaId, contactId;
    private CommDAO commContactDAO, commGlobalDAO;
    /**
     * Kept as its own field because the base class's listener is private and typed only for
     * errors.
     */
    private DeleteConversationListener listener;
    private StatTracker statTracker;

    public DeleteConversationRoutine(VolleyBackend backend, String personaId, String contactId, CommDAO commContactDAO, CommDAO commGlobalDAO, DeleteConversationListener listener) {
        super(listener);
        this.backend = backend;
        this.personaId = personaId;
        this.contactId = contactId;
        this.commContactDAO = commContactDAO;
        this.commGlobalDAO = commGlobalDAO;
        this.listener = listener;
        this.statTracker = FlypApp.getStatTracker();
        log = Log.getInstance();
    }

    public void run() {
        backend.deleteCommunication(this, personaId, contactId);
    }

    @Override
    public void onStringResponse(Call call, String string) {
        log.d(TAG,"response: "+string);

        // Replies for any other call are ignored, so nothing is deleted locally.
        if (call == Call.DELETE_COMMUNICATION) {
            new DeleteConversationTask(commContactDAO, commGlobalDAO, contactId, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void onConversationDeleted(int count) {
        statTracker.onConversationDelete(TAG);
        listener.onConversationDeleted(count);
    }
}
