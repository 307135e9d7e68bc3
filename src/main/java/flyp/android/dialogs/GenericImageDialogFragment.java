package flyp.android.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import flyp.android.R;
import flyp.android.views.dialogs.GenericImageDialogView;

/**
 * Asks the user to confirm an image, shown under the message. Not cancelable: the caller keeps a
 * progress dialog open until one of the buttons answers.
 */
public class GenericImageDialogFragment extends DialogFragment {

    private static final String TAG = "GenericImageDialogFragment";

    private String title;
    private String message;
    private String positiveText;
    private String negativeText;
    private Bitmap image;
    private GenericImageDialogListener listener;

    /**
     * Receives true for the positive button and false for the negative one.
     */
    public interface GenericImageDialogListener {
        void positivePressed(boolean positive);
    }

    public static GenericImageDialogFragment newInstance(String title, String message, String positiveText,
                                                         String negativeText, Bitmap image,
                                                         GenericImageDialogListener listener) {
        GenericImageDialogFragment fragment = new GenericImageDialogFragment();
        fragment.title = title;
        fragment.message = message;
        fragment.positiveText = positiveText;
        fragment.negativeText = negativeText;
        fragment.image = image;
        fragment.listener = listener;
        fragment.setCancelable(false);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rebuilt by the system (after a rotation) without its inputs: close instead of showing.
        if (listener == null) {
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        GenericImageDialogView view = (GenericImageDialogView) requireActivity().getLayoutInflater()
                .inflate(R.layout.dialog_generic_image, null);
        view.setContent(message, image);

        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), R.style.AppCompatDialog);
        builder.setTitle(title)
                .setView(view)
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.positivePressed(true);
                    }
                })
                .setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.positivePressed(false);
                    }
                });
        return builder.create();
    }
}
