/*
 * Sends the given contacts to the backend as one contact group, then stores the contacts parsed
 * from the JSON array reply in the local database on a background thread. run starts the request.
 * onJsonArrayResponse takes the first returned contact's group id and contact id and starts
 * SaveContactsTask. onContactsSaved then passes the save status and those two ids to the listener.
 * An empty input list makes no request, and an empty reply is reported as an error.
 */
package flyp.android.volley.routines.contact;

import android.os.AsyncTask;

import flyp.android.logging.Log;
import flyp.android.pojo.contact.Contact;
import flyp.android.storage.ContactDAO;
import flyp.android.tasks.contact.SaveContactsTask;
import flyp.android.volley.backend.Call;
import flyp.android.volley.backend.JsonArrayHandler;
import flyp.android.volley.backend.JsonParser;
import flyp.android.volley.backend.VolleyBackend;
import flyp.android.volley.routines.ArrayRoutine;

import java.util.List;

import org.json.JSONArray;

/**
 * Send a request to create a contact and populate the db with the response json
 */
public class CreateUpdateContactRoutine extends ArrayRoutine implements
        JsonArrayHandler.JsonArrayListener,
        SaveContactsTask.SaveContactsListener
{
    private static Log log = Log.getInstance();
    private static final String TAG = "CreateUpdateContactRoutine";

    private VolleyBackend backend;
    private List<Contact> contacts;
    private ContactDAO contactDAO;
    /**
     * Set from the first contact of the reply and passed on in onContactCreatedUpdated. It stays
     * null until a non-empty reply arrives.
     */
    private String contactId = null;
    private String groupId = null;

    private String personaId, personaNumber, countryCode;

    private CreateContactListener listener;

    public CreateUpdateContactRoutine(VolleyBackend backend, List<Contact> contacts, ContactDAO contactDAO,
                                      String personaId, String personaNumber, String countryCode, CreateContactListener listener)
    {
        super(listener);
        this.backend = backend;
        this.contacts = contacts;
        this.contactDAO = contactDAO;
        this.personaId = personaId;
        this.personaNumber = personaNumber;
        this.countryCode = countryCode;
        this.listener = listener;
    }

    @Override
    public void run() {
        log.d(TAG, "running routine");
        // An empty list makes no request, and the listener gets status 1 with null ids at once.
        if (contacts.size() > 0)
            backend.createContactGroup(this, personaId, countryCode, contacts);
        else
            listener.onContactCreatedUpdated(1, null, null);
    }

    @Override
    public void onJsonArrayResponse(Call call, JSONArray response) {
        // Replies for any other call are ignored, and no listener method is called for them.
        if (call.equals(Call.CREATE_CONTACT_GROUP))
        {
            log.d(TAG, "response received");
            // The list given to the constructor is emptied and refilled in place, so anyone
            // holding it now sees the server's contacts, not the ones sent.
            contacts.clear();
            contacts.addAll(JsonParser.getContacts(response));

            if (contacts.size() > 0)
            {
                // Only the first contact supplies the reported ids. The rest are saved, but their
                // ids are not passed on.
                Contact firstSaved = contacts.get(0);
                groupId = firstSaved.getGroupId();
                contactId = firstSaved.getId();
                // save the json array response
                new SaveContactsTask(personaId, personaNumber, contactDAO, contacts, this)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            else
            {
                listener.onCreateUpdateContactError();
            }
        }
    }

    @Override
    public void onContactsSaved(int status) {
        // Runs after SaveContactsTask finishes, and passes its status on unchanged.
        listener.onContactCreatedUpdated(status, groupId, contactId);
    }

    public interface CreateContactListener extends RoutineListener {
        void onContactCreatedUpdated(int which, String groupId, String contactId);
        void onCreateUpdateContactError();
    }
}
