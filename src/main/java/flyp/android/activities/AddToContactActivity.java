/*
 * Lets the user attach a phone number to one of a persona's contacts or to a new contact. onCreate
 * reads the persona id and the number from the launching intent, tints the toolbar and the add
 * button with the persona's color, and starts a GetContactItemsTask whose callback fills the
 * RecyclerView. Tapping the add row and tapping a listed contact both go through
 * startContactDetails. That method passes the number, the persona id, the contact and group ids
 * when present, and a WRITE operation to ContactDetailsActivity, then closes this screen.
 */
package flyp.android.activities;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TableRow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import flyp.android.R;
import flyp.android.adapters.ContactListAdapter;
import flyp.android.enums.Operation;
import flyp.android.pojo.contact.Contact;
import flyp.android.pojo.persona.Persona;
import flyp.android.tasks.contact.GetContactItemsTask;
import flyp.android.util.text.MDNUtil;

import java.util.List;

public class AddToContactActivity extends FlypActivity
        implements GetContactItemsTask.GetContactItemsListener, ContactListAdapter.ContactItemListener {

    private static final String TAG = AddToContactActivity.class.getSimpleName();

    private String newNumber;
    private Persona persona;
    private String personaId;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_to_contact);

        Bundle bundle = getIntent().getExtras();
        // Without extras there is no persona or number to work with, so the screen closes and the
        // return skips the rest of setup.
        if (bundle == null) {
            finish();
            return;
        }

        personaId = bundle.getString("PERSONA_ID");
        newNumber = bundle.getString("NEW_NUMBER");

        // get persona
        persona = personaDAO.getPersonaforId(personaId);
        // The color read here is used for both the toolbar and the add-button background below.
        int color = assetManager.getPersonaColor(persona.getColorIndex());

        // styling
        initToolbar(getString(R.string.title_activity_flyp_contacts_list), color, true);

        // setup UI
        recyclerView = findViewById(R.id.atc_contactList);
        LinearLayoutManager llm = new LinearLayoutManager(ctx);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);

        Button addContact = findViewById(R.id.atc_addNewContactButton);
        // The cast relies on the button's layout background being a GradientDrawable, so its fill
        // can be set to the persona color.
        GradientDrawable addButtonBack = (GradientDrawable) addContact.getBackground();
        addButtonBack.setColor(color);

        TableRow addContactRow = findViewById(R.id.atc_addNewContactRow);
        addContactRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createContact();
            }
        });

        // get all contacts
        GetContactItemsTask task = new GetContactItemsTask(
                personaId, personaDAO, contactDAO, MDNUtil.getInstance(), this);
        // The task runs on the shared thread pool rather than AsyncTask's default serial executor,
        // so it does not queue behind other serial tasks; results come back through
        // onContactItemsLoaded.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // contact landing screen
    private void createContact() {
        startContactDetails(null);
    }

    @Override
    public void onContactItemsLoaded(List<Contact> contacts) {
        // set recycler adapter
        ContactListAdapter adapter = new ContactListAdapter(ctx, contacts, this);
        // A fresh adapter is built for each load, with this activity as the listener that receives
        // onContactSelected.
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onContactSelected(String contactId) {
        startContactDetails(contactId);
    }

    /**
     * A null contactId means a new contact; GROUP_ID is added only when the lookup returns a
     * contact, so ContactDetailsActivity receives a group only for existing entries.
     */
    private void startContactDetails(String contactId) {
        Contact contact = contactDAO.getContactforId(contactId);

        // launch contact details
        Intent intent = new Intent(this, ContactDetailsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("NUMBER_TO_ADD", newNumber);
        bundle.putString("PERSONA_ID", persona.getId());
        bundle.putString("CONTACT_ID", contactId);
        if (contact != null) {
            bundle.putString("GROUP_ID", contact.getGroupId());
        }
        // The operation is sent as its enum name, which ContactDetailsActivity turns back into an
        // Operation with valueOf.
        bundle.putString("OPERATION", String.valueOf(Operation.WRITE));
        intent.putExtras(bundle);
        startActivity(intent);
        // Finishing removes this picker, so backing out of the details screen does not return
        // here.
        finish();
    }
}
