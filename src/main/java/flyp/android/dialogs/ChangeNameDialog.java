package flyp.android.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import flyp.android.R;

/**
 * Edits a number's name, pre-filled with the current one. An empty name is not handed on, since
 * the persona lists show the name's first letter.
 */
public class ChangeNameDialog extends DialogFragment {

    private static final String TAG = "ChangeNameDialog";

    private String name;
    private ChangeNameListener listener;

    public interface ChangeNameListener {
        void nameChanged(String name);
    }

    public static ChangeNameDialog newInstance(String name, ChangeNameListener listener) {
        ChangeNameDialog dialog = new ChangeNameDialog();
        dialog.name = name;
        dialog.listener = listener;
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        View view = requireActivity().getLayoutInflater().inflate(R.layout.dialog_change_name, null);
        final EditText nameText = (EditText) view.findViewById(R.id.dialog_name_text);
        nameText.setText(name);

        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), R.style.AppCompatDialog);
        builder.setTitle(R.string.dialog_change_name_title)
                .setView(view)
                .setPositiveButton(R.string.dialog_save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String newName = nameText.getText().toString().trim();
                        ChangeNameListener target = DialogListeners.find(ChangeNameDialog.this, listener, ChangeNameListener.class);
                        if (!newName.isEmpty() && target != null) {
                            target.nameChanged(newName);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null);
        return builder.create();
    }
}
