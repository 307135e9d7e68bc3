/*
 * Sends a text message and stores the result locally. run posts the message with the persona, the
 * contact, both numbers and the current content. An ADD_COMMUNICATION reply is parsed into a
 * Communication and saved by a background task. The saved communication is then passed to the
 * listener's onTextSent. Errors reach the same listener through connectionError.
 */
package flyp.android.volley.routines.comm;

import android.os.AsyncTask;

import flyp.android.logging.Log;
import flyp.android.pojo.comm.Communication;
import flyp.android.storage.CommDAO;
import flyp.android.storage.ContactDAO;
import flyp.android.storage.PersonaDAO;
import flyp.android.tasks.comm.SaveCommTask;
import flyp.android.volley.backend.Call;
import flyp.android.volley.backend.JsonParser;
import flyp.android.volley.backend.VolleyBackend;
import flyp.android.volley.routines.StringRoutine;

public class TextMessageRoutine extends StringRoutine implements SaveCommTask.SaveCommTaskListener {

    private static final String TAG = "TextMessageRoutine";

    public interface TextMessageRoutineListener extends RoutineListener {
        void onTextSent(int index, Communication comm);
    }

    private Log log;
    private VolleyBackend backend;
    private String personaId, contactId, content, contactNumber, personaNumber;
    private PersonaDAO personaDAO;
    private CommDAO commDAO;
    private ContactDAO contactDAO;
    private TextMessageRoutineListener listener;

    /**
     * Replaces the text to send; it only affects the request if called before run, since run reads
     * content at that moment.
     */
    public void setContent(String string) {
        content =string;
    }

    public TextMessageRoutine(VolleyBackend backend, String personaId, String contactId, String contactNumber, String personaNumber, String content, PersonaDAO personaDAO, CommDAO commDAO, ContactDAO contactDAO, TextMessageRoutineListener listener) {
        super(listener);
        this.backend = backend;
        this.personaId = personaId;
        this.contactId = contactId;
        this.contactNumber =contactNumber;
        this.personaNumber = personaNumber;
        this.content = content;
        this.personaDAO = personaDAO;
        this.commDAO = commDAO;
        this.contactDAO = contactDAO;
        this.listener = listener;

        log = Log.getInstance();
    }

    @Override
    public void run() {
        log.d(TAG,"running");
        backend.addCommunication(this, personaId, contactId, contactNumber, personaNumber, content);
    }

    @Override
    public void onStringResponse(Call call, String string) {
        log.d(TAG,"response: "+string);

        // Any other call is ignored, so the listener hears nothing for it.
        if (call == Call.ADD_COMMUNICATION) { //add comm
            Communication comm = JsonParser.getComm(string);
            // The null second argument and the false flag are passed to SaveCommTask as they are;
            // the save runs on the shared thread pool rather than on the thread delivering the
            // response.
            new SaveCommTask(comm, null, personaDAO, contactDAO, commDAO, false, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void onCommSaved(int index, Communication comm) {
        listener.onTextSent(index, comm);
    }
}
