/*
 * Shows and edits the entries of one contact group for a persona, switching between READ and WRITE
 * modes. onCreate reads the persona, contact and group ids, the operation and an optional number
 * to add from the extras, builds the list through ContactUtil and hands it to ContactDetailsView.
 * Saving validates the collected entries. If any were removed, DeleteContactsRoutine runs first
 * and its onContactsDeleted callback continues into createSaveContacts. CreateUpdateContactRoutine
 * then calls back so the view returns to read mode. Deleting the whole contact goes through a
 * confirmation dialog to DeleteEntireContactRoutine. Leaving by back, by home or after a deletion
 * goes through endActivity to MainActivity.
 */
package flyp.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import flyp.android.R;
import flyp.android.adapters.ContactDetailsAdapter;
import flyp.android.config.Build;
import flyp.android.dialogs.GenericDialogFragment;
import flyp.android.enums.Operation;
import flyp.android.logging.Log;
import flyp.android.pojo.contact.Contact;
import flyp.android.pojo.persona.Persona;
import flyp.android.util.contact.ContactUtil;
import flyp.android.util.contact.ContactValidator;
import flyp.android.util.feature.DialerUtil;
import flyp.android.util.text.MDNUtil;
import flyp.android.views.activities.ContactDetailsView;
import flyp.android.volley.backend.Call;
import flyp.android.volley.backend.VolleyBackend;
import flyp.android.volley.routines.contact.CreateUpdateContactRoutine;
import flyp.android.volley.routines.contact.DeleteContactsRoutine;
import flyp.android.volley.routines.contact.DeleteEntireContactRoutine;

import java.util.List;

