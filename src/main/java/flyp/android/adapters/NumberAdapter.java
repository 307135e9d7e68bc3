/*
 * Shows a list of Duo pairs. Each row's text is the pair's first value, drawn in the colour given
 * at construction.
 */
package flyp.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import flyp.android.R;
import flyp.android.pojo.Duo;

import java.util.Collections;
import java.util.List;

public class NumberAdapter<T> extends ArrayAdapter<Duo<T, T>>
{
    private List<Duo<T, T>> objects = Collections.emptyList();
    private int color;

    public NumberAdapter(Context context, int resource, List<Duo<T, T>> objects, int color)
    {
        super(context, resource, objects);
        this.objects = objects;
        this.color = color;
    }

    @Override
    public void clear()
    {
        // Clears the list passed to the constructor directly and then redraws, so that list must
        // be mutable.
        this.objects.clear();
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // The row is inflated against the parent without being attached, so the list's layout
            // params apply to its root.
            convertView = inflater.inflate(R.layout.list_item_number, parent, false);
        }

        bindView(position, convertView);
        return convertView;
    }

    private void bindView(int position, View convertView)
    {
        Duo<T, T> item = super.getItem(position);
        if (item != null)
        {
            TextView listTextView = convertView.findViewById(R.id.listTextView);

            if (listTextView != null)
            {
                listTextView.setTextColor(color);
                // val1 is cast to CharSequence, so T must be a CharSequence type such as String,
                // or binding throws ClassCastException. val2 is never displayed.
                listTextView.setText((CharSequence)item.val1);
            }
        }
    }
}
