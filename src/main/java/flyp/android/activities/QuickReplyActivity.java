/*
 * Shows a persona's quick reply greeting slots and lets the user edit one slot at a time. onCreate
 * resolves the persona from the PERSONA_ID extra, loads its greetings from the shared Greetings
 * store and shows the list fragment. Selecting a slot swaps in the settings fragment for that
 * slot. Saving runs CreateGreetingRoutine against the backend, greetingsMap and greetingDAO, and
 * the list returns on success. Both fragments replace each other in the same container, so only
 * one is shown at a time.
 */
package flyp.android.activities;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import flyp.android.R;
import flyp.android.fragments.QuickReplyFragment;
import flyp.android.fragments.QuickReplySettingsFragment;
import flyp.android.models.Greetings;
import flyp.android.pojo.greeting.Greeting;
import flyp.android.pojo.persona.Persona;
import flyp.android.volley.backend.Call;
import flyp.android.volley.routines.greeting.CreateGreetingRoutine;

import java.util.List;

/**
 * Lets the user view and edit the quick reply greetings of a persona.
 */
public class QuickReplyActivity extends FlypActivity implements QuickReplyFragment.QuickReplyFragmentListener,
        CreateGreetingRoutine.CreateGreetingListener, QuickReplySettingsFragment.QuickReplySettingsListener {

    private static final String TAG = "QuickReplyActivity";
    private static final String FRAGMENT_QUICKREPLY_SETTINGS = "FragmentQuickReplySettings";
    private static final String FRAGMENT_QUICKREPLY = "FragmentQuickReply";

    private FragmentManager fragmentManager;

    private Persona persona;
    /**
     * Read once in onCreate and passed to every list fragment, while slotSelected queries
     * greetingsMap afresh each time.
     */
    private List<Greeting> greetings;
    private Greetings greetingsMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quickreply);

        fragmentManager = getSupportFragmentManager();

        greetingsMap = Greetings.getInstance();

        Bundle extras = getIntent().getExtras();
        // Missing extras give an empty id, and the persona is dereferenced right after, so the
        // lookup must find a persona.
        String personaId = extras != null ? extras.getString("PERSONA_ID") : "";
        persona = personaDAO.getPersonaforId(personaId);

        greetings = greetingsMap.getGreetings(persona.getId());

        initToolbar(getString(R.string.title_activity_persona_details), assetManager.getPersonaColor(persona.getColorIndex()), true);

        displayMainFragment();
    }

    @Override
    public void onHomePressed() {
        displayMainFragment();
    }

    @Override
    public void onGreetingCreated(int result) {
        // The routine reports -1 for failure; any other value returns the user to the greeting
        // list.
        if (result != -1) {
            displayMainFragment();
        } else {
            alertDialogUtil.showAlert(
                    this,
                    getString(R.string.server_error),
                    getString(R.string.unable_to_update_persona),
                    false
            );
        }
    }

    @Override
    public void connectionError(Call call, String message) {
        alertDialogUtil.showAlert(
                this,
                getString(R.string.server_error),
                getString(R.string.unable_to_register_with_server) + message,
                false
        );
    }

    @Override
    public void onSavePressed(int slot, Greeting greeting) {
        // The slot index is sent as a string, together with the persona id, to identify which
        // greeting is written.
        new CreateGreetingRoutine(this, this, backend, greetingsMap, greetingDAO, persona.getId(), String.valueOf(slot), greeting).run();
    }

    @Override
    public void slotSelected(int slot) {
        // The slot is used directly as a list index, so it must be smaller than the number of
        // greetings stored for the persona.
        QuickReplySettingsFragment fragment = QuickReplySettingsFragment.newInstance(greetingsMap.getGreetings(persona.getId()).get(slot), slot, this);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_container, fragment, FRAGMENT_QUICKREPLY_SETTINGS);
        transaction.commit();
    }

    public void displayMainFragment() {
        QuickReplyFragment fragment = QuickReplyFragment.newInstance(persona, greetings, this);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // No back stack entry is added, so the replaced fragment is discarded rather than kept for
        // back navigation.
        transaction.replace(R.id.fragment_container, fragment, FRAGMENT_QUICKREPLY);
        transaction.commit();
    }
}
