package flyp.android.dialogs;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

/**
 * Finds a dialog's listener. A dialog that the system rebuilds (after a rotation) keeps none of
 * the fields its newInstance set, so its parent fragment or activity stands in when it implements
 * the listener type.
 */
final class DialogListeners {

    private DialogListeners() {
    }

    @Nullable
    static <T> T find(DialogFragment dialog, @Nullable T given, Class<T> type) {
        if (given != null) {
            return given;
        }
        if (type.isInstance(dialog.getParentFragment())) {
            return type.cast(dialog.getParentFragment());
        }
        if (type.isInstance(dialog.getActivity())) {
            return type.cast(dialog.getActivity());
        }
        return null;
    }
}
