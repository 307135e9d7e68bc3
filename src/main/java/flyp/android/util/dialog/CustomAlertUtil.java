/*
 * Shows the non-fatal alerts through one shared instance. The first is an expiration prompt, shown
 * as a GenericDialogFragment with subscribe and not-now buttons; on Flyp builds its text includes
 * the monthly price read from SkuUtil. The second is a dialog that asks the user to confirm a
 * phone number and country code before registering. It reports Yes or Edit through
 * RegisterConfirmationListener, passing the same values back.
 */
package flyp.android.util.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import flyp.android.R;
import flyp.android.config.Build;
import flyp.android.dialogs.GenericDialogFragment;
import flyp.android.listeners.ExpirationAlertListener;
import flyp.android.storage.PreferenceManager;
import flyp.android.util.feature.SkuUtil;

/**
 * Dialog util for everything but app breaking alerts
 */
public class CustomAlertUtil {

    public static final String TAG = "CustomAlertUtil";

    private static CustomAlertUtil instance;

    /**
     * Created on the first call and reused after.
     */
    public static CustomAlertUtil getInstance(){
        if(instance == null){
            instance = new CustomAlertUtil();
        }
        return instance;
    }

    private CustomAlertUtil(){}

    /**
     * confirmed is true for the Yes button and false for Edit. mdn and countryCode are the values
     * the dialog showed, passed back unchanged.
     */
    public interface RegisterConfirmationListener{
        void registerConfirmed(boolean confirmed, String mdn, String countryCode);
    }

    /**
     * Starts from the generic expiration title and text. Presses on the two buttons are handled by
     * the given ExpirationAlertListener, not by this class.
     */
    public void showExpirationAlert(Context ctx, FragmentManager fragmentManager, ExpirationAlertListener expirationAlertListenerclass){
        Resources resources = ctx.getResources();
        String title = resources.getString(R.string.expiration_title);
        String content = resources.getString(R.string.expiration_text);

        if(Build.isFlyp()){
            title = resources.getString(R.string.title_thanks_for_using_flyp);
            SkuUtil skuUtil = SkuUtil.getInstance(PreferenceManager.getInstance());
            String monthlyPrice = skuUtil.getPriceInfo("MONTHLY_PRICE");
            // The price sits between two translated parts with a space on each side. For example,
            // a pre-currency part, the price, then a post-currency part.
            content = resources.getString(R.string.expiration_alert_pre_currency) + " " + monthlyPrice + " " +
                    resources.getString(R.string.expiration_alert_post_currency);
        }

        GenericDialogFragment dialog = GenericDialogFragment.newInstance(
                title,
                content,
                resources.getString(R.string.subscribe_text),
                resources.getString(R.string.not_now_text),
                expirationAlertListenerclass);

        // An empty tag is passed, so nothing here stops a second copy from being added while one
        // is already showing.
        dialog.show(fragmentManager, "");
    }

    /**
     * Fills a custom layout with the country code and number. The button colours come from the
     * resources argument, not from ctx.
     */
    public void showRegisterConfirmationAlert(Context ctx, LayoutInflater layoutInflater, final String mdn,
                                              final String countryCode, final Resources resources,
                                              final RegisterConfirmationListener listener){

        // A null parent is passed because setView below puts the view into the dialog's own
        // container.
        View alertLayout = layoutInflater.inflate(R.layout.mdn_validation_dialog_layout, null);

        AlertDialog.Builder alert = new AlertDialog.Builder(ctx, R.style.AppCompatDialog);
        TextView countryText = (TextView) alertLayout.findViewById(R.id.countryText);
        TextView mdnText = (TextView) alertLayout.findViewById(R.id.mdnText);

        alert.setTitle(ctx.getString(R.string.is_this_information_correct));
        countryText.setText(countryCode);
        mdnText.setText(mdn);

        alert.setPositiveButton(R.string.yes_button,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        listener.registerConfirmed(true, mdn, countryCode);
                    }
                });

        // Because it can be cancelled, closing it with back or an outside touch calls neither
        // listener branch.
        alert.setCancelable(true);

        alert.setNegativeButton(R.string.edit_button,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        listener.registerConfirmed(false, mdn, countryCode);
                    }
                });

        alert.setView(alertLayout);

        final AlertDialog dialog = alert.create();
        // Same bold blue button styling as in AlertDialogUtil, done in onShow because the buttons
        // only exist once shown.
        dialog.setOnShowListener( new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(
                        resources.getColor(R.color.holo_blue_dark));
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTypeface(null, Typeface.BOLD);
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(
                        resources.getColor(R.color.holo_blue_dark));
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(null, Typeface.BOLD);
            }
        });
        dialog.setIcon(R.mipmap.ic_launcher);
        // Unlike AlertDialogUtil, there is no isFinishing check before showing.
        dialog.show();
    }
}
