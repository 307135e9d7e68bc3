/*
 * Shows the settings panel for one persona's phone number and sends taps on its rows to a
 * SoloNumberSettingsListener. After inflation it looks up its child views and points eight rows
 * and a recharge button at one onClick switch, which dispatches by view id. init must run before
 * any draw call or tap: it stores the MDNUtil and listener those methods use, tints the recharge
 * button, draws the number, balances and do-not-disturb state, and lets DND taps through.
 * drawPersona and drawDndStatus can be called again later to repaint from fresh data.
 */
package flyp.android.views.activities;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import flyp.android.R;
import flyp.android.pojo.persona.Persona;
import flyp.android.pojo.purchase.SystemPlanItem;
import flyp.android.util.text.MDNUtil;

public class SoloNumberSettingsView extends LinearLayout implements View.OnClickListener{

    private static final String TAG = "SoloNumberSettingsView";

    private TextView tNumber, tMinutes, tSms, tDays, dndText;
    private Button bRecharge;
    private TableRow trRecharge;
    private View dndView;
    /**
     * Read once, when the view is built, and used only by drawDndStatus to load the two
     * notification drawables.
     */
    private Resources resources = getResources();

    /**
     * Set only by init, and drawPersona dereferences it, so drawing before init throws a
     * NullPointerException.
     */
    private MDNUtil mdnUtil;

    /**
     * Starts false, so taps on the DND row are dropped until init or enableDndStatusChange sets
     * it.
     */
    private boolean enableDndChange;

    /**
     * Set by init; every branch of onClick calls it, so it must be set before the user can tap.
     */
    private SoloNumberSettingsListener listener;

    public SoloNumberSettingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        // Children from the XML layout exist only after inflation finishes, which is why the
        // lookups happen here and not in the constructor.
        super.onFinishInflate();

        tNumber = (TextView) findViewById(R.id.solo_number_settings_number);
        tMinutes = (TextView) findViewById(R.id.solo_number_settings_minutes);
        tSms = (TextView) findViewById(R.id.solo_number_settings_sms);
        tDays = (TextView) findViewById(R.id.solo_number_settings_days);
        bRecharge = (Button) findViewById(R.id.solo_number_settings_recharge_button);
        trRecharge = (TableRow) findViewById(R.id.solo_number_settings_recharge_row);
        dndText = (TextView) findViewById(R.id.solo_number_settings_dnd_text);
        dndView = findViewById(R.id.solo_number_settings_dnd_view);

        // These rows are needed only to attach the click listener, so they stay local.
        TableRow changeName = (TableRow) findViewById(R.id.solo_number_settings_change_name);
        TableRow greeting = (TableRow) findViewById(R.id.solo_number_settings_greeting);
        TableRow dnd = (TableRow) findViewById(R.id.solo_number_settings_dnd);
        TableRow share = (TableRow) findViewById(R.id.solo_number_settings_share);
        TableRow recharge = (TableRow) findViewById(R.id.solo_number_settings_recharge);
        TableRow color = (TableRow) findViewById(R.id.solo_number_settings_color);
        TableRow faq = (TableRow) findViewById(R.id.solo_number_settings_faq);
        TableRow report = (TableRow) findViewById(R.id.solo_number_settings_report);

