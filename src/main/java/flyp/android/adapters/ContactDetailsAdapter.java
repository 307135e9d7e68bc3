/*
 * Shows a contact's phone numbers as rows in one of two layouts, picked by the Operation given at
 * construction. Read rows have call and text buttons; write rows have an editable number, a type
 * spinner and a delete button. getItemViewType ignores position, so every row of one adapter uses
 * the same layout. One click listener serves all buttons: it reads the view id and the Contact
 * stored in the view's tag, then forwards to ContactDetailsAdapterListener. When the last write
 * row is bound, AdapterListener receives that holder.
 */
package flyp.android.adapters;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import flyp.android.R;
import flyp.android.enums.Operation;
import flyp.android.pojo.contact.Contact;
import flyp.android.util.text.MDNUtil;
import flyp.android.util.text.StyleUtil;
import flyp.android.views.activities.ContactDetailsView;

import java.util.ArrayList;
import java.util.List;

public class ContactDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "ContactDetailsAdapter";
    /**
     * View type codes returned by getItemViewType. They are separate from the Operation enum that
     * chooses between them.
     */
    private static final int READ = 0;
    private static final int WRITE = 1;
    private ContactDetailsAdapterListener listener;
    private AdapterListener adapterListener;
    private ContactDetailsView.NumberTextWatcher numberTextWatcher;
    private Operation operation;
    private int color;
    private List<Contact> contacts = new ArrayList<>();
    private ArrayAdapter<String> spinnerArrayAdapter;
    private List<String> numberTypes;
    private Context ctx;
    private StyleUtil styleUtil;
    private ContactDetailsOnClickListener cDListener;
    private String countryCode;
    private MDNUtil mdnUtil;

    /**
     * Only swaps the list reference and calls no notify method, so the caller must refresh the
     * RecyclerView itself.
     */
    public void setContacts(List<Contact> contacts) {
        this.contacts = contacts;
    }

    public ContactDetailsAdapter(Context context, Operation operation, String countryCode, int color,
                                 StyleUtil styleUtil, List<Contact> contacts, ContactDetailsAdapterListener listener,
                                 AdapterListener adapterListener, ContactDetailsView.NumberTextWatcher numberTextWatcher) {
        this.ctx = context;
        this.operation = operation;
        this.countryCode = countryCode;
        this.color = color;
        this.styleUtil = styleUtil;

        this.contacts = contacts;
        this.listener = listener;
        this.adapterListener = adapterListener;
        this.numberTextWatcher = numberTextWatcher;
        numberTypes = new ArrayList<>();
        cDListener = new ContactDetailsOnClickListener();
        mdnUtil = MDNUtil.getInstance();
        // Must run after numberTypes is created and ctx is set, because initSpinner adds to that
        // list and reads strings from ctx.
        initSpinner();
    }

    /**
     * Builds six type labels in a fixed order. Index 0 (mobile) is the selection used when a
     * contact's type is empty. One ArrayAdapter over these labels is shared by every write row.
     */
    private void initSpinner() {
        numberTypes.add(ctx.getString(R.string.title_mobile));
        numberTypes.add(ctx.getString(R.string.title_home));
        numberTypes.add(ctx.getString(R.string.title_work));
        numberTypes.add(ctx.getString(R.string.title_pager));
        numberTypes.add(ctx.getString(R.string.title_other));
        numberTypes.add(ctx.getString(R.string.title_flyp));
        spinnerArrayAdapter = new ArrayAdapter<String>(ctx, R.layout.number_type_spinner_item, numberTypes);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == READ) {
            View itemView = LayoutInflater.from(ctx).inflate(R.layout.list_item_cd_read, parent, false);
            return new ReadViewHolder(itemView, color);
        } else {
            View itemView = LayoutInflater.from(ctx).inflate(R.layout.list_item_cd_write, parent, false);
            return new WriteViewHolder(itemView, color, styleUtil);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The position indexes straight into contacts, so the list must not change without a
        // notify call.
        Contact contact = contacts.get(position);
        String number = contact.getNumber();
        String numberType = contact.getPhoneType();
        if (getItemViewType(position) == READ) {
            ReadViewHolder readHolder = (ReadViewHolder) holder;
            // All buttons share one listener; the Contact set as tag tells it which row was
            // pressed.
            readHolder.callButton.setOnClickListener(cDListener);
            readHolder.textButton.setOnClickListener(cDListener);
            readHolder.callButton.setTag(contact);
            readHolder.textButton.setTag(contact);
            // Rows are recycled, so a null number clears both fields rather than leaving the
            // previous contact's text.
            if (number != null) {
                readHolder.type.setText(contact.getPhoneType());
                readHolder.number.setText(mdnUtil.formatInternational(number, countryCode));
            } else {
                readHolder.type.setText("");
                readHolder.number.setText("");
            }
        } else {
            WriteViewHolder writeHolder = (WriteViewHolder) holder;
            writeHolder.deleteButton.setOnClickListener(cDListener);
            writeHolder.deleteButton.setTag(contact);
            // The watcher is removed before the setText calls below, so text the adapter writes
            // here is not reported to numberTextWatcher.
            writeHolder.number.removeTextChangedListener(numberTextWatcher);
            // A null or empty number shows the new-number hint with empty text instead of a
            // formatted number.
            if (number == null || number.length() == 0) {
                writeHolder.number.setHint(R.string.activity_contact_detail_new_number);
                writeHolder.number.setText("");
            } else {
                writeHolder.number.setText(mdnUtil.formatInternational(number, countryCode));
            }
            writeHolder.spinnerType.setEnabled(true);
            writeHolder.spinnerType.setAdapter(spinnerArrayAdapter);
            // An empty type selects index 0. Any other type is looked up by its label text: a type
            // equal to the third label (work) selects position 2.
            if (numberType != null && numberType.length() < 1) {
                writeHolder.spinnerType.setSelection(0, true);
            } else {
                writeHolder.spinnerType.setSelection(spinnerArrayAdapter.getPosition(numberType));
            }
            // Fires only when the row at the last index is bound, e.g. position 2 of 3 contacts.
            // If that row is off screen, this happens only after scrolling, and it fires again
            // each time the row is rebound.
            if (position == getItemCount() - 1) {
                adapterListener.adapterFinishedLoading(writeHolder);
            }
        }
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    /**
     * The result depends only on operation, never on position.
     */
    @Override
    public int getItemViewType(int position) {
        if (operation.equals(Operation.READ)) {
            return READ;
        } else {
            return WRITE;
        }
    }

    /**
     * The casts to GradientDrawable need the button backgrounds in the read layout to be shape
     * drawables; any other drawable type makes the constructor throw ClassCastException.
     */
    private static class ReadViewHolder extends RecyclerView.ViewHolder {

        GradientDrawable callButtonBackground;
        GradientDrawable textButtonBackground;
        ImageButton callButton;
        ImageButton textButton;
        public TextView type;
        public TextView number;

        ReadViewHolder(View itemView, int color) {
            super(itemView);
            type = (TextView) itemView.findViewById(R.id.cd_numType);
            number = (TextView) itemView.findViewById(R.id.cd_numText);
            callButton = (ImageButton) itemView.findViewById(R.id.cd_callNumber);
            textButton = (ImageButton) itemView.findViewById(R.id.cd_textNumber);
            callButtonBackground = (GradientDrawable) callButton.getBackground();
            textButtonBackground = (GradientDrawable) textButton.getBackground();
            callButtonBackground.setColor(color);
            textButtonBackground.setColor(color);
        }
    }

    public static class WriteViewHolder extends RecyclerView.ViewHolder {

        public Spinner spinnerType;
        public EditText number;
        public ImageView deleteButton;
        /**
         * Set only by delete() and never cleared in this adapter.
         */
        public boolean deleted;

        WriteViewHolder(View itemView, int color, StyleUtil styleUtil) {
            super(itemView);
            number = (EditText) itemView.findViewById(R.id.cd_editNumber);
            spinnerType = (Spinner) itemView.findViewById(R.id.cd_typeSpinner);
            deleteButton = (ImageView) itemView.findViewById(R.id.cd_deleteNumber);
            // The cursor tint is applied once, when the holder is created, not on each bind.
            styleUtil.setCursorColor(number, color);
        }

        public void delete() {
            deleted = true;
        }
    }

    public interface ContactDetailsAdapterListener {
        void pressedCallNumber(Contact contact);
        void pressedTextNumber(Contact contact);
        void pressedDeleteContactFromAdapter(Contact contact);
    }

    public interface AdapterListener {
        void adapterFinishedLoading(WriteViewHolder holder);
    }

    private class ContactDetailsOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Dispatches on the id of the clicked view; clicks from views with any other id are
            // ignored.
            int id = v.getId();
            if (id == R.id.cd_callNumber) {
                listener.pressedCallNumber((Contact) v.getTag());
            } else if (id == R.id.cd_textNumber) {
                listener.pressedTextNumber((Contact) v.getTag());
            } else if (id == R.id.cd_deleteNumber) {
                listener.pressedDeleteContactFromAdapter((Contact) v.getTag());
            }
        }
    }
}
