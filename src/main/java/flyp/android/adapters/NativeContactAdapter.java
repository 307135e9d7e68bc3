/*
 * Lists device contacts with selection checkboxes, ordered by name in a SortedList whose callback
 * wraps this adapter. The full list stays in contactViews and is returned as is by
 * getContactViews, while filterContacts shows only names starting with the query. Ticking a
 * checkbox writes the choice into the NativeContact itself, so a selection survives filtering and
 * rebinding. Callers can then read the selections from the full list.
 */
package flyp.android.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;

import flyp.android.R;
import flyp.android.pojo.contact.NativeContact;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class NativeContactAdapter extends RecyclerView.Adapter<NativeContactAdapter.ViewHolder> {

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tName;
        TextView tNumber;
        TextView tNotAvailable;
        CheckBox cCheckBox;

        ViewHolder(View v) {
            super(v);

            tName = (TextView) v.findViewById(R.id.li_native_name);
            tNumber = (TextView) v.findViewById(R.id.li_native_number);
            tNotAvailable = (TextView) v.findViewById(R.id.li_native_notAvailableText);
            cCheckBox = (CheckBox) v.findViewById(R.id.li_native_checkbox);
        }
    }

    private Context ctx;
    private List<NativeContact> contactViews;
    private SortedList<NativeContact> sortedContacts;

    /**
     * Returns the adapter's own list, including contacts hidden by the current filter, with each
     * one's selection state.
     */
    public List<NativeContact> getContactViews() {
        return this.contactViews;
    }

    public NativeContactAdapter(Context ctx, List<NativeContact> contactViews) {
        this.ctx = ctx;
        this.contactViews = contactViews;

        this.sortedContacts = new SortedList<>(NativeContact.class, new ContactCallbacks(this, new Comparator<NativeContact>() {
            @Override
            public int compare(NativeContact o1, NativeContact o2) {
                // Plain String.compareTo, so the order is case-sensitive by character code, and
                // every name is dereferenced.
                return o1.getName().compareTo(o2.getName());
            }
        }));

        // Every contact is shown at first, placed by the comparator rather than by input order.
        this.sortedContacts.addAll(contactViews);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(ctx).inflate(R.layout.list_item_native_contact, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final NativeContact contact = sortedContacts.get(position);

        holder.tName.setText(contact.getName());
        // The number and the not-available text are rendered as HTML, so markup in them is
        // formatted rather than shown literally.
        holder.tNumber.setText(Html.fromHtml(contact.getNumber()));
        holder.tNotAvailable.setText(Html.fromHtml(contact.getNotAvailableText()));
        // The checked state is set from the model before the listener is replaced, and setChecked
        // does not trigger an OnClickListener, so binding itself never changes a selection.
        holder.cCheckBox.setChecked(contact.isSelected());

        if (contact.getDisplay()) {
            holder.cCheckBox.setVisibility(View.VISIBLE);
            // A new listener is set on each bind because holders are recycled and it must capture
            // this row's contact.
            holder.cCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Runs after the click has toggled the box, so isChecked gives the new state
                    // to store.
                    contact.select(holder.cCheckBox.isChecked());
                }
            });
        } else {
            // Hidden checkboxes keep their space, so names line up across rows.
            holder.cCheckBox.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return sortedContacts.size();
    }

    /**
     * Removes shown contacts missing from models, walking backwards so indexes still to visit
     * don't shift, then adds models inside one batch; contains relies on NativeContact.equals.
     */
    private void replaceAll(List<NativeContact> models) {
        sortedContacts.beginBatchedUpdates();
        for (int i = sortedContacts.size() - 1; i >= 0; i--) {
            final NativeContact model = sortedContacts.get(i);
            if (!models.contains(model)) {
                sortedContacts.remove(model);
            }
        }
        sortedContacts.addAll(models);
        sortedContacts.endBatchedUpdates();
    }

    /**
     * Case-insensitive prefix match on the name: "an" keeps "Anna" but not "Dan", and an empty
     * query shows every contact again.
     */
    public void filterContacts(String query) {
        query = query.toLowerCase();

        final List<NativeContact> filteredModelList = new ArrayList<>();
        for (NativeContact contact : contactViews) {
            final String text = contact.getName().toLowerCase();
            if (text.startsWith(query)) {
                filteredModelList.add(contact);
            }
        }
        replaceAll(filteredModelList);
    }
}
