/*
 * A dial pad with a number field that autocompletes from contacts, an area code label and call,
 * text and add buttons. Each button tap sends an Operation and the typed text to the
 * DialerViewListener given to init. onFinishInflate binds the views and keeps the buttons'
 * GradientDrawable backgrounds so colorize can recolor them; init must follow it.
 * setNativeContacts builds a new suggestion adapter on each call and installs the item listener
 * that copies a chosen contact's number into the field.
 */
package flyp.android.views.fragments;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import flyp.android.R;
import flyp.android.adapters.NativeContactDialerAdapter;
import flyp.android.enums.Operation;
import flyp.android.logging.Log;
import flyp.android.pojo.contact.NativeContact;
import flyp.android.util.feature.KeyboardUtil;
import flyp.android.util.text.StyleUtil;

import java.util.List;

public class DialerView extends LinearLayout implements View.OnClickListener {

    private static final String TAG = DialerView.class.getSimpleName();

    private DialerViewListener listener;

    private TextView dialerAreaCode;
    private AutoCompleteTextView numText;
    private GradientDrawable dialButtonBackground;
    private GradientDrawable textButtonBackground;
    private NativeContactDialerAdapter adapter;
    private Context ctx;
    private StyleUtil styleUtil;
    private Log log;

    public interface DialerViewListener {
        void buttonClicked(Operation operation, String number);
    }

    public DialerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        ctx = context;
        styleUtil = StyleUtil.getInstance(getResources());
        log = Log.getInstance();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        ImageButton call = findViewById(R.id.dialer_button_call);
        ImageButton text = findViewById(R.id.dialer_button_text);
        numText = findViewById(R.id.dialer_number_text);
        // Casting to GradientDrawable throws ClassCastException during inflation if a button
        // background is another drawable type.
        dialButtonBackground = (GradientDrawable) call.getBackground();
        textButtonBackground = (GradientDrawable) text.getBackground();
        dialerAreaCode = findViewById(R.id.dialer_area_code);
        Button addContact = findViewById(R.id.dialer_button_add);

        addContact.setOnClickListener(this);
        call.setOnClickListener(this);
        text.setOnClickListener(this);
    }

    public void init(DialerViewListener listener, int backgroundColor, int textColor) {
        this.listener = listener;

        // Dial pad theme
        colorize(backgroundColor, textColor);
    }

    /**
     * A non-empty number fills the label as "decoded (number)" and the field with the number minus
     * its first character. The threshold is set to the full length, so suggestions appear only
     * after one more character is typed. For example, "+1555" prefills "1555" (4 characters) with
     * a threshold of 5.
     */
    public void addLabels(String number, String decodedNumber) {
        // Add dialer labels
        if (number.length() > 0) {
            dialerAreaCode.setText(decodedNumber + " (" + number + ")");
            numText.setText("");
            numText.append(number.substring(1));
            numText.setThreshold(number.length());
        } else {
            // An empty number clears both texts; the threshold from an earlier call stays in
            // place.
            dialerAreaCode.setText("");
            numText.setText("");
        }
    }

    public void colorize(int backgroundColor, int textColor) {
        // Sets the fill of both button backgrounds; textColor is only logged.
        dialButtonBackground.setColor(backgroundColor);
        textButtonBackground.setColor(backgroundColor);

        // Style auto-complete text view
        styleUtil.stylizeEditText(numText, backgroundColor);

        log.d(TAG, "colorized color: " + backgroundColor + " textColor: " + textColor);
    }

    public void setNativeContacts(List<NativeContact> nativeContacts) {
        // Row layout for each suggestion in the dropdown.
        final int LOOKUP_INFO = R.layout.lookup_info;
        // A null list throws NullPointerException here, before any adapter is built.
        log.d(TAG, "setting native contacts to dialer size: " + nativeContacts.size());

        adapter = new NativeContactDialerAdapter(ctx, LOOKUP_INFO, nativeContacts);
        numText.setAdapter(adapter);
        numText.setOnItemClickListener(dialerClickListener);
        // Phone input type makes the keyboard open as a number pad.
        numText.setInputType(InputType.TYPE_CLASS_PHONE);
    }

    public void clearAdapter() {
        // Empties the suggestion list; before any setNativeContacts call there is nothing to
        // clear.
        if (adapter != null) { adapter.clear(); }
    }

    public void setNumber(String number) {
        numText.setText(number);
    }

    public void openKeyboard() {
        KeyboardUtil.showKeyboard(ctx, numText);
    }

    public void closeKeyboard(Window window) {
        KeyboardUtil.closeAndHide(ctx, window, numText);
    }

    @Override
    public void onClick(View view) {
        // The add case is last, so it needs no break. If init was never called, listener is null
        // and any tap throws.
        switch (view.getId()) {
            case R.id.dialer_button_call:
                listener.buttonClicked(Operation.DIAL, numText.getText().toString());
                break;
            case R.id.dialer_button_text:
                listener.buttonClicked(Operation.TEXT, numText.getText().toString());
                break;
            case R.id.dialer_button_add:
                listener.buttonClicked(Operation.ADD_TO_CONTACT, numText.getText().toString());
        }
    }

    /**
     * Created when the view is constructed and installed by setNativeContacts.
     */
    AdapterView.OnItemClickListener dialerClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            if (adapterView != null) {
                NativeContact contact = (NativeContact) adapterView.getItemAtPosition(i);
                numText.setText("");
                // Drops the first character, the same as addLabels; for example "+15551234567"
                // becomes "15551234567". An empty stored number makes substring(1) throw.
                numText.append(contact.getNumber().substring(1));
            }
        }
    };

}
