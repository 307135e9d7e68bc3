package flyp.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import flyp.android.R;
import flyp.android.activities.FlypActivity;
import flyp.android.pojo.greeting.Greeting;
import flyp.android.pojo.persona.Persona;
import flyp.android.util.dialog.AlertDialogUtil;
import flyp.android.util.image.AssetManager;
import flyp.android.views.fragments.QuickReplyView;

import java.util.List;

public class QuickReplyFragment extends FlypFragment implements QuickReplyView.QuickReplyViewListener {

    private static final String TAG = "QuickReplyFragment";

    private Persona persona;
    private List<Greeting> greetings;
    private AssetManager assetManager;
    private QuickReplyView view;
    private QuickReplyFragmentListener listener;


    public interface QuickReplyFragmentListener {
        void slotSelected(int slot);
    }


    /**
     * State is held in fields rather than arguments. setRetainInstance in onCreateView keeps this
     * instance, and with it these fields, across configuration changes. One that the system
     * rebuilds after the process was killed has none and shows nothing; QuickReplyActivity puts a
     * new one in its place.
     */
    public static QuickReplyFragment newInstance(Persona persona, List<Greeting> greetings, QuickReplyFragmentListener listener) {
        QuickReplyFragment fragment = new QuickReplyFragment();
        fragment.persona = persona;
        fragment.greetings = greetings;
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setRetainInstance(true);
        if (persona == null) return null;

        assetManager = AssetManager.getInstance();
        view = (QuickReplyView) inflater.inflate(R.layout.fragment_quickreply, container, false);
        view.init(getActivity().getWindow(), assetManager.getPersonaColor(persona.getColorIndex()), persona.getName(), greetings, this);
        return view;
    }

    @Override
    public void onViewSelected(int slot) {
        // Free numbers get the premium alert instead, and the listener is not called.
        if (checkFree()) return;
        listener.slotSelected(slot);
    }

    /**
     * Shows a premium feature alert for free numbers.
     *
     * @return true if free
     */
    private boolean checkFree() {
        // Compared with the literal "free". Any other service value counts as premium.
        if (persona.getService().equals("free")) {
            AlertDialogUtil.getInstance().showAlert(((FlypActivity) getActivity()),
                    getString(R.string.premium_feature), getString(R.string.you_must_purchase_a_premium_flyp), false);
            return true;
        } else {
            return false;
        }
    }
}
