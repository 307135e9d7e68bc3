package flyp.android.tasks.comm;

import flyp.android.logging.Log;
import flyp.android.pojo.comm.Communication;
import flyp.android.pojo.contact.Contact;
import flyp.android.pojo.persona.Persona;
import flyp.android.storage.CommDAO;
import flyp.android.storage.ContactDAO;
import flyp.android.storage.PersonaDAO;
import flyp.android.tasks.SaveTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import may.will.emojitextview.EmojiHandler;

/**
 * Stores the comms of one conversation fetched from the server, in one transaction: a new id is
 * created with its persona's color and its contact's phone type, a known id is updated. The
 * listener then gets the same comms, with text decoded for display.
 */
public class SaveContactFeedTask extends SaveTask {

    private static final String TAG = "SaveContactFeedTask";

    private ContactDAO contactDAO;
    private PersonaDAO personaDAO;
    private CommDAO commDAO;
    private List<Communication> comms;
    /**
     * Passed to CommDAO.update as includeType. False keeps the client side MMS types stored for
     * comms already loaded, which the server only knows as plain MMS.
     */
    private boolean saveType;
    private SaveContactFeedListener listener;

    private Log log;

    public SaveContactFeedTask(ContactDAO contactDAO, PersonaDAO personaDAO, CommDAO commDAO, List<Communication> comms,
                               boolean saveType, SaveContactFeedListener listener) {
        this.contactDAO = contactDAO;
        this.personaDAO = personaDAO;
        this.commDAO = commDAO;
        this.comms = comms;
        this.saveType = saveType;
        this.listener = listener;

        log = Log.getInstance();
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // Lookups are cached per id, since a conversation has one persona and one contact.
        Map<String, Persona> personas = new HashMap<>();
        Map<String, Contact> contacts = new HashMap<>();

        try {
            commDAO.beginTransaction();
            try {
                for (Communication comm : comms) {
                    if (commDAO.hasRecord(comm)) {
                        commDAO.update(comm, saveType);
                    } else {
                        String personaId = comm.getPersonaId();
                        if (!personas.containsKey(personaId)) {
                            personas.put(personaId, personaDAO.getPersonaforId(personaId));
                        }
                        String contactId = comm.getContactId();
                        if (!contacts.containsKey(contactId)) {
                            contacts.put(contactId, contactDAO.getContactforId(contactId));
                        }
                        commDAO.create(comm, personas.get(personaId), contacts.get(contactId));
                    }
                }
            } finally {
                commDAO.endTransaction();
            }

            // Stored emoji-encoded, shown decoded.
            for (Communication comm : comms) {
                String type = comm.getType();
                if ("inbound text".equals(type) || "outbound text".equals(type)) {
                    comm.setContent(EmojiHandler.decodeJava(comm.getContent()));
                }
            }
        } catch (Throwable e) {
            log.e(TAG, "caught: " + e, e);
            return -1;
        }

        log.d(TAG, "saved comms: " + comms.size());
        return 1;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        listener.onContactFeedSaved(result, comms);
    }

    public interface SaveContactFeedListener {
        void onContactFeedSaved(int index, List<Communication> comms);
    }
}
