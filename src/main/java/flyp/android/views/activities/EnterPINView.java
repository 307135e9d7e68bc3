/*
 * A four-box passcode entry screen: a transparent EditText takes the keyboard input and four
 * buttons mirror its characters one per box. init must run after inflation and before any typing,
 * since it stores the listener and installs the TextWatcher that drives the boxes. When the text
 * reaches exactly four characters the code is passed to the listener and the progress bar appears.
 * resetView hides the bar and clears the field, and the watcher then blanks the boxes.
 * addPinToView sets the text directly and follows the same path as typed input.
 */
package flyp.android.views.activities;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import flyp.android.R;
import flyp.android.logging.Log;
import flyp.android.util.feature.KeyboardUtil;

public class EnterPINView extends LinearLayout {
    private static final String TAG = "EnterPINView";


    private Context ctx;
    private TextView tInstructions;
    private EditText editText;
    private Button pin1, pin2, pin3, pin4;
    private ProgressBar progressBar;

    private PINViewListener listener;
    private Log log;


    public interface PINViewListener {
        void onPinEntered(String pin);
    }

    public EnterPINView(Context context, AttributeSet attrs) {
        super (context, attrs);
        ctx = context;
        log = Log.getInstance();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        editText = findViewById(R.id.enterpin_et);

        pin1 = findViewById(R.id.enterpin_1);
        pin2 = findViewById(R.id.enterpin_2);
        pin3 = findViewById(R.id.enterpin_3);
        pin4 = findViewById(R.id.enterpin_4);

        tInstructions = findViewById(R.id.enterpin_instructions);
        progressBar = findViewById(R.id.enterpin_progressbar);

        // Alpha 0 hides the field while it stays in the layout and can still take focus and
        // keyboard input; the four buttons are what the user sees.
        editText.setAlpha(0f);
        progressBar.setVisibility(GONE);
    }

    public void init(String NumberOrEmail, PINViewListener lsn) {
        listener = lsn;

        // The message is two string resources joined around the target, so "x" gives "<sent
        // to>x.\n<please enter>".
        tInstructions.setText(ctx.getString(R.string.a_passcode_has_been_sent_to) + NumberOrEmail + ".\n" + ctx.getString(R.string.please_enter_the_passcode_below_to_continue));

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This reads the field itself rather than s; both hold the same text here, and the
                // length picks how many boxes to fill.
                final String input = String.valueOf(editText.getText());

                // Lengths above 4 match no case, so the boxes keep whatever they showed before.
                switch (input.length()) {
                    case 0:
                        pin1.setText("");
                        pin2.setText("");
                        pin3.setText("");
                        pin4.setText("");
                        break;

                    // Each case clears the boxes past the current length, so deleting from "123"
                    // down to "12" also blanks the third box.
                    case 1:
                        pin1.setText(String.valueOf(input.charAt(0)));
                        pin2.setText("");
                        pin3.setText("");
                        pin4.setText("");
                        break;

                    case 2:
                        pin1.setText(String.valueOf(input.charAt(0)));
                        pin2.setText(String.valueOf(input.charAt(1)));
                        pin3.setText("");
                        pin4.setText("");
                        break;

                    case 3:
                        pin1.setText(String.valueOf(input.charAt(0)));
                        pin2.setText(String.valueOf(input.charAt(1)));
                        pin3.setText(String.valueOf(input.charAt(2)));
                        pin4.setText("");
                        break;

                    case 4:
                        pin1.setText(String.valueOf(input.charAt(0)));
                        pin2.setText(String.valueOf(input.charAt(1)));
                        pin3.setText(String.valueOf(input.charAt(2)));
                        pin4.setText(String.valueOf(input.charAt(3)));

                        // Submission happens only at exactly four characters, so the listener
                        // fires once per transition to length 4 and not again on later edits.
                        validate(input);
                        break;
                }
            }
        });
    }

    public void closeKeyboard(Window window) {
        log.d(TAG, "closeKeyboard");
        KeyboardUtil.closeAndHide(ctx, window, editText);
    }

    public void openKeyboard() {
        // Any Throwable from focusing or showing the keyboard is swallowed, so the caller never
        // sees a failure from this method.
        try {
            log.d(TAG, "openKeyboard");
            editText.requestFocus();

            KeyboardUtil.showKeyboard(ctx, editText);
        } catch (Throwable t) { /* bury it */ }
    }

    /**
     * The listener comes from init, so this fails if init never ran; the progress bar then stays
     * visible until resetView is called.
     */
    public void validate(String input) {
        listener.onPinEntered(input);
        progressBar.setVisibility(VISIBLE);
    }

    public void resetView() {
        progressBar.setVisibility(GONE);
        // Clearing the text makes the watcher see length 0, which blanks all four boxes.
        editText.setText("");
    }

    public void addPinToView(String pin) {
        // Setting a four-character pin here runs the watcher and submits it at once, just as
        // typing would.
        editText.setText(pin);
    }
}
