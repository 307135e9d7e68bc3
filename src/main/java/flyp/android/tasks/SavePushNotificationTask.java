package flyp.android.tasks;

import flyp.android.logging.Log;
import flyp.android.pojo.PushNotification;
import flyp.android.pojo.comm.Communication;
import flyp.android.pojo.contact.Contact;
import flyp.android.pojo.persona.Persona;
import flyp.android.storage.CommDAO;
import flyp.android.storage.ContactDAO;
import flyp.android.storage.PersonaDAO;
import flyp.android.util.text.DateTimeUtil;


/**
 * Stores what a push brings before it is shown: its contact, so the call screen and notifications
 * can look it up by id, and its record, if any, as the latest comm of the conversation in the
 * global table. The record is only updated in the contact feed table when that table already has
 * it; a new message reaches the feed through its next fetch, which asks the server for comms newer
 * than the newest one stored there. The listener gets the notification back with 1, or -1 when
 * saving failed.
 */
public class SavePushNotificationTask extends SaveTask {

    private static final String TAG = "SavePushNotificationTask";

    private PushNotification notification;
    private PersonaDAO personaDAO;
    private ContactDAO contactDAO;
    private CommDAO commGlobalDAO;
    private CommDAO commContactDAO;
    private SavePushListener listener;

    private Log log;

    /**
     * dateTimeUtil is the messaging service's; CommDAO.create reads the record's time with the
     * same shared instance.
     */
    public SavePushNotificationTask(PushNotification notification, PersonaDAO personaDAO, ContactDAO contactDAO,
                                    CommDAO commGlobalDAO, CommDAO commContactDAO, DateTimeUtil dateTimeUtil,
                                    SavePushListener listener) {
        this.notification = notification;
        this.personaDAO = personaDAO;
        this.contactDAO = contactDAO;
        this.commGlobalDAO = commGlobalDAO;
        this.commContactDAO = commContactDAO;
        this.listener = listener;

        log = Log.getInstance();
    }

    @Override
    protected Integer doInBackground(Void... params) {
        try {
            Contact contact = notification.getContact();
            Persona persona = personaDAO.getPersonaforId(contact.getPersonaId());

            // A new contact is stored under its stored persona's id and number.
            if (contactDAO.getContactforId(contact.getId()) == null) {
                contactDAO.create(contact, persona.getId(), persona.getNumber());
            } else {
                contactDAO.update(contact);
            }

            Communication record = notification.getRecord();
            if (record != null) {
                if (commGlobalDAO.hasRecord(record)) {
                    commGlobalDAO.update(record, true);
                } else {
                    commGlobalDAO.create(record, persona, contact);
                }

                // The stored type is kept, as it may be a client side MMS type.
                if (commContactDAO.hasRecord(record)) {
                    commContactDAO.update(record, false);
                }
            }
        } catch (Throwable e) {
            log.e(TAG, "caught: " + e, e);
            return -1;
        }

        return 1;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        listener.onPushSaved(result, notification);
    }

    public interface SavePushListener {
        void onPushSaved(int result, PushNotification savedNotification);
    }
}
