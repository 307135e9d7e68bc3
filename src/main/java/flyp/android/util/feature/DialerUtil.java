/*
 * Checks phone numbers entered by the user, showing non-fatal alerts when they fail, and places
 * calls through a bridge number. dial shows the expiration alert for expired personas. Otherwise
 * it starts a CreateNativeContactTask on the thread pool, and the task calls
 * onNativeContactCreated back here. That callback percent-encodes special characters in the bridge
 * number, makes a tel URI, asks for CALL_PHONE through Dexter, starts the call when granted, and
 * records an outbound-call stat.
 */
package flyp.android.util.feature;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.fragment.app.FragmentManager;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import flyp.android.FlypApp;
import flyp.android.R;
import flyp.android.activities.FlypActivity;
import flyp.android.config.Build;
import flyp.android.listeners.ExpirationAlertListener;
import flyp.android.logging.Log;
import flyp.android.pojo.Country;
import flyp.android.pojo.persona.Persona;
import flyp.android.tasks.native_contacts.CreateNativeContactTask;
import flyp.android.util.analytics.StatTracker;
import flyp.android.util.contact.NativeContactUtil;
import flyp.android.util.dialog.AlertDialogUtil;
import flyp.android.util.dialog.CustomAlertUtil;
import flyp.android.util.text.MDNUtil;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class DialerUtil implements CreateNativeContactTask.CreateNativeContactListener {

    private static final String TAG = "DialerUtil";

    private Activity ctx;
    private Log log;
    private StatTracker statTracker;
    private MDNUtil mdnUtil;
    private AlertDialogUtil alertDialogUtil;
    private NativeContactUtil nativeContactUtil;

    public DialerUtil(Activity ctx){
        this.ctx = ctx;
        this.log = Log.getInstance();
        this.mdnUtil = MDNUtil.getInstance();
        this.alertDialogUtil = AlertDialogUtil.getInstance();
        this.nativeContactUtil = NativeContactUtil.getInstance();
        this.statTracker = FlypApp.getStatTracker();
    }

    /**
     * The length check counts the raw string, separators included. For example, "(555) 123" has 9
     * characters and fails, while "555-123-4567" passes this step. The country check is skipped
     * entirely on Izzi builds.
     */
    public boolean validateNumber(String primaryNumber, String countryEntered, FlypActivity activity){
        // validate mdn
        if(primaryNumber == null || primaryNumber.length() < 10 ||
                !MDNUtil.isNumber(MDNUtil.removeNonNumerics(primaryNumber))){
            alertDialogUtil.showAlert(activity, ctx.getString(R.string.invalid_number_title),
                    ctx.getString(R.string.please_enter_valid_number_incl_area_code), false);
            return false;
        }
        if(!Build.isIzzi() && !mdnUtil.isValidNumber(countryEntered, primaryNumber)){
            alertDialogUtil.showAlert(activity, ctx.getString(R.string.unsupported_number),
                    ctx.getString(R.string.calls_and_texts_only_allowed_us) + " " + countryEntered + " " +
                            ctx.getString(R.string.numbers), false);
            return false;
        }
        return true;
    }

    /**
     * A null bridge number only logs and returns. selectedPersona is read without a null check, so
     * it must be non-null. contactName is formatted with the persona's country code before it is
     * used for the temporary contact.
     */
    public void dial(String contactName, String bridgeNumber, String origin, Persona selectedPersona,
                     FragmentManager fragmentManager, String listenerId){
        if(bridgeNumber == null){
            log.e(TAG, "<dial> null number!");
            return;
        }

        log.d(TAG, "dialing name: " + contactName + ", number: " + bridgeNumber);

        if(selectedPersona.isExpired()){
            CustomAlertUtil.getInstance().showExpirationAlert(ctx, fragmentManager,
                    new ExpirationAlertListener(ctx, TAG));
        }else{
            log.d(TAG, " creating temp contact for name: " + contactName + ", bridge number: " + bridgeNumber);
            new CreateNativeContactTask(ctx,
                    mdnUtil.formatNumberNational(contactName, selectedPersona.getCountryCode()),
                    bridgeNumber, origin, nativeContactUtil, listenerId, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Returns the dial code of the first country whose name matches exactly, or an empty string
     * when none match.
     */
    public String getDialCode(List<Country> countriesList, String countryName){
        for(Country country:countriesList){
            if(country.getName().equals(countryName)){
                return country.getDialCode();
            }
        }
        return "";
    }

    /**
     * Parallel to encodeChars: the character at each index becomes the code at the same index,
     * such as a space becoming %20 and # becoming %23. StringUtils.replaceEach rejects arrays of
     * unequal length, so both must keep the same length and order.
     */
    private String[] specialChars = {
            " ", "&", ",", "(", ")", "!", "=", "<",
            ">", "#", "$", "\'", "*", "-", ".", "/",
            ":", ";", "?", "@", "[", "\\", "]", "_",
            "`", "{", "|", "}"
    };

    private String[] encodeChars = {
            "%20", "%26", "%2c", "%28", "%29", "%21", "%3D", "%3C",
            "%3E", "%23", "%24", "%27", "%2A", "%2D", "%2E", "%2F",
            "%3A", "%3B", "%3F", "%40", "%5B", "%5C", "%5D", "%5F",
            "%60", "%7B", "%7C", "%7D"
    };

    @Override
    public void onNativeContactCreated(String bridgeNumber, final String listenerId) {
        try {
            // replaceEach does one pass over the original text, so the % signs it adds are not
            // replaced again. A leading plus is not in the list and stays as it is.
            final Uri bridgeUri = Uri.parse("tel:" + StringUtils.replaceEach(bridgeNumber, specialChars, encodeChars));

            // If the permission is denied, or Dexter asks for a rationale, the empty handlers mean
            // no call is made and no stat is recorded.
            Dexter.withActivity(ctx)
                    .withPermission(Manifest.permission.CALL_PHONE)
                    .withListener(new PermissionListener() {
                        @SuppressLint("MissingPermission")
                        @Override
                        public void onPermissionGranted(PermissionGrantedResponse response) {
                            // create the dialer
                            Intent dialerIntent = new Intent(Intent.ACTION_CALL, bridgeUri);
                            // NEW_TASK is added so the call screen starts in its own task.
                            dialerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            ctx.startActivity(dialerIntent);

                            // log stats
                            statTracker.onOutboundCall(TAG, listenerId);
                        }

                        @Override
                        public void onPermissionDenied(PermissionDeniedResponse response) {
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                        }
                    }).check();

        } catch (Exception e) {
            // Any failure while building the URI or asking for the permission is only logged, so
            // the call quietly does not happen.
            log.e(TAG, "caught: "  + e, e);
        }
    }
}
