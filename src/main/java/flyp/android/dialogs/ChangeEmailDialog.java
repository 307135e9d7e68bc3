package flyp.android.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import flyp.android.R;
import flyp.android.util.text.TextUtil;

/**
 * Edits the user's email address, pre-filled with the current one. Only a valid address is handed
 * to the listener; an invalid one shows a toast.
 */
public class ChangeEmailDialog extends DialogFragment {

    private static final String TAG = "ChangeEmailDialog";

    private String email;
    private ChangeEmailListener listener;

    public interface ChangeEmailListener {
        void emailChanged(String email);
    }

    public static ChangeEmailDialog newInstance(String email, ChangeEmailListener listener) {
        ChangeEmailDialog dialog = new ChangeEmailDialog();
        dialog.email = email;
        dialog.listener = listener;
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        View view = requireActivity().getLayoutInflater().inflate(R.layout.dialog_change_email, null);
        final EditText emailText = (EditText) view.findViewById(R.id.dialog_email_text);
        emailText.setText(email);

        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), R.style.AppCompatDialog);
        builder.setTitle(R.string.dialog_change_email_title)
                .setView(view)
                .setPositiveButton(R.string.dialog_save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String newEmail = emailText.getText().toString().trim();
                        if (TextUtil.isValidEmail(newEmail)) {
                            ChangeEmailListener target = DialogListeners.find(ChangeEmailDialog.this, listener, ChangeEmailListener.class);
                            if (target != null) {
                                target.emailChanged(newEmail);
                            }
                        } else {
                            Toast.makeText(requireActivity(), R.string.please_enter_a_valid_email, Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null);
        return builder.create();
    }
}
