/*
 * Hides each removed contact in the local database, then asks the backend to delete them. The
 * listener gets the remaining contacts list once the string reply arrives. run updates every entry
 * of contactsDeleted that has an id and collects those ids. It sends them with the group id looked
 * up for the first remaining contact. When no deleted contact has an id, no request is sent and
 * the listener is called straight away.
 */
package flyp.android.volley.routines.contact;

import flyp.android.logging.Log;
import flyp.android.pojo.contact.Contact;
import flyp.android.storage.ContactDAO;
import flyp.android.util.text.MDNUtil;
import flyp.android.volley.backend.Call;
import flyp.android.volley.backend.VolleyBackend;
import flyp.android.volley.routines.StringRoutine;

import java.util.ArrayList;
import java.util.List;

/**
 * Hide the deleted contacts locally and send a request to delete them
 */
public class DeleteContactsRoutine extends StringRoutine
{
    private static final String TAG = "DeleteContactsRoutine";

    private VolleyBackend backend;
    private List<Contact> contacts, contactsDeleted;
    private ContactDAO contactDAO;
    private String personaId, countryCode;

    private DeleteContactsListener listener;
    private Log log;
    private MDNUtil mdnUtil;

    public DeleteContactsRoutine(VolleyBackend backend, List<Contact> contacts, List<Contact> contactsDeleted,
                                 ContactDAO contactDAO, String personaId, String countryCode,
                                 MDNUtil mdnUtil, DeleteContactsListener listener) {
        super(listener);
        this.backend = backend;
        this.contacts = contacts;
        this.contactsDeleted = contactsDeleted;
        this.contactDAO = contactDAO;
        this.personaId = personaId;
        this.countryCode = countryCode;
        this.mdnUtil = mdnUtil;
        this.listener = listener;

        this.log = Log.getInstance();
    }

    @Override
    public void run() {
        List<String> contactIds = new ArrayList<>();


        for (Contact contact : contactsDeleted) {
            String contactId = contact.getId();
            // A contact without an id is skipped entirely: it is neither hidden locally nor
            // included in the request.
            if (contactId == null) {
                continue;
            }
            contactIds.add(contactId);

            // The stored record for the id is loaded and updated, not the object taken from
            // contactsDeleted.
            Contact toHide = contactDAO.getContactforId(contactId);
            // The display name is replaced by the contact's number in international format for
            // countryCode. The contact is then made invisible, groupless and unblocked.
            toHide.setName(mdnUtil.formatInternational(toHide.getNumber(), countryCode));
            toHide.setVisible(false);
            toHide.setGroupId(null);
            toHide.setBlocked(false);
            contactDAO.update(toHide);
        }


        if (contactIds.size() > 0) {

            // Both values stay null when no contacts remain, or when the first remaining contact
            // has no id, and they are sent as they are.
            String gid = null;
            String contactId = null;
            if (contacts.size() > 0) {
                Contact contact = contacts.get(0);
                contactId = contact.getId();
                // Only the in-memory first contact is marked visible. This change is not written
                // to the database here.
                contact.setVisible(true);
                if (contactId != null) {
                    gid = contactDAO.getContactforId(contactId).getGroupId();
                }
            }

            // After this the listener is called only from onStringResponse, once the backend
            // replies.
            backend.deleteContacts(this, personaId, gid, contactIds, contactId);
        } else {
            listener.onContactsDeleted(contacts);
        }
    }

    @Override
    public void onStringResponse(Call call, String response) {
        // The call and reply body are ignored, and the listener receives the same contacts list
        // given to the constructor.
        listener.onContactsDeleted(contacts);
    }

    public interface DeleteContactsListener extends RoutineListener {
        void onContactsDeleted(List<Contact> contacts);
    }
}
