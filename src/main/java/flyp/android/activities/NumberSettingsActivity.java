/*
 * Shows and edits the settings of one persona, chosen by the "PERSONA_ID" extra: its name,
 * do-not-disturb status, colour, greeting, sharing and upgrade. The view reports edits through
 * changeMade, which only raises a flag. Back and home both call save, which either finishes right
 * away or sends the edited persona through UpdatePersonaRoutine. The screen closes in
 * onPersonaUpdated, and a connection error leaves it open with an alert. When opened after a
 * successful subscription, a dialog offers to go to the settings screen with sharing shown.
 */
package flyp.android.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.view.Menu;
import android.view.MenuItem;

import flyp.android.R;
import flyp.android.config.Build;
import flyp.android.config.PurchaseType;
import flyp.android.dialogs.GenericDialogFragment;
import flyp.android.pojo.persona.Persona;
import flyp.android.util.feature.ShareUtil;
import flyp.android.util.file.FileUtil;
import flyp.android.util.text.DateTimeUtil;
import flyp.android.util.text.MDNUtil;
import flyp.android.util.text.TextUtil;
import flyp.android.util.view.DndManager;
import flyp.android.views.activities.NumberSettingsView;
import flyp.android.volley.backend.Call;
import flyp.android.volley.routines.persona.UpdatePersonaRoutine;

import java.util.Arrays;

