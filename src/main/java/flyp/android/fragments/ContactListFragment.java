/*
 * Shows the selected persona's contacts and handles the list's actions: opening details or feed
 * screens, dialing, toggling block, deleting, and importing device contacts. When add, import or
 * import-all is chosen while no persona is selected, the pending action is stored in state and a
 * persona picker is shown. onPersonaSelected then resumes that action and resets state to NOTHING.
 * GetContactItemsTask loads contacts off the main thread and hands them to onContactItemsLoaded,
 * which rebuilds the adapter. Network routines report back through listener callbacks that either
 * reload the list or show an alert, and the refresh flag defers reloads to onResume, or to
 * onRefreshView while the fragment is visible.
 */
package flyp.android.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import flyp.android.FlypApp;
import flyp.android.R;
import flyp.android.activities.ContactDetailsActivity;
import flyp.android.activities.ContactFeedActivity;
import flyp.android.activities.FlypActivity;
import flyp.android.activities.ImportActivity;
import flyp.android.adapters.ContactListAdapter;
import flyp.android.config.Build;
import flyp.android.dialogs.PersonaSelectorDialog;
import flyp.android.enums.CapType;
import flyp.android.enums.Operation;
import flyp.android.pojo.contact.Contact;
import flyp.android.pojo.contact.NativeContact;
import flyp.android.pojo.persona.Persona;
import flyp.android.pojo.purchase.SystemPlanItem;
import flyp.android.tasks.contact.GetContactItemsTask;
import flyp.android.tasks.native_contacts.GetNativeContactsForImportsTask;
import flyp.android.util.dialog.AlertDialogUtil;
import flyp.android.util.feature.DNDBannerUtil;
import flyp.android.util.feature.DialerUtil;
import flyp.android.util.feature.ImportUtil;
import flyp.android.util.image.AssetManager;
import flyp.android.util.image.BannerUtil;
import flyp.android.util.text.MDNUtil;
import flyp.android.util.view.RefreshManager;
import flyp.android.util.view.interfaces.Refreshable;
import flyp.android.views.fragments.ContactListView;
import flyp.android.volley.backend.Call;
import flyp.android.volley.backend.VolleyBackend;
import flyp.android.volley.routines.contact.CreateUpdateContactRoutine;
import flyp.android.volley.routines.contact.DeleteEntireContactRoutine;
import flyp.android.volley.routines.contact.ImportRoutine;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Passes itself as the callback to every task, routine, dialog, adapter and view it creates, so
 * each result comes back through one of these interface methods.
 */
