/*
 * Feeds a dialer's auto-complete dropdown with device contacts whose phone number contains the
 * typed text. The searchable list is held in contacts, but the adapter reports and renders only
 * suggestions. suggestions starts empty and is replaced by NativeContactFilter each time filtering
 * finishes. getView reuses rows through a ViewHolder kept in the view tag, and bindView fills the
 * name and number from suggestions.
 */
package flyp.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import flyp.android.R;
import flyp.android.logging.Log;
import flyp.android.pojo.contact.NativeContact;

import java.util.ArrayList;
import java.util.List;

public class NativeContactDialerAdapter extends ArrayAdapter<NativeContact> {

    private static final String TAG = "NativeContactDialerAdapter";
    private Context ctx;
    /**
     * The list searched by the filter; after construction it refers to the list passed to the
     * constructor.
     */
    private List<NativeContact> contacts = new ArrayList<>();
    /**
     * The rows actually shown; getCount and getItem read only this list, so the dropdown has no
     * rows until the first filter result is published.
     */
    private List<NativeContact> suggestions = new ArrayList<>();
    private Filter filter = new NativeContactFilter();

    // UTILS
    private Log log;

    public NativeContactDialerAdapter(Context context, int resource, List<NativeContact> models) {
        super(context, resource, models);
        this.ctx = context;
        this.contacts = models;

        this.log = Log.getInstance();
    }

    @Override
    public int getCount() {
        return suggestions.size();
    }

    @Override
    public NativeContact getItem(int position) {
        return this.suggestions.get(position);
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(this.ctx);

        ViewHolder holder;
        // The two text views are looked up only when a new row is inflated; recycled rows carry
        // their ViewHolder in the tag, which avoids repeating findViewById on every bind.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.lookup_info, parent, false);

            holder = new ViewHolder();
            holder.tName = convertView.findViewById(R.id.lookup_name);
            holder.tNumber = convertView.findViewById(R.id.lookup_number);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        bindView(position, holder);

        return convertView;
    }

    @Override
    public void clear() {
        super.clear();
        this.contacts.clear();
        this.suggestions.clear();
    }

    private void bindView(int position, ViewHolder holder) {
        NativeContact contact = getItem(position);

        if (contact != null) {
            try {
                String name = contact.getName();
                String number = contact.getNumber();

                // Each field is written only when it is non-null.
                if (name != null) {
                    holder.tName.setText(name);
                }

                if (number != null) {
                    holder.tNumber.setText(number);
                }

            } catch (Throwable tr) {
                // Any error while reading or binding the contact is logged, and the row is
                // returned as far as it was bound.
                log.e(tr);
            }
        }
    }

    @Override
    @NonNull
    public Filter getFilter() {
        return this.filter;
    }

    private class NativeContactFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // This runs on the Filter's worker thread. A new list is filled here and handed back
            // as the result values; suggestions is swapped on the UI thread in publishResults.
            List<NativeContact> filtered = new ArrayList<>();
            // A null constraint or a null source list gives an empty result. Matching is a plain
            // substring test on the number: typing "55" keeps a contact numbered "5551234" and
            // drops one numbered "4441234".
            if (contacts != null && constraint != null) {
                for (int x = 0; x < contacts.size(); x++) {
                    NativeContact contact = contacts.get(x);
                    if (contact.getNumber().contains(constraint)) {
                        filtered.add(contact);
                    }
                }
            }

            FilterResults filterResults = new FilterResults();
            filterResults.values = filtered;
            filterResults.count = filtered.size();
            return filterResults;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread. A non-empty result redraws the list, while zero matches
            // invalidates it, for example after the typed text is cleared.
            suggestions = (List<NativeContact>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

    /**
     * Holds a row's two text views so that recycled rows skip the lookups.
     */
    private static class ViewHolder {
        TextView tName;
        TextView tNumber;
    }
}
