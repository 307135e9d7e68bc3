/*
 * Holds a row that contains a nested vertical RecyclerView for a message's attachments, plus a
 * timestamp and background view. The constructor attaches the layout manager once. init sets the
 * timestamp and background on each bind. No adapter is set here.
 */
package flyp.android.adapters.holders;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import flyp.android.R;
import flyp.android.logging.Log;

public class MmsListHolder extends RecyclerView.ViewHolder {

    private static final String TAG = "MmsListHolder";
    private Log log = Log.getInstance();
    public RecyclerView recyclerView;
    public RelativeLayout backgroundView;
    public TextView timestampText;

    public MmsListHolder(Context context, View view) {
        super(view);
        timestampText = (TextView) view.findViewById(R.id.licf_mms_timestamp);
        recyclerView = (RecyclerView) view.findViewById(R.id.cf_mms_list);
        backgroundView = (RelativeLayout) view.findViewById(R.id.licf_mms_background);
        // A RecyclerView without a layout manager lays out no children. Setting it here, once per
        // holder, means it is not redone on every bind.
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        log.d(TAG, "new MmsListHolder created");
    }
    /**
     * setBackground requires API 16 or later.
     */
    public void init(String timestamp, Drawable background) {
        timestampText.setText(timestamp);
        backgroundView.setBackground(background);
    }
}
