/*
 * Edits the quick-reply greeting held in one slot. The view shows the greeting's action and text,
 * and the save item in the options menu writes the edited values back into that same greeting
 * object. The greeting and its slot are then passed to the listener. Home is also delegated to the
 * listener; the listener and the data exist only when the fragment is created through newInstance.
 */
package flyp.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import flyp.android.R;
import flyp.android.pojo.greeting.Greeting;
import flyp.android.views.fragments.QuickReplySettingsView;

public class QuickReplySettingsFragment extends FlypFragment {

    private static final String TAG = "QuickReplySettingsFragment";

    private Greeting greeting;
    private int slot;
    private QuickReplySettingsView view;
    private QuickReplySettingsListener listener;

    public interface QuickReplySettingsListener {
        void onSavePressed(int slot, Greeting greeting);
        void onHomePressed();
    }

    /**
     * Fields are set directly and kept across configuration changes by setRetainInstance in
     * onCreateView. One that the system rebuilds after the process was killed has none and shows
     * nothing; QuickReplyActivity shows its list in its place.
     */
    public static QuickReplySettingsFragment newInstance(Greeting greeting, int slot, QuickReplySettingsListener listener) {
        QuickReplySettingsFragment fragment = new QuickReplySettingsFragment();
        fragment.greeting = greeting;
        fragment.slot = slot;
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setRetainInstance(true);
        // Returns no view when the fields are empty, and does so before setHasOptionsMenu, so such
        // an instance shows no save action either.
        if (greeting == null) return null;
        setHasOptionsMenu(true);
        view = (QuickReplySettingsView) inflater.inflate(R.layout.fragment_quickreply_settings, container, false);
        view.init(getActivity().getWindow(), greeting.getAction(), greeting.getText());
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.qr_actions, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The keyboard closes before the view is read. The greeting is marked as user-made
            // with an empty path, and the edit changes the caller's object rather than a copy.
            case R.id.save:
            log.d(TAG, "save selected");
            view.closeKeyboard(getActivity());

            greeting.setText(view.getMessage());
            greeting.setType("user");
            greeting.setPath("");
            greeting.setAction(view.getAction());
            listener.onSavePressed(slot, greeting);
            return true;

            // The up arrow goes to the listener, which decides where to navigate.
            case android.R.id.home:
            listener.onHomePressed();
            return true;
        }

        // Any other item falls through to the default handling.
        return super.onOptionsItemSelected(item);

    }
}
