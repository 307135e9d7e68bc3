/*
 * The incoming-call screen: it shows who is calling and offers quick reply, decline and accept.
 * Each action can be triggered from its layout, its image button or its label. All nine views
 * share one click handler, which maps view IDs to the listener methods. onFinishInflate binds the
 * views and registers the clicks, and init must then supply the listener and the caller text
 * before any tap, because onClick calls the listener without a null check. animate runs an
 * animation over the three circle images.
 */
package flyp.android.views.activities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import flyp.android.R;
import flyp.android.anim.FlypAnimator;
import flyp.android.logging.Log;

public class InboundCallView extends RelativeLayout implements View.OnClickListener {
    private static final String TAG = "InboundCallView";
    private Log log;

    private InboundCallViewListener listener;
    public interface InboundCallViewListener {
        void onAcceptPressed();
        void onDeclinePressed();
        void onQuickReplyPressed();
    }

    private TextView tPersona, tContactName, tContactNumber;
    private LinearLayout lQuickReply, lDecline, lAccept;
    private ImageView circleOne, circleTwo, circleThree;

    public InboundCallView(Context context, AttributeSet attrs) {
        super (context, attrs);
        log = Log.getInstance();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        tPersona = findViewById(R.id.inbound_call_persona);
        tContactName = findViewById(R.id.inbound_call_contact_name);
        tContactNumber = findViewById(R.id.inbound_call_contact_number);

        lQuickReply = findViewById(R.id.inbound_call_quick_reply_layout);
        lDecline = findViewById(R.id.inbound_call_decline_layout);
        lAccept = findViewById(R.id.inbound_call_accept_layout);

        circleOne = findViewById(R.id.inbound_call_circle_one);
        circleTwo = findViewById(R.id.inbound_call_circle_two);
        circleThree = findViewById(R.id.inbound_call_circle_three);

        // The buttons and labels are only needed for click registration, so they stay local rather
        // than becoming fields.
        final ImageButton bQuickReply = findViewById(R.id.inbound_call_quick_reply_button);
        final ImageButton bDecline = findViewById(R.id.inbound_call_decline_button);
        final ImageButton bAccept = findViewById(R.id.inbound_call_accept_button);

        final TextView tQuickReply = findViewById(R.id.inbound_call_quick_reply_text);
        final TextView tDecline = findViewById(R.id.inbound_call_decline_text);
        final TextView tAccept = findViewById(R.id.inbound_call_accept_text);

        // Registering the container and both of its children means a tap reaches this handler
        // whichever of them receives it, since a clickable child takes the tap before its parent.
        lQuickReply.setOnClickListener(this);
        lDecline.setOnClickListener(this);
        lAccept.setOnClickListener(this);

        bQuickReply.setOnClickListener(this);
        bDecline.setOnClickListener(this);
        bAccept.setOnClickListener(this);

        tQuickReply.setOnClickListener(this);
        tDecline.setOnClickListener(this);
        tAccept.setOnClickListener(this);
    }

    public void init(InboundCallViewListener lsn, String persona, String personaNumber, String contactName, String contactNum) {
        listener = lsn;
        // The line reads like "Incoming call: Work (number)" for a persona named Work.
        tPersona.setText("Incoming call: " + persona + " (" + personaNumber + ")");
        tContactName.setText(contactName);
        tContactNumber.setText(contactNum);
    }

    @Override
    public void onClick(View v) {
        // The IDs are grouped by action, so the three views of one action behave the same; any
        // other ID does nothing.
        switch(v.getId()) {
            case R.id.inbound_call_quick_reply_button:
            case R.id.inbound_call_quick_reply_text:
            case R.id.inbound_call_quick_reply_layout:
                listener.onQuickReplyPressed();
                break;

            case R.id.inbound_call_decline_button:
            case R.id.inbound_call_decline_text:
            case R.id.inbound_call_decline_layout:
                listener.onDeclinePressed();
                break;

            case R.id.inbound_call_accept_button:
            case R.id.inbound_call_accept_text:
            case R.id.inbound_call_accept_layout:
                listener.onAcceptPressed();
                break;
        }
    }

    public void animate(Context ctx) {
        // A new animator is built on every call, using the context passed in rather than one held
        // by this view.
        FlypAnimator flypAnimator = new FlypAnimator(ctx);
        flypAnimator.animate(circleOne, circleTwo, circleThree);
    }
}
