/*
 * Fetches contacts one at a time from the backend, one per persona id and contact id pair, and
 * saves each reply locally before asking for the next. run requests the pair at counter.
 * onStringResponse parses the reply and starts SaveContactTask on the thread pool. onContactSaved
 * calls run again, so requests never overlap and the list is walked in order. When counter reaches
 * the end, including for an empty list, the listener is told all contacts were retrieved.
 */
package flyp.android.volley.routines.contact;

import android.os.AsyncTask;

import flyp.android.pojo.Duo;
import flyp.android.pojo.contact.Contact;
import flyp.android.storage.ContactDAO;
import flyp.android.storage.PersonaDAO;
import flyp.android.tasks.contact.SaveContactTask;
import flyp.android.volley.backend.Call;
import flyp.android.volley.backend.JsonParser;
import flyp.android.volley.backend.VolleyBackend;
import flyp.android.volley.routines.StringRoutine;

import java.util.List;

public class GetInvisibleContactsRoutine extends StringRoutine implements SaveContactTask.SaveContactListener
{
    private static final String TAG = "GetInvisibleContactsRoutine";

    private GetInvisibleContactsListener listener;
    private VolleyBackend backend;
    /**
     * val1 is sent as the persona id and val2 as the contact id.
     */
    List<Duo<String, String>> personaAndContactIdsToRetrieve;
    /**
     * Index of the next pair to request. It only grows, so each pair is requested once per
     * instance.
     */
    private int counter = 0;

    private PersonaDAO personaDAO;
    private ContactDAO contactDAO;

    public GetInvisibleContactsRoutine(GetInvisibleContactsListener listener, VolleyBackend backend,
                                       List<Duo<String, String>> personaAndContactIdsToRetrieve,
                                       PersonaDAO personaDAO, ContactDAO contactDAO)
    {
        super(listener);
        this.listener = listener;
        this.backend = backend;
        this.personaAndContactIdsToRetrieve = personaAndContactIdsToRetrieve;
        this.personaDAO = personaDAO;
        this.contactDAO = contactDAO;
    }

    @Override
    public void run() {
        if (counter < personaAndContactIdsToRetrieve.size())
        {
            // counter is advanced before the request, so the next run picks the following pair.
            Duo<String, String> personaAndContactId = personaAndContactIdsToRetrieve.get(counter++);
            backend.getContact(this, personaAndContactId.val1, personaAndContactId.val2);
        }
        else
        {
            listener.onAllInvisibleContactsRetrieved();
        }
    }

    @Override
    public void onStringResponse(Call call, String response) {
        // A reply to any other call starts no save, so the chain of requests stops there.
        if(call == Call.GET_CONTACT)
        {
            Contact contact = JsonParser.getContact(response);
            new SaveContactTask(personaDAO, contactDAO, contact, this)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void onContactSaved(int which) {
        // The save status is ignored, and the next pair is requested whatever its value.
        run();
    }


    public interface GetInvisibleContactsListener extends RoutineListener {
        void onAllInvisibleContactsRetrieved();
    }
}
