/*
 * Binds a message field and a two-button radio group to one quick reply's text and action. init
 * relies on the views found in onFinishInflate, so it can only run after inflation; it fills both
 * controls, puts the cursor after the text and asks the window to show the keyboard. getMessage
 * and getAction read the edits back, the radio choice mapped to the drop or voicemail constant.
 */
package flyp.android.views.fragments;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import flyp.android.R;
import flyp.android.config.Data;
import flyp.android.util.feature.KeyboardUtil;

/**
 * Edits one quick reply: its text, and whether the call then goes to voicemail or is dropped.
 */
public class QuickReplySettingsView extends RelativeLayout {

    private static final String TAG = QuickReplySettingsView.class.getSimpleName();

    private EditText message;
    private RadioGroup action;

    public QuickReplySettingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        message = findViewById(R.id.quickreply_settings_message);
        action = findViewById(R.id.quickreply_settings_action);
    }

    /**
     * Any action other than "drop" is shown as voicemail.
     */
    public void init(Window window, String greetingAction, String text) {
        message.setText(text);
        if (text != null) {
            // Cursor after the last character so typing adds to the reply; skipped for null text,
            // which has no length.
            message.setSelection(text.length());
        }

        if (Data.GREETING_ACTION_DROP.equals(greetingAction)) {
            action.check(R.id.quickreply_settings_drop);
        } else {
            action.check(R.id.quickreply_settings_voicemail);
        }

        // The text is what gets edited, so the keyboard opens with the screen.
        message.requestFocus();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    public void closeKeyboard(Activity activity) {
        KeyboardUtil.closeAndHide(activity, activity.getWindow(), message);
    }

    public String getMessage() {
        return message.getText().toString();
    }

    public String getAction() {
        if (action.getCheckedRadioButtonId() == R.id.quickreply_settings_drop) {
            return Data.GREETING_ACTION_DROP;
        }
        // Also reached when no button is checked, so the result is voicemail unless drop is
        // explicitly chosen.
        return Data.GREETING_ACTION_VOICEMAIL;
    }
}
