/*
 * A footer bar with cancel and send buttons that passes their clicks on to a FooterListener.
 * onFinishInflate finds both buttons in the inflated layout and makes this view their click
 * handler. init has to supply the listener before the first click, because onClick calls it
 * directly.
 */
package flyp.android.views.activities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import flyp.android.R;

public class AudioRecordFooter extends LinearLayout implements View.OnClickListener {

    private static final String TAG = "AudioRecordFooter";

    private Button bCancel;
    private Button bSend;

    private FooterListener listener;

    public interface FooterListener {
        void pressedCancel();
        void pressedSend();
    }

    public AudioRecordFooter(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        bCancel = findViewById(R.id.ar_button_cancel);
        bSend = findViewById(R.id.ar_button_send);

        bCancel.setOnClickListener(this);
        bSend.setOnClickListener(this);
    }

    public void init(FooterListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {

        // Clicks from any other view id fall through with no effect.
        switch (v.getId()) {

            case R.id.ar_button_cancel: {
                listener.pressedCancel();
                break;
            }

            case R.id.ar_button_send: {
                listener.pressedSend();
                break;
            }
        }
    }
}
