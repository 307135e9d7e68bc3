/*
 * Hides one contact in the local database, or every stored contact sharing its group id, then
 * sends a single delete request for all their ids. The listener is called with no arguments when
 * the string reply arrives. run loads the contact by id. A null group id means only that contact
 * is hidden and sent. Otherwise every contact of the group is listed and each one is hidden.
 */
package flyp.android.volley.routines.contact;

import flyp.android.pojo.contact.Contact;
import flyp.android.storage.ContactDAO;
import flyp.android.util.text.MDNUtil;
import flyp.android.volley.backend.Call;
import flyp.android.volley.backend.VolleyBackend;
import flyp.android.volley.routines.StringRoutine;

import java.util.ArrayList;
import java.util.List;

/**
 * Hide a contact, or every contact of its group, locally and send a request to delete them
 */
public class DeleteEntireContactRoutine extends StringRoutine
{
    private static final String TAG = "DeleteContactRoutine";

    private VolleyBackend backend;
    private String contactId;
    private String groupId;
    private ContactDAO contactDAO;
    private String countryCode;

    private DeleteContactListener listener;
    private MDNUtil mdnUtil;

    public DeleteEntireContactRoutine(VolleyBackend backend, ContactDAO contactDAO, String contactId,
                                      String countryCode, MDNUtil mdnUtil, DeleteContactListener listener)
    {
        super(listener);
        this.backend = backend;
        this.contactDAO = contactDAO;
        this.contactId = contactId;
        this.countryCode = countryCode;
        this.mdnUtil = mdnUtil;
        this.listener = listener;
    }

    @Override
    public void run() {
        List<String> contactIds = new ArrayList<>();
        Contact contact = contactDAO.getContactforId(contactId);
        // Read before any update below, so the branch depends on the stored group id.
        groupId = contact.getGroupId();

        if (groupId == null) {
            contactIds.add(contactId);
            contact.setName(mdnUtil.formatInternational(contact.getNumber(), countryCode));
            contact.setVisible(false);
            contact.setGroupId(null);
            contact.setBlocked(false);
            contactDAO.update(contact);
        } else {
            // remove all contacts with a certain group id
            List<Contact> contactList = contactDAO.getContactsForGid(groupId);
            // Ids are gathered from the list read before the updates below clear each contact's
            // group id.
            for (Contact c : contactList) {
                contactIds.add(c.getId());
            }

            for (Contact c : contactList) {
                // Each group member is hidden the same way as a single contact: its name becomes
                // its number in international format, and it is made invisible, groupless and
                // unblocked.
                c.setName(mdnUtil.formatInternational(c.getNumber(), countryCode));
                c.setVisible(false);
                c.setGroupId(null);
                c.setBlocked(false);
                contactDAO.update(c);
            }
        }

        // The persona id comes from the loaded contact. In the single-contact branch the group id
        // sent is null, since that contact had none.
        backend.deleteContacts(this, contact.getPersonaId(), contact.getGroupId(), contactIds, null);
    }

    @Override
    public void onStringResponse(Call call, String response) {
        // The reply body is ignored, and success is reported without arguments.
        listener.onContactDeleted();
    }

    public interface DeleteContactListener extends RoutineListener {
        void onContactDeleted();
    }
}
