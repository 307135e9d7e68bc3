/*
 * Success screen after a persona is created or bought. It shows the formatted number in the
 * persona's colour, ignores the back key, and on "next" moves to the follow-up screen and closes.
 * The screen it goes to depends on the build and on how many personas now exist.
 */
package flyp.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import flyp.android.R;
import flyp.android.config.Build;
import flyp.android.pojo.persona.Persona;
import flyp.android.util.text.MDNUtil;
import flyp.android.views.activities.PersonaCompleteView;

/**
 * This class shows the success screen after a user creates or purchases a new Flyp.
 */
public class PersonaCompleteActivity extends FlypActivity implements PersonaCompleteView.PersonaCompleteListener {

  private final static String TAG = "PersonaCompleteActivity";

  private PersonaCompleteView view;
  private MDNUtil mdnUtil;

  //Persistent data
  private Persona persona;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_persona_complete);

    view = (PersonaCompleteView) findViewById(R.id.pc_root);
    mdnUtil = MDNUtil.getInstance();

    Bundle bundle = getIntent().getExtras();
    // Missing extras fall back to "", and the persona is then looked up by that id.
    String personaId = bundle != null ? bundle.getString("PERSONA_ID") : "";
    String personaNumber = bundle != null ? bundle.getString("PERSONA_NUMBER") : "";
    String countryCode = bundle != null ? bundle.getString("countryCode") : "";

    persona = personaDAO.getPersonaforId(personaId);

    int colorIndex = assetManager.getPersonaColor(persona.getColorIndex());

    String title = getString(R.string.success);
    initToolbar(title, colorIndex, false);

    // The number shown comes from the "PERSONA_NUMBER" and "countryCode" extras, not from the
    // stored persona.
    view.init(mdnUtil.formatInternational(personaNumber, countryCode), colorIndex, this);
    // Records the current persona count after the new one is added.
    statTracker.setSubQuantity(personaDAO.getAllPersonas().size());
  }

  /**
   * Disable back button presses.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Returning true consumes the back key, so the user can only leave through onNextPressed.
    if (keyCode == KeyEvent.KEYCODE_BACK) return true;
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public void onNextPressed() {

    // Solo builds go on to payment for this persona.
    if (Build.isSolo()) {
      Intent intent = new Intent(this, StripePurchaseActivity.class);
      intent.putExtra("PERSONA_ID", persona.getId());
      startActivity(intent);
    } else {
      // More than one persona means this was not the first, so the user goes to the main screen. A
      // first persona goes to the contact-info screen instead.
      if (personaDAO.getAllPersonas().size() > 1) {
        Intent mainIntent = new Intent(this, MainActivity.class);
        mainIntent.putExtra("NEW_PERSONA", true);
        startActivity(mainIntent);
      } else {
        Intent userInfoIntent = new Intent(this, UserContactActivity.class);
        userInfoIntent.putExtra("NEW_PERSONA", true);
        userInfoIntent.putExtra("PERSONA_ID", persona.getId());
        startActivity(userInfoIntent);
      }
    }

    // Runs on every path, so this screen is not in the back stack.
    finish();
  }
}
