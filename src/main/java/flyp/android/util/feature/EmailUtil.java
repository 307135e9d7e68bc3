/*
 * Static helpers that open the user's mail app through a chooser. They can write a minutes-cap
 * request, a cap request for a given CapType, or feedback whose body holds the account number, app
 * and Android versions, and country, with an optional screenshot attached. getPrimaryEmail reads
 * the first Google account on the device.
 */
package flyp.android.util.feature;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.Nullable;

import flyp.android.FlypApp;
import flyp.android.R;
import flyp.android.enums.CapType;
import flyp.android.logging.Log;
import flyp.android.pojo.Client;

import java.io.File;

public class EmailUtil {

    private static final String TAG = "EmailUtil";
    /**
     * Obtained once, when the class loads, and shared by every static method.
     */
    private static Log log = Log.getInstance();

    /**
     * Returns an empty string on any failure, such as having no Google account, where reading
     * index 0 throws, or when the account lookup itself throws.
     */
    public static String getPrimaryEmail(Context ctx){
        try {
            AccountManager am = AccountManager.get(ctx);
            Account[] accounts = am.getAccountsByType("com.google");
            return accounts[0].name;
        }catch(Throwable t){
            log.e(TAG, t.getMessage());
            return "";
        }
    }

    public static void joinEmailList(String emailAddress, String listId){
    }

    public static void emailForMinutes(Context ctx){
        // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email addresses.
        Intent i = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@app.example", null));
        i.putExtra(Intent.EXTRA_SUBJECT, ctx.getString(R.string.email_minute_cap_title));
        ctx.startActivity(Intent.createChooser(i, "Send email..."));
    }

    public static void emailForSoloCapReached(Context ctx, CapType capType){
        Intent i = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@app.example", null));

        String subject = "";
        // Any CapType other than the three listed leaves the subject empty.
        switch(capType){
            case UNLIMITED_MINUTES:
                subject = ctx.getString(R.string.email_minute_cap_title);
                break;
            case UNLIMITED_SMS:
                subject = ctx.getString(R.string.email_sms_cap_title);
                break;
            case UNLIMITED_SMS_MINUTES:
                subject = ctx.getString(R.string.email_sms_minute_cap_title);
                break;
            default:
                break;

        }

        i.putExtra(Intent.EXTRA_SUBJECT, subject);
        ctx.startActivity(Intent.createChooser(i, "Send email..."));
    }

    public static void email(final FlypApp flypApp, final Context ctx, @Nullable File screenshot){
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@app.example", null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, ctx.getString(R.string.feedback_subject));

        String text = "";
        // The number is read in its own try, so a failure here does not stop the version lines
        // from being added.
        try {
            text += "MDN: " + Client.getInstance().getAddress() + "\n";
        }catch (Throwable t){
            Log.getInstance().e(TAG, "caught: " + t, t);
        }

        // A failure partway through keeps the lines already added and drops the rest, including
        // the feedback header.
        try {
            // add items which may not be initialized
            String app_version = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;

            text += "APP VERSION: " + app_version + "\n";
            // Build here is android.os.Build, so this is the device's API level, not the app's own
            // build config.
            text += "ANDROID VERSION: " + Build.VERSION.SDK_INT + "\n";
            text += "COUNTRY: " + Client.getInstance().getNumberCountryCode() + "\n\n";
            text += "USER FEEDBACK:\n\n";
        }catch(Throwable t){
            Log.getInstance().e(TAG, "caught" + t, t);
        }

        emailIntent.putExtra(Intent.EXTRA_TEXT, text);
        // A screenshot is attached only when one is given. It is sent as a file URI in
        // EXTRA_STREAM.
        if(screenshot != null){
            Uri uri = Uri.fromFile(screenshot);
            emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
        }
        ctx.startActivity(Intent.createChooser(emailIntent, "Send email..."));
    }
}
