/*
 * Handles the answer to the trial-expired dialog: a positive press opens an upgrade destination
 * chosen by the Build flags, and a negative press does nothing.
 */
package flyp.android.listeners;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import flyp.android.activities.PurchaseSetupActivity;
import flyp.android.config.Build;
import flyp.android.config.PurchaseType;
import flyp.android.dialogs.GenericDialogFragment;

/**
 * Purpose:
 * Sends the user to upgrade once the trial has expired: the purchase setup screen
 * for Flyp and Izzi builds, the Play Store listing otherwise.
 */

public class ExpirationAlertListener implements GenericDialogFragment.GenericDialogListener {

    private Context ctx;
    private String sourceTag;

    public ExpirationAlertListener(Context ctx, String sourceTag) {
        this.ctx = ctx;
        this.sourceTag = sourceTag;
    }

    @Override
    public void positivePressed(boolean positive) {
        // Only a positive press acts; false returns without starting anything.
        if (positive) {
            if (Build.isFlyp() || Build.isIzzi()) {
                Intent myIntent = new Intent(ctx, PurchaseSetupActivity.class);
                myIntent.putExtra("purchase_type", PurchaseType.TRIAL_UPGRADE);
                myIntent.putExtra("SOURCE_TAG", sourceTag);
                // NEW_TASK is needed because ctx may be an application or service context rather
                // than an Activity, and Android refuses to start an activity from such a context
                // without this flag.
                myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivity(myIntent);
            } else {
                // If no installed app handles this market URI, startActivity throws
                // ActivityNotFoundException, which nothing here catches.
                Intent marketIntent = new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=flyp.android"));

                marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                ctx.startActivity(marketIntent);
            }
        }
    }
}
