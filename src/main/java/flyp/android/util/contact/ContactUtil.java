package flyp.android.util.contact;

import flyp.android.config.Build;
import flyp.android.pojo.contact.Contact;
import flyp.android.storage.ContactDAO;
import flyp.android.util.text.DateTimeUtil;
import flyp.android.util.text.MDNUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class ContactUtil
{

    /**
     * Generate the list of contacts that should be backing the Contact Details view.
     *
     * @param dao         Database handler
     * @param groupId     Group ID in the case we are looking at a contact group
     * @param contactId   Contact ID in the case that we clicked a conversation from an individual contact
     * @param phoneNumber Phone number that needs to be added to a generated/existing contact
     * @return Contacts list to back the Contact Details
     */
    public static List<Contact> generateContactsForDetails(ContactDAO dao, String groupId, String contactId, String phoneNumber)
    {
        // A group id takes precedence: contactId is only used when groupId is null.
        List<Contact> contacts = new ArrayList<>();

        if (groupId != null)
        {
            for (Contact contact : dao.getContactsForGid(groupId))
            {
                if (contact != null)
                {
                    contacts.add(contact);
                }
            }
            sortContacts(contacts);
        }
        else if (contactId != null)
        {
            Contact contact = dao.getContactforId(contactId);
            if (contact != null)
            {
                contacts.add(contact);
            }
        }

        // The list always gets at least one entry, so the get(0) below cannot fail.
        if (contacts.isEmpty())
        {
            contacts.add(new Contact());
        }

        // The number fills the first contact only if it has none. Otherwise it becomes an extra
        // new contact. For a group, the first contact is the oldest one after sorting.
        if (phoneNumber != null)
        {
            Contact contact = contacts.get(0);
            if (contact.getNumber() == null)
            {
                contact.setNumber(phoneNumber);
            }
            else
            {
                contact = new Contact();
                contact.setNumber(phoneNumber);
                contacts.add(contact);
            }
        }

        return contacts;
    }

    /**
     * Generate a list of contacts to be saved, corresponding to the rows from the UI.
     *
     * @param dao       Database handler
     * @param contacts  list of contacts from the UI to be used as the basis for what to save
     * @param personaId Persona ID to filter existing contacts on when looking for conflicts
     * @param region    Region used to format the numbers as E.164
     * @param mdnUtil   For formatting contacts from the UI to be E.164 allowing easy matching
     * @return Contacts to save
     */
    public static List<Contact> generateContactsToSave(ContactDAO dao, List<Contact> contacts, String personaId, String region, MDNUtil mdnUtil)
    {
        List<Contact> contactsToSave = new ArrayList<>();

        for (Contact contactFromUi : contacts)
        {
            Contact contactToSave = null;
            String contactFromUiId = contactFromUi.getId();
            // Normalising to E.164 before the lookup lets the stored number match however it was
            // typed in the UI.
            String e164 = mdnUtil.toE164(region, contactFromUi.getNumber());
            // is this an existing contact?
            if (contactFromUiId != null)
            {
                // Lookup order: the UI row's id, then the same number within this persona, then a
                // new contact. The fields below always overwrite what was stored, and the UI id is
                // never copied.
                contactToSave = dao.getContactforId(contactFromUiId);
            }

            if (contactToSave == null)
            {
                contactToSave = dao.getContactForNumber(personaId, e164);
            }

            if (contactToSave == null)
            {
                contactToSave = new Contact();
            }

            contactToSave.setName(contactFromUi.getName());
            contactToSave.setNumber(e164);
            contactToSave.setPersonaId(personaId);
            contactToSave.setBlocked(contactFromUi.isBlocked());
            contactToSave.setPhoneType(contactFromUi.getPhoneType());
            contactToSave.setVisible(contactFromUi.isVisible());
            contactsToSave.add(contactToSave);
        }

        return contactsToSave;
    }

    /**
     * The first visible contact is the anchor. Ungrouped contacts are joined to its group, or to
     * its id if it has none. With no visible contact both values stay null, so ungrouped contacts
     * are set to null and nothing changes.
     */
    public static void massageContacts(List<Contact> contacts)
    {
        String visibleID = null;
        String visibleGroupId = null;
        for (Contact contact : contacts)
        {
            if (contact.isVisible())
            {
                visibleID = contact.getId();
                visibleGroupId = contact.getGroupId();
                break;
            }
        }

        // contacts without a group join the first visible contact's group,
        // or take that contact's id as their group id if it has no group
        for (Contact contact : contacts)
        {
            String contactId = contact.getId();
            // The anchor itself is skipped. A contact with a null id never counts as the anchor,
            // so it is always considered here.
            if (contactId == null || !contactId.equals(visibleID))
            {
                if (contact.getGroupId() == null)
                {
                    if (visibleGroupId != null)
                    {
                        contact.setGroupId(visibleGroupId);
                    }
                    else
                    {
                        contact.setGroupId(visibleID);
                    }
                }
            }
        }
    }

    /**
     * Create a hidden Contact using the phone number and region passed.
     *
     * @return a hidden Contact
     */
    public static Contact createHiddenContact(String phoneNumber, String region, MDNUtil mdnUtil)
    {
        Contact contact = new Contact();

        // On this build, numbers valid in MX are named and stored in E.164. Any other number is
        // named using the given region but stored as a US number, not as one in that region.
        if (Build.isIzzi())
        {
            if (mdnUtil.isValidNumber("MX", phoneNumber))
            {
                contact.setName(mdnUtil.toE164("MX", phoneNumber));
                contact.setNumber(mdnUtil.toE164("MX", phoneNumber));
            }
            else
            {
                contact.setName(mdnUtil.formatInternational(phoneNumber, region));
                contact.setNumber(mdnUtil.toE164("US", phoneNumber));
            }
        }
        else
        {
            contact.setName(mdnUtil.formatInternational(phoneNumber, region));
            contact.setNumber(mdnUtil.toE164(region, phoneNumber));
        }

        // Hidden, so it stays out of the visible contact list but can still be stored for its
        // number.
        contact.setVisible(false);

        return contact;
    }

    /**
     * Sort the passed list of Contacts based on creation date.
     */
    private static List<Contact> sortContacts(List<Contact> contacts)
    {
        // Lists of zero or one entry are returned untouched.
        if (contacts.size() > 1)
        {
            final DateTimeUtil dateTimeUtil = DateTimeUtil.getInstance();

            Collections.sort(contacts, new Comparator<Contact>()
            {
                @Override
                public int compare(Contact lhs, Contact rhs)
                {
                    Date lhsCreateDate = dateTimeUtil.parse(lhs.getCreatedAt());
                    Date rhsCreateDate = dateTimeUtil.parse(rhs.getCreatedAt());
                    // A null parse result counts as time 0, so contacts without a usable createdAt
                    // sort first.
                    Long lhsTime = 0L;
                    if (lhsCreateDate != null)
                    {
                        lhsTime = lhsCreateDate.getTime();
                    }
                    Long rhsTime = 0L;
                    if (rhsCreateDate != null)
                    {
                        rhsTime = rhsCreateDate.getTime();
                    }
                    if (lhsTime > rhsTime)
                    {
                        return 1;
                    }
                    else if (lhsTime < rhsTime)
                    {
                        return -1;
                    }
                    return 0;
                }
            });
        }

        return contacts;
    }
}
