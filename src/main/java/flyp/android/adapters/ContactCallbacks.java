/*
 * Bridges a SortedList to a RecyclerView adapter: each insert, removal, move or change the list
 * reports is passed on as the matching notify call. Sort order comes from the supplied Comparator.
 */
package flyp.android.adapters;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;

import flyp.android.logging.Log;

import java.util.Comparator;

public class ContactCallbacks<T> extends SortedList.Callback<T> {

    private static final String TAG = "ContactCallbacks";
    private RecyclerView.Adapter adapter;
    private Comparator<T> comparator;

    private Log log;

    public ContactCallbacks(RecyclerView.Adapter adapter, Comparator<T> comparator) {
        this.adapter = adapter;
        this.comparator = comparator;

        log = Log.getInstance();
    }

    @Override
    public void onInserted(int position, int count) {
        adapter.notifyItemRangeInserted(position, count);
    }

    @Override
    public void onRemoved(int position, int count) {
        adapter.notifyItemRangeRemoved(position, count);
    }

    @Override
    public void onMoved(int fromPosition, int toPosition) {
        adapter.notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onChanged(int position, int count) {
        adapter.notifyItemRangeChanged(position, count);
    }

    @Override
    public int compare(T o1, T o2) {
        return comparator.compare(o1, o2);
    }

    @Override
    public boolean areContentsTheSame(T oldItem, T newItem) {
        // Both this check and areItemsTheSame use equals. So SortedList sees two items as the same
        // row only when equals holds, and it finds no row whose content changed while its identity
        // stayed the same.
        return oldItem.equals(newItem);
    }

    @Override
    public boolean areItemsTheSame(T item1, T item2) {
        return item1.equals(item2);
    }
}