public class ContactDetailsActivity extends FlypActivity
        implements ContactDetailsAdapter.ContactDetailsAdapterListener, ContactDetailsView.ContactDetailsViewListener,
        GenericDialogFragment.GenericDialogListener, DeleteEntireContactRoutine.DeleteContactListener,
        CreateUpdateContactRoutine.CreateContactListener, DeleteContactsRoutine.DeleteContactsListener {

    private static final String TAG = ContactDetailsActivity.class.getSimpleName();
    /**
     * contactId is overwritten by pressedDeleteContact with the id of the contact whose deletion
     * is being confirmed.
     */
    private String contactId, groupId, personaId;
    /**
     * Decides which menu onCreateOptionsMenu inflates; changed through operationChanged, which
     * also rebuilds the menu.
     */
    private Operation operation;
    private Persona persona;
    private Log log = Log.getInstance();
    private DialerUtil dialerUtil;
    private String numberToAdd;
    private ContactDetailsView view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_details);

        // get bundles
        Bundle bundle = getIntent().getExtras();

        if (bundle == null) {
            finish();
            return;
        }

        personaId = bundle.getString("PERSONA_ID");
        contactId = bundle.getString("CONTACT_ID");
        groupId = bundle.getString("GROUP_ID");
        // OPERATION must hold an Operation constant name, such as the one AddToContactActivity
        // sends; Enum.valueOf throws on a null or unknown name.
        operation = Operation.valueOf(bundle.getString("OPERATION"));

        // get persona
        persona = personaDAO.getPersonaforId(personaId);
        numberToAdd = bundle.getString("NUMBER_TO_ADD");
        dialerUtil = new DialerUtil(this);

        // ui with contacts
        List<Contact> listToDisplay = ContactUtil.generateContactsForDetails(contactDAO, groupId, contactId, numberToAdd);
        int color = assetManager.getPersonaColor(persona.getColorIndex());

        // view + styling
        view = findViewById(R.id.cd_root);
        view.setup(color, persona.getCountryCode(), listToDisplay, operation, this);

        // styling
        initToolbar("Contact Details", color,true);

        statTracker.onContactDetailView("ContactDetailsActivity");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        // READ mode shows the edit menu, and any other mode shows the save menu.
        if (operation.equals(Operation.READ)) {
            inflater.inflate(R.menu.contact_details_edit_actions, menu);
        } else {
            inflater.inflate(R.menu.contact_details_activity_actions, menu);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.save) {
            // verify
            ContactValidator contactValidator = new ContactValidator(this, view, contactDAO, personaId);
            List<Contact> contactList = view.collectContacts();
            // When validation fails, nothing is deleted or saved.
            if (contactValidator.validateContacts(contactList, persona.getCountryCode())) {
                List<Contact> deletedContacts = view.getContactsDeleted();
                // When entries were removed, saving waits: DeleteContactsRoutine runs first and
                // hands its list to createSaveContacts through onContactsDeleted, so the save
                // follows the deletions.
                if (deletedContacts.size() > 0) {
                    // delete extra contacts
                    DeleteContactsRoutine deleteContactsRoutine = new DeleteContactsRoutine(backend, contactList, deletedContacts, contactDAO, personaId, persona.getCountryCode(), MDNUtil.getInstance(), this);
                    deleteContactsRoutine.run();
                } else {
                    createSaveContacts(contactList);
                }
            }
        } else if (id == R.id.edit) {
            statTracker.onContactDetailEdit("ContactDetailsActivity");
            view.setWriteMode();
        } else if (id == android.R.id.home) {
            log.d(TAG, "back pressed");
            endActivity();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void pressedCallNumber(Contact contact) {
        // On solo builds the plan's voice flag gates calling; an OK-only dialog with no listener
        // explains why, and nothing is dialed.
        if (Build.isSolo() && !planDAO.getPlanforId(persona.getPlanId()).isVoiceEnabled()) {
            GenericDialogFragment.newInstance(getString(R.string.disabled_call_title), getString(R.string.disabled_call_text), getString(R.string.ok), null, null).show(getSupportFragmentManager(), TAG);
            return;
        }
        boolean shouldSend = dialerUtil.validateNumber(contact.getNumber(), persona.getCountryCode(), this);
        // Dialing happens only when validateNumber accepts the number for the persona's country
        // code.
        if (shouldSend) {
            dialerUtil.dial(contact.getNumber(), contact.getBridgeNumber(), contact.getPhoneType(), persona, getSupportFragmentManager(), "contact");
        }
    }

    @Override
    public void pressedTextNumber(Contact contact) {
        if (Build.isSolo() && !planDAO.getPlanforId(persona.getPlanId()).isSmsEnabled()) {
            GenericDialogFragment.newInstance(getString(R.string.disabled_sms_title), getString(R.string.disabled_sms_text), getString(R.string.ok), null, null).show(getSupportFragmentManager(), TAG);
            return;
        }
        // The message feed opens only when verify accepts the number and the name.
        if (verify(contact.getNumber())) {
            Intent startFeed = new Intent(this, ContactFeedActivity.class);
            startFeed.putExtra("CONTACT_ID", contact.getId());
            startActivity(startFeed);
        }
    }

    @Override
    public void pressedDeleteContactFromAdapter(Contact contact) {
        log.d(TAG, "pressedDelete");
        view.deleteContact(contact);
    }

    private boolean verify(String number) {
        // A null number, a number under 10 characters or a null name is rejected; for example
        // "555-1234" has 8 characters and shows the error alert.
        if (number == null || number.length() < 10 || view.getNameText() == null) {
            alertDialogUtil.showAlert(this, getString(R.string.error_user_title), getString(R.string.error_user_text), false);
            return false;
        }
        return true;
    }

    @Override
    public void pressedDeleteContact(Contact contact) {
        // The id is stored so that positivePressed, which receives only a flag, knows which
        // contact to delete.
        contactId = contact.getId();
        GenericDialogFragment.newInstance(getString(R.string.confirm_delete), getString(R.string.delete) + " " + contact.getName() + "?", getString(R.string.ok), getString(R.string.appbar_cancel), this).show(getSupportFragmentManager(), TAG);
    }

    @Override
    public void positivePressed(boolean secondButton) {
        // Deletion runs only when the flag is true and a contact id is set; any other answer does
        // nothing.
        if (secondButton && contactId != null) {
            DeleteEntireContactRoutine deleteEntireContactRoutine = new DeleteEntireContactRoutine(VolleyBackend.getInstance(), contactDAO, contactId, persona.getCountryCode(), MDNUtil.getInstance(), this);
            deleteEntireContactRoutine.run();
        }
    }

    @Override
    public void onContactDeleted() {
        statTracker.onContactDelete("ContactDetailsActivity");
        endActivity();
    }

    @Override
    public void connectionError(Call call, String message) {
        alertDialogUtil.showAlert(this, getString(R.string.server_error), getString(R.string.unable_to_delete_contact) + message, true);
    }

    @Override
    public void endActivity() {
        Bundle bundle = new Bundle();
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP returns to an existing MainActivity and removes the activities
        // above it, instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    @Override
    public void operationChanged(Operation operation) {
        this.operation = operation;
        invalidateOptionsMenu();
    }

    private void createSaveContacts(List<Contact> contactList) {
        // The entries are generated from the edited list, adjusted by massageContacts, and only
        // then sent by the routine, whose callback is onContactCreatedUpdated.
        List<Contact> savedContacts = ContactUtil.generateContactsToSave(contactDAO, contactList, personaId, persona.getCountryCode(), MDNUtil.getInstance());
        ContactUtil.massageContacts(savedContacts);
        CreateUpdateContactRoutine createUpdateContactRoutine = new CreateUpdateContactRoutine(backend, savedContacts, contactDAO, personaId, persona.getNumber(), persona.getCountryCode(), this);
        createUpdateContactRoutine.run();
    }

    @Override
    public void onContactCreatedUpdated(int groupIdChange, String groupId, String contactId) {
        // The list is rebuilt from stored data using the group and contact ids the routine
        // reports, with no number to add, so read mode shows what was saved.
        List<Contact> contacts = ContactUtil.generateContactsForDetails(contactDAO, groupId, contactId, null);
        view.setReadMode(contacts);
        closeKeyboard();
    }

    @Override
    public void onCreateUpdateContactError() {
        alertDialogUtil.showAlert(this, ctx.getString(R.string.server_error), ctx.getString(R.string.unable_to_create_contact), false);
    }

    @Override
    public void onContactsDeleted(List<Contact> contactList) {
        createSaveContacts(contactList);
    }

    @Override
    public void closeKeyboard() {
        View view = this.getCurrentFocus();
        // The keyboard is hidden only when some view has focus, because its window token is
        // needed.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onBackPressed() {
        // System back takes the same route to MainActivity as the toolbar home button.
        endActivity();
    }
}
