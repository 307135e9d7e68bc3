/*
 * A settings panel for one number. It shows the number's name, badge text, color, do-not-disturb
 * switch and an optional expiry line with a subscribe button, and lets the name be edited in
 * place. The constructor grabs shared helpers, onFinishInflate binds the child views and wires
 * their listeners, and the host then calls setup (and refreshColor whenever the color changes) to
 * fill them. User actions are reported to the host through ViewListener, and the host reads the
 * results back through getName and getDndEnabled.
 */
package flyp.android.views.activities;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import flyp.android.FlypApp;
import flyp.android.R;
import flyp.android.util.analytics.StatTracker;
import flyp.android.util.text.StyleUtil;

/**
 * Every click and touch handler calls the listener without a check, so setListener must run before
 * the user can interact with the view.
 */
public class NumberSettingsView extends LinearLayout implements View.OnClickListener {
    private Button bPersonaBadge, bSubscribe;
    private TextView tPersonaName, tExpiry;
    private EditText ePersonaName;
    private TableRow trGreeting, trColor, trShare;
    private LinearLayout lPersonaLayout;
    private SwitchCompat dndSwitch;
    private Context ctx;

    private StatTracker statTracker;

    private StyleUtil styleUtil;

    private static final String TAG = NumberSettingsView.class.getSimpleName();

    private ViewListener listener;

    /**
     * Returns the live Editable of the name field, so the value reflects any unsaved edits the
     * user has typed.
     */
    public Editable getName() {
        return ePersonaName.getText();
    }

    /**
     * Reads the switch state directly instead of a cached copy, so it matches whatever the user
     * last toggled.
     */
    public boolean getDndEnabled() {
        return dndSwitch.isChecked();
    }

    /**
     * Callbacks the host implements. changeMade fires both when the name field is touched and when
     * the switch is clicked.
     */
    public interface ViewListener {
        void changeColor();

        void greetingPressed();

        void sharePressed();

        void changeMade();

        void subscribePressed();
    }

    public void setListener(ViewListener listener) {
        this.listener = listener;
    }

    /**
     * Only non-view helpers are set up here; child views do not exist until inflation finishes.
     */
    public NumberSettingsView(Context context, AttributeSet attrs) {
        super(context, attrs);

        ctx = context;

        styleUtil = StyleUtil.getInstance(getResources());

        statTracker = FlypApp.getStatTracker();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        lPersonaLayout = findViewById(R.id.ns_personaLayout);
        bPersonaBadge = findViewById(R.id.ns_personaBadge);
        tPersonaName = findViewById(R.id.ns_personaName);

        tExpiry = findViewById(R.id.ns_expiryText);
        bSubscribe = findViewById(R.id.ns_subscribeButton);
        ePersonaName = findViewById(R.id.ns_EditName);
        dndSwitch = findViewById(R.id.ns_dndSwitch);
        trGreeting = findViewById(R.id.ns_Greeting);
        trShare = findViewById(R.id.ns_Share);
        trColor = findViewById(R.id.ns_Color);

        // Pressing Done on the keyboard records a name-edit stat and hides the keyboard. Returning
        // true consumes the action; any other action returns false so the default handling still
        // runs.
        ePersonaName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    statTracker.onEditName(TAG);
                    closeKeyboard();
                    return true;
                }
                return false;
            }
        });

        // The handler runs for every touch event on the field, so changeMade can fire several
        // times in one gesture. Returning false leaves the touch to the EditText, so focus and
        // cursor placement still work.
        ePersonaName.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                listener.changeMade();
                return false;
            }
        });

        bSubscribe.setOnClickListener(this);
        dndSwitch.setOnClickListener(this);
        trGreeting.setOnClickListener(this);
        trShare.setOnClickListener(this);
        trColor.setOnClickListener(this);
    }

    /**
     * One handler serves all five clickable views and routes each by its view id. Any other id is
     * ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ns_Greeting:
                listener.greetingPressed();
                break;
            case R.id.ns_Color:
                listener.changeColor();
                break;
            case R.id.ns_Share:
                listener.sharePressed();
                break;
            case R.id.ns_dndSwitch:
                listener.changeMade();
                break;
            case R.id.ns_subscribeButton:
                listener.subscribePressed();
                break;
        }
    }

    /**
     * Must run after inflation. The name goes to both the read-only label and the edit field so
     * they start in sync. The expiry row and subscribe button are only ever made visible here: a
     * null or empty expiry leaves them as the layout defines them, and a later call never hides
     * them again.
     */
    public void setup(String name, CharSequence mask, boolean dnd, int color, String expiry) {
        bPersonaBadge.setText(mask);
        dndSwitch.setChecked(dnd);
        tPersonaName.setText(name);
        ePersonaName.setText(name);
        refreshColor(color);
        if (expiry != null && expiry.length() > 0) {
            tExpiry.setText(expiry);
            tExpiry.setVisibility(VISIBLE);
            bSubscribe.setVisibility(VISIBLE);
        }
    }

    /**
     * Applies one color to the header background, the badge text, and the name field's underline
     * and cursor, keeping the header and the editor matched.
     */
    public void refreshColor(int color) {
        lPersonaLayout.setBackgroundColor(color);
        bPersonaBadge.setTextColor(color);

        styleUtil.setEditTextBottomLineColor(ePersonaName, color);
        styleUtil.setCursorColor(ePersonaName, color);
    }

    /**
     * Hides the soft keyboard using the name field's window token; flag 0 requests no special hide
     * behavior.
     */
    private void closeKeyboard() {
        InputMethodManager imm = (InputMethodManager) ctx.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(ePersonaName.getWindowToken(), 0);
    }
}