        // All nine targets share this view as listener; onClick tells them apart by view id.
        bRecharge.setOnClickListener(this);
        changeName.setOnClickListener(this);
        greeting.setOnClickListener(this);
        dnd.setOnClickListener(this);
        share.setOnClickListener(this);
        recharge.setOnClickListener(this);
        color.setOnClickListener(this);
        faq.setOnClickListener(this);
        report.setOnClickListener(this);
    }

    /**
     * Must run after onFinishInflate, because refreshColor and the draw methods use the views
     * found there.
     */
    public void init(Persona selectedPersona, SystemPlanItem systemPlanItem, int color, MDNUtil mdnUtil, SoloNumberSettingsListener listener) {
        this.mdnUtil = mdnUtil;
        this.listener = listener;

        refreshColor(color);
        drawPersona(selectedPersona, systemPlanItem);
        drawDndStatus(selectedPersona);
        enableDndStatusChange(true);
    }

    public void drawPersona(Persona persona, SystemPlanItem sp) {
        // Each redraw starts with the recharge row and button hidden; any of the three checks
        // below can reveal them, and none hides them again, so they stay shown if any one balance
        // is exhausted.
        trRecharge.setVisibility(View.GONE);
        bRecharge.setVisibility(View.GONE);

        tNumber.setText(mdnUtil.formatInternational(persona.getNumber(), persona.getCountryCode()));

        // Low balances are shown in red; an exhausted balance reveals the recharge option
        int minutesLeft = persona.getMinutesLeft();
        // Example: 20 minutes shows plain "20", 10 shows a red "10", and 0 shows a red "0" and
        // reveals recharge; an unlimited plan shows "Unlimited" whatever the count, so it never
        // reveals recharge.
        String minutes = ""+minutesLeft;
        if(sp.isUnlimitedMinutes()) {
            minutes = "Unlimited";
        }else if (minutesLeft <= 15) {
            minutes = "<font color='#f04548'>" + minutesLeft + "</font>";
            if(minutesLeft <= 0) {
                trRecharge.setVisibility(View.VISIBLE);
                bRecharge.setVisibility(View.VISIBLE);
            }
        }

        // Same rules as minutes: at or below 15 the count turns red, at or below 0 recharge
        // appears, and an unlimited plan overrides both.
        int smsLeft = persona.getSmsLeft();
        String sms = "" + smsLeft;
        if(sp.isUnlimitedSms()) {
            sms = "Unlimited";
        }else if (smsLeft <= 15) {
            sms = "<font color='#f04548'>" + smsLeft + "</font>";
            if(smsLeft <= 0) {
                trRecharge.setVisibility(View.VISIBLE);
                bRecharge.setVisibility(View.VISIBLE);
            }
        }

        // The expiry count comes back as a String and is parsed here, so a non-numeric value
        // throws NumberFormatException.
        int daysUntil = Integer.parseInt(persona.getDaysUntilExpiration(true, true));
        String days = "" + daysUntil;
        // Example: 0 or fewer days shows "Inactive" or "Expired" in red and reveals recharge, 7
        // shows a red "7", and 8 shows a plain "8".
        if (daysUntil <= 0) {
            if(persona.isInactive()){
                days = "<font color='#f04548'>Inactive</font>";
            }else{
                days = "<font color='#f04548'>Expired</font>";
            }
            trRecharge.setVisibility(View.VISIBLE);
            bRecharge.setVisibility(View.VISIBLE);
        } else if (daysUntil <= 7) {
            days = "<font color='#f04548'>" + daysUntil + "</font>";
        }

        // Html.fromHtml turns the font tags into colour spans; plain numbers and "Unlimited" pass
        // through as text.
        tMinutes.setText(Html.fromHtml(minutes), TextView.BufferType.SPANNABLE);
        tSms.setText(Html.fromHtml(sms), TextView.BufferType.SPANNABLE);
        tDays.setText(Html.fromHtml(days), TextView.BufferType.SPANNABLE);
    }

    /**
     * Only gates whether DND row taps reach the listener; it does not change how the row looks.
     */
    public void enableDndStatusChange(boolean enable){
        this.enableDndChange = enable;
    }

    public void drawDndStatus(Persona persona) {
        // Only the exact status "donotdisturb" counts as on; any other status is shown as off.
        if (persona.getStatus().equals("donotdisturb")) {
            dndText.setText(R.string.dnd_on);
            dndView.setBackground(resources.getDrawable(R.drawable.ic_notifications_off_gray));
        } else {
            dndText.setText(R.string.dnd_off);
            dndView.setBackground(resources.getDrawable(R.drawable.ic_notifications_active_gray));
        }
    }

    @Override
    public void onClick(View view) {
        // An id with no case falls through and nothing happens.
        switch(view.getId()){
            case R.id.solo_number_settings_change_name:
                listener.onChangeNamePressed();
                break;
            case R.id.solo_number_settings_greeting:
                listener.onGreetingPressed();
                break;
            case R.id.solo_number_settings_dnd:
                if(enableDndChange) {
                    listener.onDNDPressed();
                }
                break;
            case R.id.solo_number_settings_share:
                listener.onSharePressed();
                break;
            // The recharge row and the separate recharge button both lead to the same callback.
            case R.id.solo_number_settings_recharge:
            case R.id.solo_number_settings_recharge_button:
                listener.onRechargePressed();
                break;
            case R.id.solo_number_settings_color:
                listener.onColorPressed();
                break;
            case R.id.solo_number_settings_faq:
                listener.onFaqPressed();
                break;
            case R.id.solo_number_settings_report:
                listener.onReportPressed();
                break;
        }
    }

    /**
     * Only the recharge button takes the colour; no other view is tinted.
     */
    public void refreshColor(int color) {
        bRecharge.setBackgroundColor(color);
    }

    public interface SoloNumberSettingsListener {
        void onChangeNamePressed();
        void onGreetingPressed();
        void onDNDPressed();
        void onSharePressed();
        void onRechargePressed();
        void onColorPressed();
        void onFaqPressed();
        void onReportPressed();
    }
}