public class NumberSettingsActivity extends FlypActivity implements NumberSettingsView.ViewListener, GenericDialogFragment
    .GenericDialogListener, UpdatePersonaRoutine.PersonaListener {

  private final static String TAG = "NumberSettingsActivity";

  private NumberSettingsView view;

  //Persistent data
  private Persona persona;

  //State data
  private boolean changeMade;

  private DateTimeUtil dateTimeUtil;
  private MDNUtil mdnUtil;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    //Set layout and init class properties.
    setContentView(R.layout.activity_number_settings);
    init();
  }

  private void init() {
    dateTimeUtil = DateTimeUtil.getInstance();
    mdnUtil = MDNUtil.getInstance();

    Bundle bundle = getIntent().getExtras();
    // With no extras the id is "", and the lookup result then decides whether the screen stays
    // open.
    String passedPersonaId = bundle != null ? bundle.getString("PERSONA_ID") : "";
    persona = personaDAO.getPersonaforId(passedPersonaId);

    // With no persona for the id, the activity closes before any view setup.
    if (persona == null) {
      finish();
      return;
    }

    // PurchasePassportActivity sets this flag after an upgrade purchase.
    if (bundle != null && bundle.getBoolean("SUB_SUCCEEDED", false)) showSubscriptionSucceeded();

    view = (NumberSettingsView) findViewById(R.id.ns_root);
    view.setListener(this);

    //Display values.
    String expiration = "";
    // The trial expiry line is built only for personas with a null or "trial" subscription id and
    // a non-null expiration; otherwise it stays "".
    if (persona.getSubscriptionId() == null || persona.getSubscriptionId().equals("trial")) {
      expiration = persona.getExpiration();
      if (expiration != null)
        expiration = getString(R.string.call_trial_expires) + " " + dateTimeUtil.formatTrialTimestamp(expiration);
    }

    int colorIndex = assetManager.getPersonaColor(persona.getColorIndex());

    String title = getString(R.string.title_activity_persona_details);
    initToolbar(title, colorIndex, true);

    // Any status other than "available" is shown as do-not-disturb enabled.
    view.setup(mdnUtil.formatInternational(persona.getName(), persona.getCountryCode()),
        TextUtil.getInitials(persona.getName()), !persona.getStatus().equals("available"), colorIndex, expiration);
  }

  private void showSubscriptionSucceeded() {
    GenericDialogFragment.newInstance(getString(R.string.title_subscription_purchased),
        getString(R.string.message_subscription_purchased), getString(R.string.button_share_flyp),
        getString(R.string.not_now_text), this).show(getSupportFragmentManager(), "");
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int itemId = item.getItemId();
    // Every menu item is reported as handled, but only the home button saves.
    if (itemId == android.R.id.home) save();
    return true;
  }

  @Override
  public void onBackPressed() {
    // Replaces the default back handling, so the screen closes only through save.
    save();
  }

  /**
   * Save name and do-not-disturb settings. If no persona properties changed then just close this activity.
   */
  private void save() {
    // Without changes it just finishes; with changes it waits for onPersonaUpdated to finish.
    if (changeMade) {

      //Persona object has references to name and dnd status, update them.
      Editable passedName = view.getName();
      // The name is trimmed before it is stored on the persona.
      if (passedName != null) persona.setName(passedName.toString().trim());

      // The two statuses written here match the "available" check used in init.
      if (view.getDndEnabled()) {
        persona.setStatus("donotdisturb");
        statTracker.onDndEnable(TAG, "settings");
      } else {
        persona.setStatus("available");
        statTracker.onDndDisable(TAG, "settings");
      }

      //Update persona routine.
      new UpdatePersonaRoutine(this, backend, personaDAO, Arrays.asList(persona), planDAO, FileUtil.getInstance(),
          true, this).run();
    } else finish();
  }

  /**
   * Upgrade button was pressed, close this activity and launch the purchase setup activity.
   */
  @Override
  public void subscribePressed() {
    // Flyp builds open PurchaseSetupActivity; other builds open this app's store listing.
    if (Build.isFlyp()) {
      Intent subscribeIntent = new Intent(this, PurchaseSetupActivity.class);

      //Trial personas get a trial upgrade
      if (persona.isTrial()) subscribeIntent.putExtra("purchase_type", PurchaseType.TRIAL_UPGRADE);
      else { //others get a premium upgrade
        subscribeIntent.putExtra("purchase_type", PurchaseType.PREMIUM_UPGRADE);
        subscribeIntent.putExtra("number", persona.getNumber());
        subscribeIntent.putExtra("countryCode", persona.getCountryCode());
      }

      subscribeIntent.putExtra("SOURCE_TAG", TAG);
      startActivity(subscribeIntent);
    } else {
      final Intent playStore = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=flyp.android"));
      playStore.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      ctx.startActivity(playStore);
    }

    // The screen closes in both branches, so unsaved edits are dropped.
    finish();
  }

  /**
   * A call back from the view indicating that a change was made by the user.
   */
  @Override
  public void changeMade() {
    changeMade = true;
  }

  /**
   * Callback from the view indicating that the user wants to change the persona color.
   */
  @Override
  public void changeColor() {
    Intent differentIntent = new Intent(this, ChangeColorActivity.class);
    // The current colour index is passed on; this activity re-reads the colour in onRestart and
    // onResume.
    differentIntent.putExtra("COLOR_INDEX", persona.getColorIndex());
    startActivity(differentIntent);
  }

  /**
   * A callback from the view indicating that the user wants to edit the greeting.
   */
  @Override
  public void greetingPressed() {
    statTracker.onViewGreeting(TAG);
    Intent different = new Intent(this, VoicemailActivity.class);
    different.putExtra("PERSONA_ID", persona.getId());
    startActivity(different);
  }

  @Override
  public void sharePressed() {
    statTracker.onShareNumber(TAG);
    ShareUtil.shareNumber(this, persona.getNumber(), persona.getCountryCode(), TAG);
  }

  @Override
  public void positivePressed(boolean shareNumber) {
    // Callback from the subscription-succeeded dialog, the only dialog this activity shows; the
    // argument becomes the "SHOW_SHARE" extra.
    Intent sIntent = new Intent(this, SettingsActivity.class);
    if (shareNumber) {
      sIntent.putExtra("SHOW_SHARE", true);
    } else sIntent.putExtra("SHOW_SHARE", false);
    startActivity(sIntent);
  }

  @Override
  public void onPersonaUpdated(int responseCode) {
    // Listeners are told about the do-not-disturb change before the screen closes.
    DndManager.getInstance().notifyListeners();
    finish();
  }

  @Override
  public void connectionError(Call call, String message) {
    // The screen stays open after a failed update, so the user can try saving again.
    alertDialogUtil.showAlert(this, getString(R.string.server_error),
        getString(R.string.could_not_register_with_server) + message, false);
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    log.d(TAG, "onRestart");
    // onRestart recolours the view and onResume recolours the toolbar, both from
    // persona.getColorIndex().
    view.refreshColor(assetManager.getPersonaColor(persona.getColorIndex()));
  }

  @Override
  protected void onResume() {
    super.onResume();
    log.d(TAG, "onResume");
    refreshColor(assetManager.getPersonaColor(persona.getColorIndex()));
  }
}
