/*
 * Builds a tappable list of quick replies for the current persona. newInstance keeps the color
 * both in a field and in the fragment arguments, and onCreateDialog reads it back from the
 * arguments. A fragment the system recreates without the field therefore still gets its header
 * color. The listener is kept only in a field, so it does not survive recreation that way. Each
 * tap maps the row back to the greeting's index in the persona's full list.
 */
package flyp.android.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import flyp.android.R;
import flyp.android.models.Greetings;
import flyp.android.pojo.greeting.Greeting;

import java.util.ArrayList;
import java.util.List;

/**
 * Offers the quick-reply greetings of the number being called, under a header in the number's
 * color. The number is the PERSONA_ID extra of the showing activity's intent. The voicemail
 * greeting is left out. The listener receives the chosen greeting's position in
 * Greetings.getGreetings(personaId).
 */
public class QuickReplyDialog extends DialogFragment {

    private static final String TAG = "QuickReplyDialog";
    private static final String ARG_COLOR = "color";

    private int color;
    private QuickReplyListener listener;

    public interface QuickReplyListener {
        void onQuickReplySelected(int index);
    }

    public static QuickReplyDialog newInstance(int color, QuickReplyListener listener) {
        QuickReplyDialog dialog = new QuickReplyDialog();
        dialog.color = color;
        dialog.listener = listener;
        Bundle args = new Bundle();
        args.putInt(ARG_COLOR, color);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            // The field is the fallback, so a missing key keeps whatever newInstance stored.
            color = args.getInt(ARG_COLOR, color);
        }
        String personaId = requireActivity().getIntent().getStringExtra("PERSONA_ID");
        List<Greeting> greetings = Greetings.getInstance().getGreetings(personaId);

        // positions[i] is the index in greetings of the i-th row.
        final List<Integer> positions = new ArrayList<Integer>();
        List<String> texts = new ArrayList<String>();
        // With no greetings the dialog still opens, showing the header and no rows.
        if (greetings != null) {
            for (int i = 0; i < greetings.size(); i++) {
                // If the voicemail greeting sits at index 0 of three, positions becomes [1, 2] and
                // tapping row 0 reports 1.
                if (greetings.get(i).getSlot() != Greetings.SLOT_VOICEMAIL) {
                    positions.add(i);
                    texts.add(greetings.get(i).getText());
                }
            }
        }

        TextView header = (TextView) requireActivity().getLayoutInflater().inflate(R.layout.dialog_quick_reply_title, null);
        // color is a packed ARGB color int, not a resource id.
        header.setBackgroundColor(color);

        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), R.style.AppCompatDialog);
        builder.setCustomTitle(header)
                .setItems(texts.toArray(new String[texts.size()]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The target is looked up at tap time rather than read straight from the
                        // field; a null result means the tap is ignored.
                        QuickReplyListener target = DialogListeners.find(QuickReplyDialog.this, listener, QuickReplyListener.class);
                        if (target != null) {
                            target.onQuickReplySelected(positions.get(which));
                        }
                    }
                });
        return builder.create();
    }
}
