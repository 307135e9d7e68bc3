package flyp.android.tasks.comm;

import flyp.android.logging.Log;
import flyp.android.pojo.Duo;
import flyp.android.pojo.comm.Communication;
import flyp.android.pojo.contact.Contact;
import flyp.android.pojo.persona.Persona;
import flyp.android.storage.CommDAO;
import flyp.android.storage.ContactDAO;
import flyp.android.storage.PersonaDAO;
import flyp.android.tasks.SaveTask;
import flyp.android.util.comm.CommunicationUtil;
import flyp.android.util.text.DateTimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stores the conversation list fetched from the server in the global table, one row per persona
 * and contact: a conversation already stored is updated with its latest comm, a new one is created
 * with its persona's color and its contact's phone type. Comms whose contact is not stored locally
 * (hidden contacts the server made for unknown numbers) are reported to the listener as persona id
 * and contact id pairs, once each, so the caller can fetch those contacts.
 */
public class SaveGlobalFeedTask extends SaveTask {

    private static final String TAG = "SaveGlobalFeedTask";

    private ContactDAO contactDAO;
    private PersonaDAO personaDAO;
    private CommDAO commDAO;
    private List<Communication> comms;
    private SaveGlobalFeedListener listener;

    private List<Duo<String, String>> invisibleContacts;

    private DateTimeUtil dateTimeUtil;
    private Log log;

    public SaveGlobalFeedTask(ContactDAO contactDAO, PersonaDAO personaDAO, CommDAO commDAO, List<Communication> comms,
                              SaveGlobalFeedListener listener) {
        this.contactDAO = contactDAO;
        this.personaDAO = personaDAO;
        this.commDAO = commDAO;
        this.comms = comms;
        this.listener = listener;

        invisibleContacts = new ArrayList<>();
        dateTimeUtil = DateTimeUtil.getInstance();
        log = Log.getInstance();
    }

    @Override
    protected Integer doInBackground(Void... params) {
        Map<String, Persona> personas = new HashMap<>();
        Set<String> missingContactIds = new HashSet<>();

        try {
            // Oldest first, so when a conversation comes with several comms its row ends with the
            // newest one.
            List<Communication> ordered = CommunicationUtil.sortCommunications(new ArrayList<>(comms), dateTimeUtil);

            commDAO.beginTransaction();
            try {
                for (Communication comm : ordered) {
                    Contact contact = contactDAO.getContactforId(comm.getContactId());
                    if (contact == null && missingContactIds.add(comm.getContactId())) {
                        invisibleContacts.add(new Duo<>(comm.getPersonaId(), comm.getContactId()));
                    }

                    if (commDAO.hasRecord(comm)) {
                        // The conversation row takes the latest comm, its type included.
                        commDAO.update(comm, true);
                    } else {
                        String personaId = comm.getPersonaId();
                        if (!personas.containsKey(personaId)) {
                            personas.put(personaId, personaDAO.getPersonaforId(personaId));
                        }
                        commDAO.create(comm, personas.get(personaId), contact);
                    }
                }
            } finally {
                commDAO.endTransaction();
            }
        } catch (Throwable e) {
            log.e(TAG, "caught: " + e, e);
            return -1;
        }

        log.d(TAG, "saved conversations: " + comms.size() + " unknown contacts: " + invisibleContacts.size());
        return 1;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        listener.onGlobalFeedSaved(result, invisibleContacts);
    }

    public interface SaveGlobalFeedListener {
        void onGlobalFeedSaved(int index, List<Duo<String, String>> invisibleContacts);
    }
}
