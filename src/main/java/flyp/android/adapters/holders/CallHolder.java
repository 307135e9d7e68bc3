/*
 * Caches the views of a call entry row: root, background shape, timestamp, text and inbound and
 * outbound buttons. The constructor also keeps their backgrounds as GradientDrawable fields, so
 * binding code can recolor a recycled row without searching the view tree again.
 */
package flyp.android.adapters.holders;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import flyp.android.R;

public class CallHolder extends RecyclerView.ViewHolder {

    public TextView messageText;
    public ImageButton inbound;
    public ImageButton outbound;
    public TextView timeStamp;
    public RelativeLayout root;
    public RelativeLayout shape;
    public GradientDrawable inboundBackground;
    public GradientDrawable outboundBackground;
    public GradientDrawable shapeBackground;

    public CallHolder(View holder) {
        super(holder);
        root = (RelativeLayout) holder.findViewById(R.id.licf_root);
        shape = (RelativeLayout) holder.findViewById(R.id.licf_background);
        timeStamp = (TextView) holder.findViewById(R.id.licf_timestamp);
        messageText = (TextView) holder.findViewById(R.id.licf_text);
        inbound = (ImageButton) holder.findViewById(R.id.licf_inbound);
        outbound = (ImageButton) holder.findViewById(R.id.licf_outbound);
        // Each cast needs a shape background in the layout; otherwise construction fails with
        // ClassCastException.
        inboundBackground = (GradientDrawable) inbound.getBackground();
        outboundBackground = (GradientDrawable) outbound.getBackground();
        shapeBackground = (GradientDrawable) shape.getBackground();
    }

}