public class ContactListFragment extends FlypFragment
        implements
        Refreshable,
        PersonaSelectorDialog.PersonaSelectorListener, GetNativeContactsForImportsTask.GetNativeContactsListener,
        ImportRoutine.ImportListener, GetContactItemsTask.GetContactItemsListener, ContactListAdapter.ContactItemListener,
        DeleteEntireContactRoutine.DeleteContactListener, CreateUpdateContactRoutine.CreateContactListener, ContactListView.ContactListViewListener {

  /**
   * Used as the log tag and as the key under which this fragment registers with RefreshManager.
   */
  private static final String TAG = "ContactListFragment";
  /**
   * Fragment-manager tag for the persona picker dialog.
   */
  private static final String TAG_PERSONA_SELECTOR = "TAG_PERSONA_SELECTOR";

  private ContactListView view;
  private DNDBannerUtil dndBannerUtil;
  private MDNUtil mdnUtil;
  private AlertDialogUtil alertDialogUtil;
  private DialerUtil dialerUtil;
  private AssetManager assetManager;

  /**
   * True when the list must be reloaded. It is set on each new view, before opening the import
   * screen and on refresh notifications, and cleared at the start of refreshView.
   */
  private boolean refresh;

  /**
   * Action waiting for a persona to be picked; NOTHING when none is pending.
   */
  private State state;
  /**
   * Only assigned in showPicker, so onPersonaSelected relies on showPicker having run first.
   */
  private PersonaSelectorDialog personaSelectorDialog; //shown when importing or adding contacts while no persona is selected
  private ContactListFragmentListener listener;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    FlypFragment.log.d(TAG, "onCreate");
    // Registration lets RefreshManager reach onRefreshView from elsewhere in the app.
    RefreshManager.getInstance().addListener(TAG, ContactListFragment.this);
    mdnUtil = MDNUtil.getInstance();
    alertDialogUtil = AlertDialogUtil.getInstance();
    dialerUtil = new DialerUtil(getActivity());
    assetManager = AssetManager.getInstance();
    dndBannerUtil = DNDBannerUtil.getInstance(getActivity());
    state = State.NOTHING;
    // The host activity must implement ContactListFragmentListener, or this cast throws
    // ClassCastException.
    listener = (ContactListFragmentListener) getActivity();
    // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
    // fragment.
    setHasOptionsMenu(true);
  }

  // ========================================================================
  //                                Life Cycle
  // ========================================================================

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    log.d(TAG, "onCreateView");
    // The view fields now point at a fresh layout, so onResume must reload the list into it.
    refresh = true;
    boolean bannerDrawn = false;
    View rootView = inflater.inflate(R.layout.fragment_contact_list, container, false);
    view = (ContactListView) rootView.findViewById(R.id.contact_list_root);
    dndBannerUtil.init(view, TAG);
    if(Build.isFlyp()) {
      // In Flyp builds the upgrade banner may be drawn for the trial persona; the result is passed
      // on so the FAB can move out of its way.
      bannerDrawn = BannerUtil.getInstance(getActivity()).drawUpgradeBanner(rootView, personaDAO.getTrialPersona(), AssetManager.getInstance());
    } else
      BannerUtil.getInstance(getActivity()).disableUpgradeBanner(rootView);
    // Solo builds skip FAB alignment entirely.
    if(!Build.isSolo())
      view.handleFABalignment(bannerDrawn);
    return rootView;
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.contacts_activity_actions, menu);
  }

  @Override
  public void onResume() {
    super.onResume();
    statTracker.onViewContacts(TAG);
    // Reloads only when flagged, so returning to this screen does not refetch every time.
    if(refresh)
      refreshView();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Returning false leaves an item titled with the app name unconsumed, so other handlers can
    // take it.
    if (item.getTitle().equals(getResources().getString(R.string.app_name)))
      return false;
    switch (item.getItemId()) {
      case R.id.add_contact:
        onAddContactPressed();
        return true;
      case R.id.import_contacts:
        // With no persona, the chosen action is remembered and finished in onPersonaSelected after
        // a pick.
        if (FlypApp.getSelectedPersona() == null) {
          state = State.IMPORT_CONTACTS;
          showPicker();
          return true;
        }
        importContacts();
        return true;
      case R.id.import_all:
        final Persona persona = FlypApp.getSelectedPersona();
        //display dialog if selected persona is null
        if (persona == null) {
          state = State.IMPORT_ALL;
          showPicker();
          return true;
        }
        importAll(persona.getId(), persona.getNumber(), persona.getCountryCode());
        return true;
      default:
        // Any other item is reported as handled without doing anything.
        return true;
    }
  }

  // ========================================================================
  //                               Methods
  // ========================================================================

  //[SOLO VIEW ACTION]
  @Override
  public void onSoloBannerPressed() {
    // Passes the view's current cap type to the host, then records the banner tap.
    listener.onSoloBannerPressed(view.getSoloBannerCapType());
    FlypApp.getStatTracker().onSubscribeBanner(TAG);
  }

    //[INVOKED FROM FAB]
    //[INVOKED FROM MENU]
    @Override
    public void onAddContactPressed() {
        final Persona persona = FlypApp.getSelectedPersona();
        //if no persona is selected, launch picker. The contact is added once a persona is picked in "onPersonaSelected"
        if (persona == null) {
            // Marks the add as pending; addContact needs a non-null persona.
            state = State.ADD_CONTACT;
            showPicker();
        } else
            addContact(persona);
    }

    //[PERSONA SELECTED FROM PICKER]
    @Override
    public void onPersonaSelected(Persona persona) {
        // The persona is stored globally before resuming, so later screens and refreshes use the
        // new pick.
        FlypApp.setSelectedPersona(persona);
        personaSelectorDialog.dismiss();
        //if persona was selected after clicking "import_contacts", then import contacts
        if (state == State.IMPORT_CONTACTS) this.importContacts();
            //if persona was selected after clicking "add_contact", then add contact
        else if (state == State.ADD_CONTACT) this.addContact(persona);
            //if persona was selected after clicking "import_all", then import all
        else if (state == State.IMPORT_ALL)
            importAll(persona.getId(), persona.getNumber(), persona.getCountryCode());
        // Reset so that a later pick from the dialog does not replay the same action.
        state = State.NOTHING;
    }

    //[IMPORT CTA ACTION]
    private void importContacts() {
        // Forces a reload in onResume when the user comes back from ImportActivity.
        refresh = true;
        startActivity(new Intent(getActivity(), ImportActivity.class));
    }

    //[ADD CONTACT CTA ACTION]
    private void addContact(Persona persona) {
        // A null contact id sends startContactDetails down its create branch, which reads this
        // persona's id.
        startContactDetails(persona, null);
    }

    //[FRESH RETRIEVAL OF ALL NATIVE NUMBERS]
    //[IMPORT ALL ACTION]
    private void importAll(final String personaId, final String personaNumber, final String countryCode) {
        if (getActivity() != null) {
            // Both contact permissions must be granted before device contacts are read; if any is
            // refused, nothing happens.
            Dexter.withActivity(getActivity())
                    .withPermissions("android.permission.WRITE_CONTACTS", "android.permission.READ_CONTACTS")
                    .withListener(new MultiplePermissionsListener() {
                        @Override public void onPermissionsChecked(MultiplePermissionsReport report) {
                            if (!report.areAllPermissionsGranted())
                                return;
                            // Reads the device contacts for this persona and delivers them to
                            // onGetNativeContacts.
                            GetNativeContactsForImportsTask task = new GetNativeContactsForImportsTask(
                                    getActivity(),
                                    getResources(),
                                    getActivity().getContentResolver(),
                                    personaId, personaNumber, countryCode,
                                    contactDAO,
                                    ContactListFragment.this::onGetNativeContacts);
                            // The thread-pool executor lets this run alongside other AsyncTasks
                            // instead of waiting on the default serial queue.
                            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                        // Does nothing, so no rationale is shown.
                        @Override public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) { }
                    }).check();
        }
    }
    //[RETURN NATIVE LIST OF NUMBERS]
    @Override
    public void onGetNativeContacts(int nativeCt, String personaId, String personaNumber, String countryCode, Map<String, List<NativeContact>> localMapTotal, List<NativeContact> updatePayload) {
        // Keeps only numbers valid for the persona's country code and drops any entry left empty.
        // For example, {A: [valid, invalid], B: [invalid]} becomes [[valid]].
        List<List<NativeContact>> validNativeContacts = new ArrayList<>();
        //gather valid native contacts for import
        for (Map.Entry<String, List<NativeContact>> entry : localMapTotal.entrySet()) {
            //eval total list of validNativeContactsForKey that can be imported
            List<NativeContact> validNativeContactsForKey = new ArrayList<>();
            //add each valid contact to list
            for (NativeContact nc : entry.getValue()) {
                if (mdnUtil.isValidNumber(countryCode, nc.getNumber()))
                    validNativeContactsForKey.add(nc);
            }
            if (validNativeContactsForKey.size() > 0)
                validNativeContacts.add(validNativeContactsForKey);
        }
        // Uploads the filtered groups for this persona; the routine reports back through
        // ImportListener.
        ImportRoutine importRoutine = new ImportRoutine((FlypActivity) getActivity(), VolleyBackend.getInstance(), ImportUtil.getInstance(), validNativeContacts, personaId, personaNumber, countryCode, contactDAO, this);
        importRoutine.run();
    }
    //[IMPORT FINISHED]
    @Override
    public void onImportFinished(int totalImported) {
        statTracker.onContactsImportAll(TAG);
        // Built by concatenation, so totalImported 5 gives the imported_how_many string, then "5",
        // then the number_s string.
        Toast.makeText(getActivity(), getString(R.string.imported_how_many) + totalImported + getString(R.string.number_s), Toast.LENGTH_SHORT).show();
        refreshView();
    }

    //[SHOW DIALOG PICKER]
    private void showPicker() {
        // Offers every persona, with this fragment as the listener that receives the pick.
        personaSelectorDialog = PersonaSelectorDialog.newInstance(personaDAO.getAllPersonas(), this);
        personaSelectorDialog.show(((FlypActivity) getActivity()).getSupportFragmentManager(), TAG_PERSONA_SELECTOR);
    }

    public void refreshView() {
      // Cleared first so that onResume does not reload again until something sets the flag.
      refresh = false;
      Persona persona = FlypApp.getSelectedPersona();
      SystemPlanItem planforId;
      // Both stay null when no persona is selected, and are passed on as null to the color lookup
      // and the task.
      String pid = null, colorIndex = null;
      if(persona != null) {
        pid = persona.getId();
        colorIndex = persona.getColorIndex();
        // Solo builds show a warning banner built from the persona's plan, and remove it when no
        // persona is selected.
        if (Build.isSolo()) {
          planforId = planDAO.getPlanforId(persona.getPlanId());
          view.drawSoloWarningBanner(persona, planforId);
        }
      } else if (Build.isSolo()) //persona == null
        view.removeSoloWarningBanner();

      view.colorButton(assetManager.getPersonaColor(colorIndex));
         //run async task to get contacts in background thread
      log.d(TAG, "running GetContactItemsTask");
      // Runs on the thread pool; the contacts arrive in onContactItemsLoaded.
      new GetContactItemsTask(pid, personaDAO, contactDAO, mdnUtil, this)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    //[INIT ADAPTER RV]
    @Override
    public void onContactItemsLoaded(List<Contact> contacts) {
        // A new adapter is built on each load, so every refresh rebuilds the whole list.
        view.init(new ContactListAdapter(ctx, contacts, this), this);
    }

    //[CONTACT SELECTED]
    @Override
    public void onContactSelected(String contactId) {
        log.d(TAG, "Contact selected: " + contactId);
        this.startContactDetails(null, contactId);
    }

    //[ACTION FROM SELECTED CONTACT]
    private void startContactDetails(Persona persona, String contactId) {
        final Intent intent = new Intent(ctx, ContactDetailsActivity.class);
        Contact contact = null;
        if (contactId != null)
            contact = contactDAO.getContactforId(contactId);

        // Found contacts open read-only with their persona, group and contact ids. Otherwise a
        // create screen opens, which needs persona to be non-null.
        if (contact != null) {//edit contact
            intent.putExtra("OPERATION", String.valueOf(Operation.READ));
            intent.putExtra("PERSONA_ID", contact.getPersonaId());
            intent.putExtra("GROUP_ID", contact.getGroupId());
            intent.putExtra("CONTACT_ID", contactId);
        } else {//create contact
            intent.putExtra("OPERATION", String.valueOf(Operation.WRITE));
            intent.putExtra("PERSONA_ID", persona.getId());
        }
        // Starts the details activity with FLAG_ACTIVITY_NEW_TASK set.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onTextPressed(final String contactId) {
        // Opens the contact's feed, keyed only by contact id.
        final Intent intent = new Intent(ctx, ContactFeedActivity.class);
        intent.putExtra("CONTACT_ID", contactId);
        startActivity(intent);
    }

    //[CALL PRESSED]
  @Override
  public void onCallPressed(String contactId) {
    // Both lookups must succeed, because their results are read without null checks.
    Contact c = contactDAO.getContactforId(contactId);
    Persona p = personaDAO.getPersonaforId(c.getPersonaId());
    //validates number prior to use
    if (dialerUtil.validateNumber(c.getNumber(), p.getCountryCode(), (FlypActivity) getActivity()))
      dialerUtil.dial(c.getNumber(), c.getBridgeNumber(), c.getPhoneType(), p, ((FlypActivity) getActivity()).getSupportFragmentManager(), "contactList");

  }

  //[BLOCK PRESSED] Contact(s)
    @Override
    public void onBlockPressed(String contactId) {
        Contact contact = contactDAO.getContactforId(contactId);
        Persona persona = personaDAO.getPersonaforId(contact.getPersonaId());
        List<Contact> tempContacts = new ArrayList<>();
        //if block request for group, then set every contact in the group to the opposite of this contact's block state
        if (contact.getGroupId() != null) {
            tempContacts = contactDAO.getContactsForGid(contact.getGroupId());
            for (Contact tempContact : tempContacts)
                tempContact.setBlocked(!contact.isBlocked());
        } else {
            // A contact outside any group is simply flipped and sent alone.
            contact.setBlocked(!contact.isBlocked());
            tempContacts.add(contact);
        }
        // Saves the changed contacts for the persona and reports to onContactCreatedUpdated or
        // onCreateUpdateContactError.
        CreateUpdateContactRoutine routine = new CreateUpdateContactRoutine(
                VolleyBackend.getInstance(),
                tempContacts,
                contactDAO,
                persona.getId(),
                persona.getNumber(),
                persona.getCountryCode(),
                this);
        routine.run();
    }

    @Override
    public void onDeletePressed(String contactId) {
        Contact contact = contactDAO.getContactforId(contactId);
        Persona persona = personaDAO.getPersonaforId(contact.getPersonaId());
        // Deletes the contact and reports through DeleteContactListener.
        DeleteEntireContactRoutine deleteRoutine = new DeleteEntireContactRoutine(VolleyBackend.getInstance(), contactDAO, contactId, persona.getCountryCode(), mdnUtil, this);
        deleteRoutine.run();
    }

    //[CONTACT WAS DELETED]
    @Override
    public void onContactDeleted() {
      log.d(TAG, "onContactDeleted: ");
        // Reloads the list before telling the host that a contact was removed.
        refreshView();
        listener.onContactDeleted();
    }

    //[ERROR HANDLING]
    @Override
    public void connectionError(Call call, String errorMessage) {
        // Only delete and create failures raise an alert; any other call fails without a message.
        if (call == Call.DELETE_CONTACT_GROUP)
            alertDialogUtil.showAlert((FlypActivity) getActivity(), getString(R.string.server_error), getString(R.string.unable_to_delete_contact) + errorMessage, true);
        else if (call == Call.CREATE_CONTACT_GROUP)
            alertDialogUtil.showAlert((FlypActivity) getActivity(), getString(R.string.server_error), getString(R.string.problem_importing_contact) + errorMessage, true);
    }

    //[CONTACT(s) WERE CREATED]
    @Override
    public void onContactCreatedUpdated(int status, String contactId, String groupId) {
        // The result values are not read; the whole list is simply reloaded.
        refreshView();
    }

    //[GENERIC ERROR FOR ROUTINE]
    @Override
    public void onCreateUpdateContactError() {
        // Shows a generic create failure; unlike connectionError, no server message is included.
        alertDialogUtil.showAlert((FlypActivity) getActivity(), ctx.getString(R.string.server_error),
                ctx.getString(R.string.unable_to_create_contact), false);
    }

    //[REFRESH VIEW]
    @Override
    public void onRefreshView() {
      // The flag stays set while the fragment is hidden, so onResume picks up the reload later.
      refresh = true;
      if(isVisible())
        refreshView();
    }

    // ========================================================================
    //                              State Enum
    // ========================================================================

    private enum State {
        /**
         * No persona pick is pending.
         */
        NOTHING,
        ADD_CONTACT,
        IMPORT_CONTACTS,
        IMPORT_ALL
    }
    // ========================================================================
    //                                Listener
    // ========================================================================

    public interface ContactListFragmentListener {
        /**
         * Called after a delete succeeds, once the reload has been started.
         */
        void onContactDeleted();
        /**
         * Receives the cap type the solo banner shows when it is tapped.
         */
        void onSoloBannerPressed(CapType capType);
    }
}
