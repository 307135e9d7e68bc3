/*
 * Checks the rows of the contact details screen before a save, showing an alert and stopping at
 * the first problem it finds. Name and row count are checked once; then each number is checked in
 * turn for length, validity in the given region, repeats within this save, and clashes with a
 * contact already stored for the persona. The last check can write an existing contact's id into
 * the row, which changes what is later saved. One validator holds the persona id and the duplicate
 * set across calls, so its calls should not overlap.
 */
package flyp.android.util.contact;

import flyp.android.R;
import flyp.android.activities.FlypActivity;
import flyp.android.logging.Log;
import flyp.android.pojo.contact.Contact;
import flyp.android.storage.ContactDAO;
import flyp.android.util.dialog.AlertDialogUtil;
import flyp.android.util.text.MDNUtil;
import flyp.android.views.activities.ContactDetailsView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ContactValidator
{
    private static final String TAG = "ContactValidator";
    private static Log log = Log.getInstance();
    private FlypActivity activity;
    private ContactDetailsView view;
    private ContactDAO contactDAO;

    private AlertDialogUtil alertDialogUtil;
    private MDNUtil mdnUtil;

    /**
     * This set is cleared at the start of each validateContacts call, so only numbers repeated
     * within one save count as duplicates.
     */
    private Set<String> dupeFilter;
    private String personaId;
    
    public ContactValidator(FlypActivity activity, ContactDetailsView view, ContactDAO contactDAO, String personaId)
    {
        this.activity = activity;
        this.view = view;
        this.contactDAO = contactDAO;
        this.personaId = personaId;
        this.alertDialogUtil = AlertDialogUtil.getInstance();
        this.mdnUtil = MDNUtil.getInstance();
        this.dupeFilter = new HashSet<>();
    }


    /**
     * Returns true only if every check passes for every contact; on the first failure one alert is
     * shown and false is returned, so later rows are not checked and at most one alert appears. An
     * empty list skips the loop, leaving only the row count and name checks.
     */
    public boolean validateContacts(List<Contact> contacts, String region)
    {
        dupeFilter.clear();
        // These two checks read the view, not the passed list, so they run once before any row is
        // looked at.
        if (!checkItemCount()
                || !checkContactName()
                )
        {
            return false;
        }

        for (Contact contact : contacts)
        {
            String number = contact.getNumber();

            // These two return true on success; the two checks after the E.164 conversion return
            // true on failure, hence the different negation.
            if (!checkNumberLengthLessTen(number)
                    || !checkIfValidNumber(number, region))
            {
                return false;
            }

            // Both the duplicate set and the stored-contact lookup use the E.164 form, the same
            // form generateContactsToSave stores, so rows written differently for the same number
            // are compared as one.
            String e164 = mdnUtil.toE164(region, number);
            if (checkIfNumberDuplicated(e164)
                    || checkIfNumberExists(contact, e164))
            {
                return false;
            }
        }
        return true;

    }


    private boolean checkItemCount()
    {
        // Counts rows in the view's adapter, which can differ from the list passed to
        // validateContacts.
        if (view.getAdapter().getItemCount() == 0)
        {
            log.d(TAG, "must include atleast 1 valid US number");
            alertDialogUtil.showAlert(activity, activity.getString(R.string.error_save_title), activity.getString(R.string.error_include_valid_us_number_to_save), false);
            return false;
        }
        return true;
    }

    private boolean checkContactName()
    {
        String name = String.valueOf(view.getNameText());
        // Trimming means a name of only spaces is rejected as empty.
        if (name == null || name.trim().length() < 1)
        {
            log.d(TAG, "name cannot be empty");
            alertDialogUtil.showAlert(activity, activity.getString(R.string.error_contact_name_empty_title), activity.getString(R.string.error_contact_name_empty_text), false);
            return false;
        }
        return true;
    }

    private boolean checkNumberLengthLessTen(String number)
    {
        int length = number.length();
        // Only lengths 1 to 9 fail here; an empty number passes this check and is left to
        // checkIfValidNumber. For example, "555123" (6 characters) fails, while "5551234567" (10)
        // passes.
        if (length > 0 && length < 10)
        {
            log.d(TAG, number + " is less than 10 digits");
            alertDialogUtil.showAlert(activity, activity.getString(R.string.error_number_title), activity.getString(R.string.error_user_text), false);
            return false;
        }
        return true;
    }

    private boolean checkIfValidNumber(String number, String region)
    {

        if (!mdnUtil.isValidNumber(region, number))
        {
            log.d(TAG, number + " isn't a valid US number");
            alertDialogUtil.showAlert(activity, activity.getString(R.string.error_number_title), activity.getString(R.string.error_number_not_us_text), false);
            return false;
        }

        return true;
    }

    private boolean checkIfNumberDuplicated(String e164)
    {
        // Set.add returns false when the E.164 value is already present, so the second row with
        // the same number in one save is the one rejected.
        if (!dupeFilter.add(e164))
        {
            log.d(TAG, e164 + " is a duplicate");
            alertDialogUtil.showAlert(activity, activity.getString(R.string.duplicate_number_title), activity.getString(R.string.duplicated_number_message), false);
            return true;
        }

        return false;
    }

    /**
     * Returns true to block the save only when the number already belongs to a different stored
     * contact that is visible or in a group; a match on the row's own id, or a hidden ungrouped
     * contact, lets the save go on.
     */
    private boolean checkIfNumberExists(Contact contact, String number)
    {
        Contact existingContact = contactDAO.getContactForNumber(personaId, number);
        if (existingContact != null)
        {
            String existingContactName = existingContact.getName();
            String contactId = existingContact.getId();
            String sessionContactId = contact.getId();
            log.d(TAG, "existing contact found, id: " + contactId + " name: " + existingContactName
                    + " visible: " + existingContact.isVisible()
                    + " groupId: " + existingContact.getGroupId()
                    + " type: " + existingContact.getPhoneType());
            // check if this is the same row as in the UI
            if (sessionContactId != null && sessionContactId.equals(contactId))
            {
                return false;
            }

            // if this contact is visible or grouped reject it
            if (existingContact.isVisible() || existingContact.getGroupId() != null)
            {
                // The message is built from the number as typed in the row and the stored
                // contact's name, placed between two string resources.
                alertDialogUtil.showAlert(activity, activity.getString(R.string.duplicate_number_title),
                        contact.getNumber() + activity.getString(R.string.number_is_already_assigned)
                                + existingContactName + activity.getString(R.string.please_delete_number_from_that_contact), false);
                return true;
            }
            else
            {
                // we are updating the existing contact
                contact.setId(contactId);
                // Taking over the hidden contact's id means generateContactsToSave later loads
                // that stored row by id and overwrites it, instead of making a second contact with
                // the same number.
                return false;
            }
        }
        return false;
    }

}
