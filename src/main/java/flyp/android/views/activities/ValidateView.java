/*
 * A LinearLayout that collects a verification code and hands it to the hosting Context, which the
 * constructor casts to ValidateViewListener. After inflation the OK button looks disabled and the
 * progress widgets are hidden. init() must be called next to wire the button click, the keyboard
 * Done action and a length check that makes the button clickable once the field holds four or more
 * characters. setPin() fills the field and switches to a progress display, and resetView()
 * restores the entry state. Both submit paths go through getPin(), which also records an analytics
 * event.
 */
package flyp.android.views.activities;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import flyp.android.FlypApp;
import flyp.android.R;
import flyp.android.logging.Log;
import flyp.android.util.analytics.StatTracker;
import flyp.android.util.feature.KeyboardUtil;

public class ValidateView extends LinearLayout implements View.OnClickListener {

    private static final String TAG        = "ValidateView";
    private ValidateViewListener listener;
    private Context              ctx;
    private EditText             pin;
    private Button               okButton;
    private TextView             validateText;
    private ProgressBar          progressBar;
    private TextView             progressText;
    private StatTracker          statTracker;
    private Log                  log;
    public interface ValidateViewListener {
        void submit(String pin);
    }

    public ValidateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ctx = context;
        // The cast throws ClassCastException if the inflating Context does not implement
        // ValidateViewListener, so this view only works inside such a Context.
        listener = (ValidateViewListener) ctx;
        statTracker = FlypApp.getStatTracker();
        log = Log.getInstance();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        pin = (EditText) findViewById(R.id.validate_pin);
        okButton = (Button) findViewById(R.id.validate_ok);
        validateText = (TextView) findViewById(R.id.validate_text);
        progressBar = (ProgressBar) findViewById(R.id.validate_progressBar);
        progressText = (TextView) findViewById(R.id.validate_progressText);
        progressBar.setVisibility(GONE);
        progressText.setVisibility(GONE);
        // The button starts greyed and unclickable; only the text watcher added in init() makes it
        // clickable again.
        disableOkButton();
    }

    public void init() {
        okButton.setOnClickListener(this);
        pin.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Done key submits whatever has been typed, without the four-character check
                // that governs the OK button.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    listener.submit(getPin());
                    return true;
                }
                return false;
            }
        });

        pin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // With three characters the button stays unclickable; typing a fourth makes it
                // clickable, and deleting back to three disables it again.
                if (pin.getText().length() < 4) {
                    disableOkButton();
                } else {
                    enableOkButton();
                }
            }
        });
    }

    public void enableOkButton() {
        okButton.setClickable(true);
        okButton.setTextColor(getResources().getColor(R.color.white));
    }

    public void disableOkButton() {
        // Only clickability and text colour change here; the enabled flag is toggled separately by
        // setPin() and resetView().
        okButton.setClickable(false);
        okButton.setTextColor(getResources().getColor(R.color.hint_foreground_holo_dark));
    }

    public void closeKeyboard(Window window) {
        log.d(TAG, "closeKeyboard");
        KeyboardUtil.closeAndHide(ctx, window, pin);
    }

    public void openKeyboard() {
        // Any Throwable from requesting focus or showing the keyboard is swallowed, so this call
        // never propagates an error to its caller.
        try {
            log.d(TAG, "openKeyboard");
            pin.requestFocus();
            KeyboardUtil.showKeyboard(ctx, pin);
        } catch (Throwable t) {
            /* Do nothing */
        }
    }

    public String getPin() {
        // The event is recorded on every call, so each submit from the button or the Done key logs
        // one input.
        statTracker.onVerificationCodeInput("ValidateView", "userEntered");
        Editable e = pin.getText();
        if (e != null) {
            return e.toString();
        } else {
            return "";
        }
    }

    public void setPin(String s) {
        pin.setText(s);
        validateText.setVisibility(GONE);
        // This uses setEnabled, which is independent of the setClickable calls made by the length
        // check.
        okButton.setEnabled(false);
        progressBar.setVisibility(VISIBLE);
        progressText.setVisibility(VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.validate_ok:
                listener.submit(getPin());
                break;
            default:
                break;
        }
    }

    public void resetView() {
        // Posting to the pin field's message queue runs the reset on the UI thread, so resetView()
        // can be called from a non-UI callback.
        pin.post(new Runnable() {
            @Override
            public void run() {
                validateText.setVisibility(VISIBLE);
                okButton.setEnabled(true);
                progressBar.setVisibility(GONE);
                progressText.setVisibility(GONE);
                pin.setText("");
            }
        });
    }
}
