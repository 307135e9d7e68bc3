/*
 * Builds and shows AppCompat alert dialogs for a FlypActivity through one shared lazily created
 * instance. The first showAlert is a single OK alert whose message is read as HTML, whose button
 * text is styled once shown, and which can finish the activity when the error is fatal. The second
 * showAlert adds optional positive and negative buttons that report back through
 * AlertDialogListener with the caller's id. Both skip showing while the activity is finishing.
 */
package flyp.android.util.dialog;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.Html;

import androidx.appcompat.app.AlertDialog;

import flyp.android.R;
import flyp.android.activities.FlypActivity;

public class AlertDialogUtil {

    private static final String TAG = "AlertDialogUtil";

    /**
     * Both buttons use this one callback: true for the positive button, false for the negative
     * one, with the id the caller passed to showAlert.
     */
    public interface AlertDialogListener{
        void onPositivePressed(boolean positivePressed, int id);
    }

    private static AlertDialogUtil instance;

    /**
     * Created on the first call and reused by every later call.
     */
    public static AlertDialogUtil getInstance(){
        if(instance == null){
            instance = new AlertDialogUtil();
        }
        return instance;
    }

    private AlertDialogUtil(){}

    /**
     * The dialog is not cancelable, so only the OK button closes it. It is returned even when it
     * was not shown because the activity was finishing.
     */
    public AlertDialog showAlert(final FlypActivity activity, String title, String message, final boolean isFatalException) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppCompatDialog);
        // The message goes through Html.fromHtml, so markup tags in it are rendered and not shown
        // as text.
        builder.setMessage(Html.fromHtml(message))
                .setTitle(title)
                .setCancelable(false)
                .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();

                        // fatal alerts close the activity
                        if(isFatalException) {
                            activity.finish();
                        }
                    }
                });
        // The dialog is created here and not shown straight from the builder, so the show listener
        // below can be attached before it appears.
        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener( new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                // Styling is done in onShow because the dialog's buttons are only laid out once it
                // is shown.
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(
                        activity.getResources().getColor(R.color.holo_blue_dark));
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTypeface(null, Typeface.BOLD);
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(
                        activity.getResources().getColor(R.color.holo_blue_dark));
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(null, Typeface.BOLD);
            }
        });
        if(!activity.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    /**
     * A null label leaves that button out, so a dialog with both labels null shows no buttons.
     * Unlike the first variant, the message is plain text and the buttons keep their default
     * styling.
     */
    public void showAlert(final FlypActivity activity,
                          String title,
                          String message,
                          String positiveButton,
                          String negativeButton,
                          final int id,
                          final AlertDialogListener listener){

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppCompatDialog);
        builder.setMessage(message)
                .setTitle(title)
                .setCancelable(false);

        if(positiveButton != null){
            builder.setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The listener is called without a null check, so callers that pass a button
                    // label must pass a listener.
                    listener.onPositivePressed(true, id);
                }
            });
        }

        if(negativeButton != null){
            builder.setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    listener.onPositivePressed(false, id);
                }
            });
        }

        if(!activity.isFinishing()) {
            builder.show();
        }
    }

}
