/*
 * Saves one contact on a background thread, creating it when no stored contact has its id and
 * updating it otherwise, then reports 1 or -1 to a listener on the UI thread.
 */
package flyp.android.tasks.contact;

import flyp.android.logging.Log;
import flyp.android.pojo.contact.Contact;
import flyp.android.pojo.persona.Persona;
import flyp.android.storage.ContactDAO;
import flyp.android.storage.PersonaDAO;
import flyp.android.tasks.SaveTask;

public class SaveContactTask extends SaveTask {

    private static final String TAG = "SaveContactTask";

    private PersonaDAO personaDAO;
    private ContactDAO contactDAO;
    private Contact contact;
    private SaveContactListener listener;
    
    private Log log;

    public SaveContactTask(PersonaDAO personaDAO, ContactDAO contactDAO, Contact contact, SaveContactListener listener) {
        this.personaDAO = personaDAO;
        this.contactDAO = contactDAO;
        this.contact = contact;
        this.listener = listener;

       log = Log.getInstance();
    }

    protected Integer doInBackground(Void... params) {
        try {
            // The persona is looked up because a new contact is created with the persona's id and
            // number; if the lookup yields null and the contact is new, the resulting exception
            // also ends in -1.
            Persona persona = personaDAO.getPersonaforId(contact.getPersonaId());
            if (contactDAO.getContactforId(contact.getId()) == null) {
                contactDAO.create(contact, persona.getId(), persona.getNumber());
            } else {
                contactDAO.update(contact);
            }

        } catch (Throwable e) {
            // Every Throwable is logged and turned into -1, so the listener gets a code instead of
            // the task failing with an exception.
            log.e(e);
            return -1;
        }

        return 1;
    }

    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        listener.onContactSaved(result);
    }

    public interface SaveContactListener {
        void onContactSaved(int result);
    }
}
