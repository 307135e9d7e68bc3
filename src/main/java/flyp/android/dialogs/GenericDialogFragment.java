package flyp.android.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import flyp.android.R;

/**
 * Title, message and up to two buttons. The message is parsed as HTML. A null negative text leaves
 * that button out, and a null listener makes the buttons only close the dialog. Back or an outside
 * tap closes it without calling the listener.
 */
public class GenericDialogFragment extends DialogFragment {

    private static final String TAG = "GenericDialogFragment";

    private String title;
    private String message;
    private String positiveText;
    private String negativeText;
    private GenericDialogListener listener;

    /**
     * Receives true for the positive button and false for the negative one. Callers that show
     * several dialogs tell them apart by the tag they were shown with.
     */
    public interface GenericDialogListener {
        void positivePressed(boolean positive);
    }

    public static GenericDialogFragment newInstance(String title, String message, String positiveText,
                                                    String negativeText, GenericDialogListener listener) {
        GenericDialogFragment fragment = new GenericDialogFragment();
        fragment.title = title;
        fragment.message = message;
        fragment.positiveText = positiveText;
        fragment.negativeText = negativeText;
        fragment.listener = listener;
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), R.style.AppCompatDialog);
        builder.setTitle(title);
        if (message != null) {
            builder.setMessage(Html.fromHtml(message));
        }

        if (positiveText != null) {
            builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) listener.positivePressed(true);
                }
            });
        }

        if (negativeText != null) {
            builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) listener.positivePressed(false);
                }
            });
        }
        return builder.create();
    }
}
