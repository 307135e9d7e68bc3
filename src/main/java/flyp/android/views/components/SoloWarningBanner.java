/*
 * Shows or hides a warning row built from a persona's account state and its plan. draw checks the
 * cases in a fixed order: inactive, expired, seven days or fewer to expiry, low allowance on a
 * fully capped plan, then an exhausted monthly cap on an unlimited plan. The first case that
 * matches sets the title and text and makes the row visible; if none matches, remove hides it.
 * capType is reset on each draw and set only in the three exceeded-cap branches. onFinishInflate
 * binds the child views, so it must run before draw or remove.
 */
package flyp.android.views.components;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import flyp.android.R;
import flyp.android.enums.CapType;
import flyp.android.pojo.persona.Persona;
import flyp.android.pojo.purchase.SystemPlanItem;

public class SoloWarningBanner extends LinearLayout {

    private static final String TAG = SoloWarningBanner.class.getSimpleName();

    private TableRow root;
    private TextView title;
    private TextView text;

    private Resources res;
    private CapType capType = CapType.NOT_UNLIMITED;

    /**
     * Reports the cap kind chosen by the latest draw; it stays NOT_UNLIMITED when that draw showed
     * any other warning or hid the row.
     */
    public CapType getCapType() {
        return this.capType;
    }

    public SoloWarningBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        res = getResources();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        root = findViewById(R.id.solo_warning_root);
        title = findViewById(R.id.solo_warning_title);
        text = findViewById(R.id.solo_warning_text);
    }

    public void draw(Persona persona, SystemPlanItem planItem) {
        // Reset first so a cap type from an earlier exceeded-cap draw does not survive a draw that
        // picks another branch.
        capType = CapType.NOT_UNLIMITED;

        if (persona == null) {
            remove();
            return;
        }

        // Low means at or below 10% of the maximum. For example, a maximum of 500 gives a
        // threshold of 50.0, so 50 left is low and 51 is not; a maximum of 0 makes only 0 or less
        // low.
        boolean isLowOnMinutes = persona.getMinutesLeft() <= persona.getMaxMinutes() * .1;
        boolean isLowOnSMS = persona.getSmsLeft() <= persona.getMaxSMS() * .1;

        // parseInt throws NumberFormatException if the returned text is not a plain integer. Zero
        // and negative day counts also count as low here.
        boolean isLowOnDate = Integer.parseInt(persona.getDaysUntilExpiration(true, true)) <= 7;

        // Show the appropriate banner
        if (persona.isInactive()) {
            title.setText(res.getString(R.string.notif_inactive));
            text.setText(res.getString(R.string.notif_inactive_recharge));
            root.setVisibility(VISIBLE);
        } else if (persona.isExpired()) {
            title.setText(res.getString(R.string.notif_expired));
            text.setText(res.getString(R.string.notif_expired_recharge));
            root.setVisibility(VISIBLE);
        } else if (isLowOnDate) {
            title.setText(res.getString(R.string.notif_warning) + " - " + res.getString(R.string.notif_date));
            text.setText(res.getString(R.string.notif_calls_sms));
            root.setVisibility(VISIBLE);
        } else if (!planItem.isUnlimitedSms() && !planItem.isUnlimitedMinutes()) {
            if (isLowOnMinutes && isLowOnSMS && planItem.isSmsEnabled() && planItem.isVoiceEnabled()) {
                title.setText(res.getString(R.string.notif_warning) + " - " + res.getString(R.string.notif_plan));
                text.setText(res.getString(R.string.notif_calls_sms));
                root.setVisibility(VISIBLE);
            } else if (isLowOnMinutes && planItem.isVoiceEnabled()) {
                title.setText(res.getString(R.string.notif_warning) + " - " + res.getString(R.string.notif_minutes));
                text.setText(res.getString(R.string.notif_incoming_calls));
                root.setVisibility(VISIBLE);
            } else if (isLowOnSMS && planItem.isSmsEnabled()) {
                title.setText(res.getString(R.string.notif_warning) + " - " + res.getString(R.string.notif_sms));
                text.setText(res.getString(R.string.notif_new_sms));
                root.setVisibility(VISIBLE);
            } else {
                remove();
            }
        } else if (planItem.isUnlimitedMinutes() && planItem.isUnlimitedSms()
                && persona.getMinutesLeft() <= 0 && persona.getSmsLeft() <= 0) {

            capType = CapType.UNLIMITED_SMS_MINUTES;
            title.setText(res.getString(R.string.notif_warning) + " - " + res.getString(R.string.exceeded_monthly_cap));
            text.setText(res.getString(R.string.sms_minutes_exceeded) + " " + res.getString(R.string.sms_minutes_if));
            root.setVisibility(VISIBLE);
        } else if (planItem.isUnlimitedMinutes() && persona.getMinutesLeft() <= 0) {

            capType = CapType.UNLIMITED_MINUTES;
            title.setText(res.getString(R.string.notif_warning) + " - " + res.getString(R.string.exceeded_monthly_cap));
            text.setText(res.getString(R.string.minutes_exceeded) + " " + res.getString(R.string.sms_minutes_if));
            root.setVisibility(VISIBLE);
        } else if (planItem.isUnlimitedSms() && persona.getSmsLeft() <= 0) {

            capType = CapType.UNLIMITED_SMS;
            title.setText(res.getString(R.string.notif_warning) + " - " + res.getString(R.string.exceeded_monthly_cap));
            text.setText(res.getString(R.string.sms_exceeded) + " " + res.getString(R.string.sms_minutes_if));
            root.setVisibility(VISIBLE);
        } else {
            remove();
        }
    }

    /**
     * Hides only the inner row, not this layout, and leaves capType as it is.
     */
    public void remove() {
        root.setVisibility(GONE);
    }

}
