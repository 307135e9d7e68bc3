/*
 * Holds the single date label of a date separator row, looked up once when the holder is made.
 */
package flyp.android.adapters.holders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import flyp.android.R;

public class DateHolder extends RecyclerView.ViewHolder{

    public TextView date;

    public DateHolder(View holder) {
        super(holder);
        date = (TextView) holder.findViewById(R.id.licf_date);
    }
}
