/*
 * Upserts a batch of contacts for one persona on a background thread inside a single DAO
 * transaction, then reports 1 on success or -1 on any failure to a listener on the UI thread. The
 * persona id and number used for new contacts come from the caller rather than from a lookup.
 */
package flyp.android.tasks.contact;

import flyp.android.logging.Log;
import flyp.android.pojo.contact.Contact;
import flyp.android.storage.ContactDAO;
import flyp.android.tasks.SaveTask;

import java.util.List;

public class SaveContactsTask extends SaveTask {

    private static final String TAG = "SaveContactsTask";

    private String personaId;
    private String personaNumber;
    private ContactDAO contactDb;
    private List<Contact> contacts;
    private SaveContactsListener listener;

    public SaveContactsTask(String personaId, String personaNumber, ContactDAO contactDb, List<Contact> contacts, SaveContactsListener listener) {
        this.personaId = personaId;
        this.personaNumber = personaNumber;
        this.contactDb = contactDb;
        this.contacts = contacts;
        this.listener = listener;
    }

    protected Integer doInBackground(Void... params) {
        try {
            // The inner finally makes endTransaction run whether the loop finishes or throws,
            // while the outer catch still receives the error.
            contactDb.startTransaction();
            try {

            // Each contact is looked up by id to choose create or update; an empty list just opens
            // and ends the transaction and still returns 1.
            for (Contact contact : contacts) {
                // check if exists in DB already
                if (contactDb.getContactforId(contact.getId()) == null) {
                    contactDb.create(contact, personaId, personaNumber);
                } else {
                    contactDb.update(contact);
                }
            }

            } finally {
                contactDb.endTransaction();
            }
        } catch (Throwable e) {
            // Any error is logged and returns -1 to the listener. Success is 1.
            Log.getInstance().e(TAG, "caught: " + e, e);
            return -1;
        }

        return 1;
    }

    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        listener.onContactsSaved(result);
    }

    public interface SaveContactsListener {
        void onContactsSaved(int result);
    }
}
