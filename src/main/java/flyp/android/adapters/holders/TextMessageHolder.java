/*
 * Caches the root, timestamp and message text views of a text message row, so binding a recycled
 * row does not search the view tree again.
 */
package flyp.android.adapters.holders;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import flyp.android.R;

/**
 * Hold onto the text message views, id's etc, for recycler view
 */
public class TextMessageHolder extends RecyclerView.ViewHolder {

    public TextView messageText;
    public TextView timeStamp;
    public LinearLayout root;

    public TextMessageHolder(View holder) {
        super(holder);
        // The layout must make this root a LinearLayout, or the cast throws.
        root = (LinearLayout) holder.findViewById(R.id.licf_text_root);
        timeStamp = (TextView) holder.findViewById(R.id.licf_timestamp);
        messageText = (TextView) holder.findViewById(R.id.licf_messageText);
    }

}
