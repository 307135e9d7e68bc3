package flyp.android.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import flyp.android.R;
import flyp.android.adapters.PersonaSelectorAdapter;
import flyp.android.pojo.persona.Persona;
import flyp.android.util.text.MDNUtil;

import java.util.List;

/**
 * Asks which number to use. The rows call the listener themselves (PersonaSelectorAdapter); the
 * listener dismisses this dialog.
 */
public class PersonaSelectorDialog extends DialogFragment {

    private static final String TAG = "PersonaSelectorDialog";

    private List<Persona> personas;
    private PersonaSelectorListener listener;

    public interface PersonaSelectorListener {
        void onPersonaSelected(Persona persona);
    }

    public static PersonaSelectorDialog newInstance(List<Persona> personas, PersonaSelectorListener listener) {
        PersonaSelectorDialog dialog = new PersonaSelectorDialog();
        dialog.personas = personas;
        dialog.listener = listener;
        return dialog;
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
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), R.style.AppCompatDialog);

        PersonaSelectorAdapter adapter = new PersonaSelectorAdapter(builder.getContext(),
                R.layout.list_item_persona_picker, personas, MDNUtil.getInstance());
        adapter.setListener(listener);

        // No item listener: each row handles its own clicks.
        builder.setTitle(R.string.dialog_persona_selector_title)
                .setAdapter(adapter, null);
        return builder.create();
    }
}
