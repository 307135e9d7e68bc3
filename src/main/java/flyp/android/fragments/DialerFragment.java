/*
 * Runs the dialer keypad. The view reports a button press with an Operation and a typed number.
 * The fragment strips the number to digits, stores both in fields and passes them to
 * routeOperation. Routing needs a selected persona and checks plan permissions in Solo builds. It
 * then validates the number and adds a contact, dials, or opens the contact feed. When no contact
 * exists for the number, it creates a hidden contact through a backend routine, and that routine's
 * callback runs routeOperation again. On resume and on refresh events, the view is rebuilt in the
 * persona's color and the device contacts are loaded on a background task.
 */
package flyp.android.fragments;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import flyp.android.FlypApp;
import flyp.android.R;
import flyp.android.activities.AddToContactActivity;
import flyp.android.activities.ContactFeedActivity;
import flyp.android.activities.FlypActivity;
import flyp.android.config.Build;
import flyp.android.dialogs.GenericDialogFragment;
import flyp.android.dialogs.PersonaSelectorDialog;
import flyp.android.enums.Operation;
import flyp.android.pojo.contact.Contact;
import flyp.android.pojo.contact.NativeContact;
import flyp.android.pojo.persona.Persona;
import flyp.android.pojo.purchase.SystemPlanItem;
import flyp.android.tasks.native_contacts.GetNativeContactsForDialerTask;
import flyp.android.util.contact.ContactUtil;
import flyp.android.util.dialog.AlertDialogUtil;
import flyp.android.util.feature.DNDBannerUtil;
import flyp.android.util.feature.DialerUtil;
import flyp.android.util.feature.ImportUtil;
import flyp.android.util.image.AssetManager;
import flyp.android.util.text.MDNUtil;
import flyp.android.util.view.RefreshManager;
import flyp.android.util.view.interfaces.Refreshable;
import flyp.android.views.fragments.DialerView;
import flyp.android.volley.backend.Call;
import flyp.android.volley.backend.VolleyBackend;
import flyp.android.volley.routines.contact.CreateUpdateContactRoutine;

import java.util.ArrayList;
import java.util.List;

