/*
 * Caches the views of an audio message row once, when the RecyclerView holder is built: message
 * text, inbound and outbound buttons, instructions, a background shape and a seek bar. The seek
 * bar shows playback progress but ignores touches, so only code can move it. The three backgrounds
 * are kept as GradientDrawable fields so binding code can recolor them without looking the views
 * up again. Subclasses call this constructor first, then find their own extra views.
 */
package flyp.android.adapters.holders;

import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import flyp.android.R;
import flyp.android.logging.Log;

/**
 * Hold onto the audioHolder views, id's etc, for recycler view
 */
public abstract class AudioHolder extends RecyclerView.ViewHolder {

    private static final String TAG = "AudioHolder";
    protected Log log = Log.getInstance();

    public SeekBar seekBar;
    public TextView messageText;
    public ImageButton inbound;
    public ImageButton outbound;
    public TextView instructions;
    public RelativeLayout shape;
    public GradientDrawable inboundBackground;
    public GradientDrawable outboundBackground;
    public GradientDrawable shapeBackground;

    public AudioHolder(View holder) {
        super(holder);
        shape = (RelativeLayout) holder.findViewById(R.id.licf_background);
        messageText = (TextView) holder.findViewById(R.id.licf_text);
        inbound = (ImageButton) holder.findViewById(R.id.licf_inbound);
        outbound = (ImageButton) holder.findViewById(R.id.licf_outbound);
        instructions = (TextView) holder.findViewById(R.id.licf_instruct);
        seekBar = (SeekBar) holder.findViewById(R.id.licf_seekbar);

        // getThumb only exists from API 16, so older devices keep a visible thumb; mutate keeps
        // the alpha change from reaching other seek bars that share the same drawable state.
        if(Build.VERSION.SDK_INT >= 16) {
            seekBar.getThumb().mutate().setAlpha(0); // hide the draggable seek bar item
        }
        // Consuming every touch event stops the user from dragging, so progress changes only
        // through setProgress calls on the bar.
        seekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true; // only return true means block touch event
            }
        });
        // These casts need the layout to give each view a shape background; any other drawable
        // makes the constructor throw ClassCastException.
        inboundBackground = (GradientDrawable)inbound.getBackground();
        outboundBackground = (GradientDrawable)outbound.getBackground();
        shapeBackground = (GradientDrawable)shape.getBackground();
        log.d(TAG, " created");
    }

    public SeekBar getSeekBar(){
        return seekBar;
    }

}
