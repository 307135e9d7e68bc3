/*
 * Shows and edits one contact's details: a name with an initials badge, a block switch, and a list
 * of phone numbers. Each number is a Contact in one shared list, and its first entry supplies the
 * name and the block state. setup must run after inflation; it stores the colour, country code and
 * list, then enters read or write mode, and each mode rebuilds the ContactDetailsAdapter over the
 * current list. In write mode the add-phone control appends a blank entry, and collectContacts
 * copies the visible rows back into their Contact objects. A shared text watcher formats numbers
 * and turns the add-phone control on only while every visible number is longer than nine
 * characters.
 */
package flyp.android.views.activities;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import flyp.android.FlypApp;
import flyp.android.R;
import flyp.android.adapters.ContactDetailsAdapter;
import flyp.android.enums.Operation;
import flyp.android.logging.Log;
import flyp.android.pojo.contact.Contact;
import flyp.android.util.analytics.StatTracker;
import flyp.android.util.text.MDNUtil;
import flyp.android.util.text.StyleUtil;
import flyp.android.util.text.TextUtil;
import flyp.android.views.components.SwitchPlus;

import java.util.ArrayList;
import java.util.List;

public class ContactDetailsView extends LinearLayout
        implements View.OnClickListener, ContactDetailsAdapter.AdapterListener {


    private static final String TAG = "ContactDetailsView";
    private SwitchPlus sBlock;
    private Context ctx;
    private LinearLayoutManager llManager;
    private TextView addPhoneNumber, deleteContact;
    private RecyclerView contactList;
    private EditText eName;
    private TextView tName;
    private TableRow footer;
    private Button badge;
    private ContactDetailsAdapter adapter;
    /**
     * contacts is the list handed to the adapter, with index 0 treated as the primary entry;
     * contactsDeleted gathers entries removed in write mode and is reset on every setup.
     */
    private List<Contact> contacts, contactsDeleted;
    private int color;
    private ContactDetailsViewListener listener;
    /**
     * A single watcher instance is shared by every number field, so the remove/add pairs inside it
     * and in adapterFinishedLoading refer to the same listener.
     */
    private NumberTextWatcher numberTextWatcher = new NumberTextWatcher();
    /**
     * Holds READ or WRITE; besides choosing the adapter mode, it decides whether the block switch
     * accepts touches.
     */
    private Operation operation;
    private String countryCode;

    // Utility
    private MDNUtil mdnUtil;
    private StyleUtil styleUtil;
    private Log log;
    private StatTracker statTracker;

    /**
     * Only the helper singletons are fetched here, because the child views can't be looked up
     * until onFinishInflate runs.
     */
    public ContactDetailsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ctx = context;
        mdnUtil = MDNUtil.getInstance();
        styleUtil = StyleUtil.getInstance(getResources());
        log = Log.getInstance();
        statTracker = FlypApp.getStatTracker();
    }

    public ContactDetailsAdapter getAdapter() {
        return adapter;
    }

    public List<Contact> getContacts() {
        return contacts;
    }

    private void setContacts(List<Contact> contacts) {
        this.contacts = contacts;
    }

    public List<Contact> getContactsDeleted() {
        return contactsDeleted;
    }

    /**
     * Prefers the editable name field and falls back to the read-only label only when the edit
     * text returns null.
     */
    public CharSequence getNameText() {
        CharSequence name = eName.getText();
        if (name == null) name = tName.getText();
        return name;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        badge = findViewById(R.id.cd_badge);
        eName = findViewById(R.id.cd_name_etxt);
        tName = findViewById(R.id.cd_name_txt);
        sBlock = findViewById(R.id.cd_blockContact);
        contactList = findViewById(R.id.cd_contactList);
        addPhoneNumber = findViewById(R.id.cd_addPhoneNumber);
        deleteContact = findViewById(R.id.cd_deleteContact);
        footer = findViewById(R.id.cd_listFooter);

        llManager = new LinearLayoutManager(ctx, LinearLayoutManager.VERTICAL, false);
        llManager.setOrientation(LinearLayoutManager.VERTICAL);
        contactList.setLayoutManager(llManager);

        deleteContact.setOnClickListener(this);
        addPhoneNumber.setOnClickListener(this);

        // Keeps the badge initials in step with typing; clearing the name skips the update, so the
        // badge keeps the last initials.
        eName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0)
                    badge.setText(TextUtil.getInitials(s.toString().toUpperCase()));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        sBlock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    log.d(TAG, "blocked is checked");
                else
                    log.d(TAG, "blocked is unchecked");
            }
        });

        // In READ the listener returns true and consumes every touch, so the switch can't be
        // toggled while viewing; in WRITE it returns false and the switch handles the touch
        // itself.
        sBlock.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return operation == Operation.READ;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cd_deleteContact:
                // Delete acts on the first entry, the primary contact, and leaves the decision to
                // the listener.
                listener.pressedDeleteContact(contacts.get(0));
                break;
            case R.id.cd_addPhoneNumber:
                statTracker.onContactPhoneAdd("ContactDetailsView");
                addPhoneNumber();
                break;
        }
    }

    /**
     * Must be called after onFinishInflate, since it reads the badge background, which has to be a
     * GradientDrawable or the cast throws.
     */
    public void setup(int color, String countryCode, List<Contact> contacts,
                      Operation operation, ContactDetailsViewListener l) {
        setContacts(contacts);
        this.color = color;
        this.countryCode = countryCode;
        contactsDeleted = new ArrayList<>();
        listener = l;
        this.operation = operation;

        GradientDrawable circle = (GradientDrawable) badge.getBackground();
        circle.setColor(color);

        styleUtil.setCursorColor(eName, color);
        sBlock.setColor(color);

        if (operation.equals(Operation.READ))
            setReadMode(contacts);
        else
            setWriteMode();
    }

    /**
     * Writes the name to both the edit field and the label, so switching modes shows the same
     * text.
     */
    private void drawPrimary(Contact c) {
        String name = c.getName();
        eName.setText(name);
        tName.setText(name);
        badge.setText(TextUtil.getInitials(name));
        sBlock.setChecked(c.isBlocked());
    }

    /**
     * Tells the listener about the mode change before redrawing, replaces the list with the one
     * passed in and hides the footer holding the add and delete controls.
     */
    public void setReadMode(List<Contact> contacts) {
        operation = Operation.READ;
        listener.operationChanged(operation);
        drawPrimary(contacts.get(0));
        eName.setVisibility(INVISIBLE);
        tName.setVisibility(VISIBLE);
        footer.setVisibility(INVISIBLE);
        setContacts(contacts);
        drawContacts();
    }

    /**
     * Unlike read mode it keeps the current list, then focuses the name field and shows the
     * footer.
     */
    public void setWriteMode() {
        operation = Operation.WRITE;
        listener.operationChanged(operation);
        drawPrimary(contacts.get(0));
        tName.setVisibility(INVISIBLE);
        eName.setVisibility(VISIBLE);
        eName.requestFocus();
        footer.setVisibility(VISIBLE);
        drawContacts();
    }

    /**
     * A new adapter is built on every mode change so that the current operation, colour and
     * country code apply; the hosting Context must implement ContactDetailsAdapterListener, or the
     * cast throws ClassCastException.
     */
    private void drawContacts() {
        adapter = new ContactDetailsAdapter(ctx, operation, countryCode, color, styleUtil, contacts,
                (ContactDetailsAdapter.ContactDetailsAdapterListener) ctx, this, numberTextWatcher);
        contactList.setAdapter(adapter);
    }

    /**
     * With one entry left nothing is removed from the list: a saved contact (non-null id) goes to
     * the listener to delete, and an unsaved one ends the activity. Otherwise the entry moves to
     * contactsDeleted and adding a number is allowed again.
     */
    public void deleteContact(Contact c) {
        if (contacts.size() == 1) {
            if (c.getId() != null)
                listener.pressedDeleteContact(c);
            else
                listener.endActivity();
        } else {
            contacts.remove(c);
            contactsDeleted.add(c);
            adapter.notifyDataSetChanged();
            enableAddPhone();
        }
    }

    private void enableAddPhone() {
        addPhoneNumber.setAlpha(1.0f);
        addPhoneNumber.setOnClickListener(this);
    }

    /**
     * Removing the click listener, not only dimming the control, is what makes taps on it do
     * nothing.
     */
    private void disableAddPhone() {
        addPhoneNumber.setOnClickListener(null);
        addPhoneNumber.setAlpha(0.26f);
    }

    private void addPhoneNumber() {
        // Adding stays off until the watcher sees the new number grow past nine characters.
        disableAddPhone();
        listener.closeKeyboard();
        Contact contact = new Contact();

        Contact primaryContact = contacts.get(0);
        contact.setName(primaryContact.getName());
        contact.setBlocked(primaryContact.isBlocked());
        // The return value is unused; the call matters because it writes the typed values into
        // each visible row's Contact before the adapter redraws those rows.
        collectContacts();
        // The list is copied before the blank entry is appended, so the adapter receives a new
        // list rather than a change to the old one.
        contacts = new ArrayList<>(contacts);
        contacts.add(new Contact());
        adapter.setContacts(contacts);
        adapter.notifyDataSetChanged();
    }

    /**
     * Walks only the rows the layout manager reports as visible; a row scrolled off screen is
     * neither updated nor returned. The casts assume write-mode holders.
     */
    public List<Contact> collectContacts() {
        List<Contact> contacts = new ArrayList<>();

        int firstVisible = llManager.findFirstVisibleItemPosition();
        int lastVisible = llManager.findLastVisibleItemPosition();

        ContactDetailsAdapter.WriteViewHolder holder;
        Contact c;
        boolean primary;

        for (int i = firstVisible; i <= lastVisible; i++) {
            holder = (ContactDetailsAdapter.WriteViewHolder) contactList.findViewHolderForAdapterPosition(i);
            // Each row's Contact travels as the delete button's tag, so the returned objects are
            // the adapter's own entries, changed in place.
            c = (Contact) holder.deleteButton.getTag();
            c.setName(String.valueOf(eName.getText()));
            c.setBlocked(sBlock.isChecked());
            c.setNumber(String.valueOf(holder.number.getText()));
            c.setPhoneType((String) holder.spinnerType.getSelectedItem());
            // Only the first collected row is marked visible; for example, three visible rows give
            // true, false, false.
            if (contacts.isEmpty()) primary = true;
            else primary = false;
            c.setVisible(primary);
            contacts.add(c);
        }

        return contacts;
    }

    /**
     * The adapter calls this for its last row, which takes focus and starts receiving the shared
     * number watcher.
     */
    @Override
    public void adapterFinishedLoading(ContactDetailsAdapter.WriteViewHolder holder) {

        log.d(TAG, "last view item");
        holder.number.requestFocus();
        holder.number.addTextChangedListener(numberTextWatcher);
    }

    public class NumberTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        /**
         * Scans the visible rows only when the edited field is longer than nine characters; a
         * shorter one just disables adding. For example, typing a 10-character number while
         * another visible row holds 3 characters still disables adding, because the scan stops at
         * the short row.
         */
        @Override
        public void afterTextChanged(Editable s) {
            if (s != null && s.length() > 9) {
                int firstVisible = llManager.findFirstVisibleItemPosition();
                int lastVisible = llManager.findLastVisibleItemPosition();

                ContactDetailsAdapter.WriteViewHolder holder;

                for (int i = firstVisible; i <= lastVisible; i++) {
                    try {
                        holder = (ContactDetailsAdapter.WriteViewHolder) contactList.findViewHolderForAdapterPosition(i);
                        String num = String.valueOf(holder.number.getText());
                        if (num != null && num.length() > 9) {
                            String formattedNumber = mdnUtil.formatNumberForContactDetails(num, countryCode);
                            if (!formattedNumber.equals(num)) {
                                // The watcher is detached around setText so the change it makes
                                // itself doesn't trigger it again, and the cursor is moved to the
                                // end of the formatted text.
                                holder.number.removeTextChangedListener(numberTextWatcher);
                                holder.number.setText(formattedNumber);
                                holder.number.setSelection(formattedNumber.length());
                                holder.number.addTextChangedListener(numberTextWatcher);
                            }
                        } else {
                            disableAddPhone();
                            return;
                        }
                    } catch (Throwable t) {
                        log.d(TAG, t.getMessage());
                        return;
                    }
                }
                enableAddPhone();
            } else disableAddPhone();
        }
    }

    /**
     * Callbacks the hosting screen implements for mode changes, deletion, closing and keyboard
     * dismissal.
     */
    public interface ContactDetailsViewListener {

        void operationChanged(Operation operation);

        void pressedDeleteContact(Contact contact);

        void endActivity();

        void closeKeyboard();
    }
}
