/*
 * Replaces all stored personas, greetings and contacts with the given list in the background.
 * doInBackground clears the three tables, then writes each persona's greetings, the persona itself
 * and its contacts. onPostExecute passes 1 or -1 to the listener.
 */
package flyp.android.tasks.persona;

import flyp.android.logging.Log;
import flyp.android.pojo.contact.Contact;
import flyp.android.pojo.persona.Persona;
import flyp.android.storage.ContactDAO;
import flyp.android.storage.GreetingDAO;
import flyp.android.storage.PersonaDAO;
import flyp.android.tasks.SaveTask;

import java.util.List;

public class SavePersonasTask extends SaveTask {

    private static final String TAG = "SavePersonasTask";

    private Log log;

    private PersonaDAO personaDb;
    private GreetingDAO greetingDb;
    private ContactDAO contactDb;
    private List<Persona> personas;
    private SavePersonasListener listener;


    public SavePersonasTask(PersonaDAO personaDb, GreetingDAO greetingDb, ContactDAO contactDb, List<Persona> personas,
                            SavePersonasListener listener) {
        this.personaDb = personaDb;
        this.greetingDb = greetingDb;
        this.contactDb = contactDb;
        this.personas = personas;
        this.listener = listener;

        log = Log.getInstance();
        log.d(TAG, "created");

    }

    @Override
    protected Integer doInBackground(Void... params) {
        log.d(TAG, "doInbackground");

        // Clearing sits outside the try, so a Throwable here propagates out of doInBackground
        // instead of giving -1. Because the tables are emptied before any write, the save is a
        // full replacement, not a merge.
        personaDb.deleteAll();
        greetingDb.deleteAll();
        contactDb.deleteAll();

        try {

            for(Persona persona: personas) {
                greetingDb.create(persona.getGreetings());
                personaDb.create(persona);

                List<Contact> contacts = persona.getContacts();
                // Each persona's contacts are written inside one contactDb transaction;
                // endTransaction is always reached, even if creating a contact throws.
                contactDb.startTransaction();
                try {
                    for (Contact contact : contacts) {
                        // Each contact is stored with the owning persona's id and number.
                        contactDb.create(contact, persona.getId(), persona.getNumber());
                    }
                } finally {
                    contactDb.endTransaction();
                }
            }

            log.d(TAG, "success");
            return 1;

        }
        catch (Throwable t) {
            // After a failure, rows written before the error remain, so the tables hold only part
            // of the list.
            log.d(TAG, "failure");
        }
        return -1;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        listener.onPersonasSaved(result);
    }

    public interface SavePersonasListener {
        void onPersonasSaved(int result);
    }
}