public class DialerFragment extends FlypFragment implements Refreshable, PersonaSelectorDialog.PersonaSelectorListener,
        CreateUpdateContactRoutine.CreateContactListener, DialerView.DialerViewListener,
        GetNativeContactsForDialerTask.GetNativeContactsListener {
    /**
     * Key under which this fragment registers with RefreshManager and the DND banner, and the tag
     * used when showing dialogs.
     */
    private static final String TAG = "DialerFragment";

    private AlertDialogUtil alertDialogUtil;
    private AssetManager assetManager;
    private DialerUtil dialerUtil;
    private DNDBannerUtil dndBannerUtil;
    private DialerView view;
    private ImportUtil importUtil;
    private MDNUtil mdnUtil;
    private PersonaSelectorDialog dialog;
    private Resources resources;

    // attributes to temporarily save while persona selection is on
    private String number;
    /**
     * Re-read from FlypApp on each resume, rebuild and routing pass, so it follows the app-wide
     * selection rather than keeping its own.
     */
    private Persona persona;
    /**
     * Stays set while the persona selector or contact creation is pending, so the repeated
     * routeOperation call knows what to finish; set back to NONE once an action has started.
     */
    private Operation operation;

    public DialerFragment() { }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers for refresh callbacks; onRefreshView only rebuilds while the fragment is
        // visible.
        RefreshManager.getInstance().addListener(TAG, this);
        alertDialogUtil = AlertDialogUtil.getInstance();
        dialerUtil = new DialerUtil(getActivity());
        importUtil = ImportUtil.getInstance();
        dndBannerUtil = DNDBannerUtil.getInstance(getActivity());
        mdnUtil = MDNUtil.getInstance();
        assetManager = AssetManager.getInstance();
        resources = getResources();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast requires the root of fragment_dialer to be a DialerView.
        view = (DialerView) inflater.inflate(R.layout.fragment_dialer, container, false);
        dndBannerUtil.init(view, TAG);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        log.d(TAG, "onResume");
        persona = FlypApp.getSelectedPersona();
        // Rebuilds colors, labels and the contact list on every resume, so a persona switched
        // elsewhere is picked up here.
        initView();
    }

    @Override
    public void onPause() {
        super.onPause();
        log.d(TAG, "onPause");
        closeKeyboard();
    }

    private void closeKeyboard() {
        // Any Throwable is swallowed, for example when the view or activity is not available yet
        // or any more.
        try {
            view.closeKeyboard(getActivity().getWindow());
        } catch (Throwable t) {
            // can be ignored
        }
    }

    public void initView() {
        int color;
        try {
            persona = FlypApp.getSelectedPersona();
            // With no persona, the keypad uses the default green accent on black and drops any
            // contacts left from an earlier persona.
            if(persona == null) {
                // reinit the view, user has not selected a persona yet
                view.init(this, getResources().getColor(R.color.flyp_all_green),
                        Color.BLACK);
                view.clearAdapter();
            } else {
                // The same persona color is used for both color arguments of init.
                color = assetManager.getPersonaColor(persona.getColorIndex());
                view.init(this, color, color);
                if (Build.isSolo()) {
                    // Solo builds label the keypad with the dial and label values of the persona's
                    // plan.
                    SystemPlanItem plan = planDAO.getPlanforId(persona.getPlanId());
                    view.addLabels(plan.getDial(), plan.getLabel());
                }
                // Runs on the thread pool executor so it does not queue behind other AsyncTasks;
                // the result comes back through onNativeContactsLoaded.
                new GetNativeContactsForDialerTask(
                        persona.getId(),
                        persona.getCountryCode(),
                        resources,
                        getActivity().getContentResolver(),
                        contactDAO,
                        importUtil,
                        this)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
        catch (Throwable t) {
            log.e(t);
        }
    }

    /**
     * Called from buttonClicked, onPersonaSelected and onContactCreatedUpdated, and works only
     * from the number and operation fields.
     */
    private void routeOperation() {
        Contact contact;
        SystemPlanItem plan;
        persona = FlypApp.getSelectedPersona();
        if(persona == null) {
            // Returns with number and operation still stored; onPersonaSelected continues the same
            // request.
            showPersonaSelector();
            return;
        }
        if(Build.isSolo()) {
            plan = planDAO.getPlanforId(persona.getPlanId());
            // A DIAL on a plan without voice, or a TEXT on a plan without SMS, shows a dialog and
            // stops.
            if (operation == Operation.DIAL && !plan.isVoiceEnabled()) {
                GenericDialogFragment.newInstance(
                        getString(R.string.disabled_call_title),
                        getString(R.string.disabled_call_text),
                        getString(R.string.ok), null, null)
                        .show(((FlypActivity) getActivity()).getSupportFragmentManager(), TAG);
                return;
            } else if (operation == Operation.TEXT && !plan.isSmsEnabled()) {
                GenericDialogFragment.newInstance(
                        getString(R.string.disabled_sms_title),
                        getString(R.string.disabled_sms_text),
                        getString(R.string.ok), null, null)
                        .show(((FlypActivity) getActivity()).getSupportFragmentManager(), TAG);
                return;
            }
        }

        closeKeyboard();
        // If validation fails nothing further happens here, and the operation field keeps its
        // value.
        if (dialerUtil.validateNumber(number, persona.getCountryCode(), (FlypActivity) getActivity())) {
            if (operation == Operation.ADD_TO_CONTACT) {
                startAddToContact(persona, number);
            } else { // handle DIAL and TEXT
                contact = getContactForNumber(persona.getId(), persona.getCountryCode(), number);
                if (contact == null) {
                    // Contact creation works asynchronously; on success its callback runs
                    // routeOperation again with the same number and operation.
                    createContact(persona, number);
                } else {
                    if (operation == Operation.DIAL) {
                        // The "keypad" string is passed to dial alongside the contact's number,
                        // bridge number and phone type.
                        dialerUtil.dial(contact.getNumber(),
                                contact.getBridgeNumber(),
                                contact.getPhoneType(),
                                persona,
                                ((FlypActivity) getActivity()).getSupportFragmentManager(),
                                "keypad");
                    } else if (operation == Operation.TEXT) {
                        Intent intent = new Intent(getActivity(), ContactFeedActivity.class);
                        intent.putExtra("CONTACT_ID", contact.getId());
                        startActivity(intent);
                    }
                    operation = Operation.NONE; // reset operation
                }
            }
        }
    }

    /**
     * Looks up a contact of the persona by the number converted to E.164 form, so typed digits
     * match stored numbers.
     */
    private Contact getContactForNumber(String personaId, String myCountryCode, String number) {
        Contact contact = null;
        if(Build.isIzzi()) {
            if(mdnUtil.isValidNumber("MX", number)) {
                // numbers may be entered with or without the +52 country code,
                // so default to MX when the number is valid there
                contact = contactDAO.getContactForNumber(personaId, mdnUtil.toE164("MX", number));
            } else {
                // otherwise fall back to US (+1) numbers
                contact = contactDAO.getContactForNumber(personaId, mdnUtil.toE164("US", number));
            }
        }
        else {
            // Other builds normalise with the persona's own country code.
            contact = contactDAO.getContactForNumber(personaId,
                    mdnUtil.toE164(myCountryCode, number));
        }
        return contact;
    }

    private void startAddToContact(Persona persona, String number) {
        Intent intent = new Intent(ctx, AddToContactActivity.class);
        intent.putExtra("NEW_NUMBER", number);
        intent.putExtra("PERSONA_ID", persona.getId());
        startActivity(intent);
        // Resets the operation once the add-to-contact screen has been started.
        operation = Operation.NONE;
    }

    private void createContact(Persona persona, String number) {
        Contact contact;
        List<Contact> contacts = new ArrayList<>();
        // Builds a single hidden contact from the digits and the persona's country code and wraps
        // it in a one-item list for the routine.
        contact = ContactUtil.createHiddenContact(number, persona.getCountryCode(), mdnUtil);
        contacts.add(contact);
        CreateUpdateContactRoutine routine = new CreateUpdateContactRoutine(
                VolleyBackend.getInstance(),
                contacts,
                contactDAO,
                persona.getId(),
                persona.getNumber(),
                persona.getCountryCode(),
                this);
        routine.run();
    }

    /////////////////// CreateContactListener
    @Override
    public void onContactCreatedUpdated(int resultCode, String phoneNumber, String json) {
        // A result code of -1 or a missing JSON body counts as failure and shows a server error;
        // any other result repeats routing.
        if (resultCode == -1 || json == null) {
            alertDialogUtil.showAlert((FlypActivity) getActivity(),
                    ctx.getString(R.string.server_error),
                    ctx.getString(R.string.unable_to_call_at_this_time),
                    false);
        } else {
            routeOperation();
        }
    }

    /////////////////// personaDAO selection
    private void showPersonaSelector() {
        // Kept in a field so onPersonaSelected can dismiss it.
        dialog = PersonaSelectorDialog.newInstance(personaDAO.getAllPersonas(), this);
        dialog.show(((FlypActivity) getActivity()).getSupportFragmentManager(), TAG);
    }

    @Override
    public void onPersonaSelected(Persona persona) {
        dialog.dismiss();
        // The selection is stored app-wide before re-routing, because routeOperation reads the
        // persona from FlypApp and not from this argument.
        FlypApp.setSelectedPersona(persona);
        routeOperation();
    }

    ////////////// VIEW VISIBILITY HANDLING
    /**
     * Whenever a user pans on/off the dialer, the keyboard
     * needs to be closed (view not visible)
     * or opened (view visible)
     * @param isVisibleToUser
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        log.d(TAG, " visibility: " + isVisibleToUser);
        if (isVisibleToUser) {
            // Opens the keyboard 300 ms after the dialer becomes visible; the null check covers a
            // hint that arrives before onCreateView has made the view.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (view != null) {
                        view.openKeyboard();
                    }
                }
            }, 300);
        }
        else {
            closeKeyboard();
        }
    }
    //////////////// END VIEW VISIBILITY HANDLING


    //////////// DIALER VIEW LISTENER
    @Override
    public void buttonClicked(Operation operation, String number) {
        this.operation = operation;
        // Removes every character that is not a digit, so "+1 (555) 010-2030" becomes
        // "15550102030", without its plus sign.
        this.number = number.replaceAll("[\\D.-]", "");
        routeOperation();
    }

    @Override
    public void connectionError(Call call, String errMsg) {
        // The error text is appended straight after the generic message, with no separator.
        alertDialogUtil.showAlert((FlypActivity) getActivity(),
                ctx.getString(R.string.server_error),
                ctx.getString(R.string.unable_to_call_at_this_time)
                        + errMsg,
                false);
    }

    @Override
    public void onCreateUpdateContactError() {
        // Reuses the connection error alert with an empty detail string.
        this.connectionError(Call.CREATE_CONTACT_GROUP, "");
    }
    /////////// END DIALER VIEW LISTENER

    /////////////// REFRESHABLE INTERFACE
    @Override
    public void onRefreshView() {
        if(isVisible()) {
            initView();
        }
    }
    /////////////// END REFRESHABLE INTERFACE

    @Override
    public void onNativeContactsLoaded(List<NativeContact> contacts) {
        // An empty result leaves the contacts the view already holds in place.
        if(contacts.size() > 0) {
            view.setNativeContacts(contacts);
        }
    }
}
