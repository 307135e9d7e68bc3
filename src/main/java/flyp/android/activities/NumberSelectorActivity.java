/*
 * Lets the user pick a new phone number by area code, either to create a new persona or, in swap
 * mode, to hand a replacement number back to the activity that started it. A three-character area
 * code from the view starts GetNumbersRoutine, and the numbers it returns fill the view's list.
 * Picking a number opens a confirmation dialog, and confirming it runs processSelectedNumber. That
 * method either returns a result and finishes, sends the user to PurchasePassportActivity, or
 * creates a free persona through CreatePersonaRedirector. selectedNumber is the shared state that
 * links the selection, the dialog callback and the processing step.
 */
package flyp.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;

import flyp.android.R;
import flyp.android.config.Build;
import flyp.android.config.PurchaseType;
import flyp.android.dialogs.GenericDialogFragment;
import flyp.android.pojo.Duo;
import flyp.android.pojo.persona.Persona;
import flyp.android.util.CreatePersonaRedirector;
import flyp.android.util.feature.SkuUtil;
import flyp.android.util.text.MDNUtil;
import flyp.android.views.activities.NumberSelectorView;
import flyp.android.volley.backend.Call;
import flyp.android.volley.routines.persona.GetNumbersRoutine;

import java.util.ArrayList;
import java.util.List;

/**
 * <p/>
 * Activity to choose a number.
 */
public class NumberSelectorActivity extends FlypActivity
    implements NumberSelectorView.ViewListener, GenericDialogFragment.GenericDialogListener, GetNumbersRoutine
    .GetNumbersListener, CreatePersonaRedirector.RedirectorListener {

  private final static String TAG = "NumberSelectorActivity";
  /**
   * Fragment tag for the confirmation dialog shown in onNumberSelected.
   */
  private static final String TAG_CONFIRM = "Confirm";
  /**
   * Request code for the PurchasePassportActivity launch; onActivityResult reacts only to results
   * carrying this code.
   */
  private static final int PURCHASE_INTENT_CODE = 44332;
  private NumberSelectorView view;

  /**
   * Starts as the intent's "SKU" extra, or "" when there are no extras; processSelectedNumber may
   * replace it before it is forwarded to the purchase screen.
   */
  private String sku;

  //State vars
  private String selectedNumber = "";
  private SkuUtil skuUtil;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_number_selector);

    skuUtil = SkuUtil.getInstance(prefs);
    init();

    AppEventsLogger logger = AppEventsLogger.newLogger(this);
    Bundle bundle = new Bundle();
    bundle.putString("fb_content_id", "EnterAreaCode");
    logger.logEvent("fb_content", bundle);
  }

  /**
   * Set only in swap mode; personaId is sent back in the result intent.
   */
  private String personaId, areaCode;
  private boolean swapMode;

  /**
   * Intent extra key that callers set to true to open this screen in swap mode.
   */
  public static final String SWAP_MODE = "swap_mode";
  public static final int SWAP_REQUEST_CODE = 1001;

  private void init() {

    //parse the intent
    Bundle bundle = getIntent().getExtras();
    // Without extras the sku is "" rather than null, so later string use still works.
    sku = bundle != null ? bundle.getString("SKU") : "";

    swapMode = bundle != null && bundle.getBoolean(SWAP_MODE, false);

    List<Persona> personas = personaDAO.getAllPersonas();
    // Picks the colour for the persona about to be created, keyed by the next count as a string;
    // with 2 existing personas the key is "3".
    int colorIndex = assetManager.getPersonaColor(String.valueOf(personas.size() + 1));
    if (swapMode) {
      personaId = bundle.getString("PERSONA_ID");
      // Takes the three characters after the two-character prefix, so "+12345678901" gives area
      // code "234".
      areaCode = personaDAO.getPersonaforId(personaId).getNumber().substring(2, 5); // +1 234 5678901
      // In swap mode the colour of the persona being swapped replaces the new-persona colour.
      colorIndex = assetManager.getPersonaColor(personaDAO.getPersonaforId(personaId).getColorIndex());
    }

    String title = getString(R.string.choose_your_number);
    initToolbar(title, colorIndex, false);

    view = (NumberSelectorView) findViewById(R.id.ns_root);
    view.setup(colorIndex);

    // Pre-fills the swapped persona's current area code.
    if (swapMode) view.setAreaCode(areaCode);
  }

  /**
   * Opens the keyboard shortly after the activity resumes.
   */
  @Override
  public void onResume() {
    super.onResume();

    // The keyboard is opened after a 300 ms delay instead of during onResume itself.
    new Handler().postDelayed(new Runnable() {
      public void run() {
        view.openKeyboard();
      }
    }, 300);
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Closes the keyboard so it does not stay up while the activity is not in the foreground.
    view.closeKeyboard();
  }

  /**
   * Callback from the child view when an area code is entered. Only 3 characters are accepted.
   *
   * @param areaCode
   */
  @Override
  public void onAreaCodeEntered(String areaCode) {
    // Tracked before validation, so invalid entries are counted too.
    statTracker.onAreaCodeSelect(TAG);
    // Only the length is checked here, so any three characters pass on to the routine.
    if (areaCode.length() != 3) {
      alertDialogUtil.showAlert(this, getString(R.string.user_error),
          getString(R.string.specify_valid_area_code), false);
      return;
    }

    //Get numbers routine
    new GetNumbersRoutine(areaCode, backend, MDNUtil.getInstance(), this).run();
  }

  /**
   * Callback from the routine that returns the list of available numbers for a chosen area code
   *
   * @param call
   * @param numberList
   */
  @Override
  public void onNumbersRetrieved(Call call, ArrayList<Duo<String, String>> numberList) {
    // A null or empty result shows an alert and leaves the current list untouched.
    if (numberList == null || numberList.size() == 0) {
      alertDialogUtil.showAlert(this, getString(R.string.fetch_numbers_product_error),
          getString(R.string.no_available_numbers), false);
      return;
    }

    view.populateList(numberList);
  }

  /**
   * Number was selected from list view. A null value indicates that the dummy, 'no-number' was chosen. Dialog a
   * confirmation if non-null.
   *
   * @param number
   */
  @Override
  public void onNumberSelected(Duo<String, String> number) {
    if (number != null) {
      // val2 is the value kept for processing, while val1 is the text shown in bold in the dialog.
      selectedNumber = number.val2;
      log.d(TAG, "number selected: " + selectedNumber);

      GenericDialogFragment.newInstance(getString(R.string.choose_this_flyp_number_title), getString(R.string
              .please_confirm) + "<b>" + number.val1 + "</b>" + getString(R.string.as_your_new),
          getString(R.string.ns_confirm), getString(R.string.ns_cancel), this).show(getSupportFragmentManager(),
          TAG_CONFIRM);
    } else {
      // Clears any earlier selection so the "no number" choice is processed with an empty number.
      selectedNumber = "";
      //a null number indicates that the dummy, 'no-number' was clicked, go ahead and process.
      processSelectedNumber();
    }
  }

  /**
   * Positive dialog pressed. If the dialog was a confirmation dialog, proceed with creating persona routine.
   *
   * @param isConfirmationDialog
   */
  @Override
  public void positivePressed(boolean isConfirmationDialog) {
    // Only the confirmation dialog moves on; the cancel button leaves the selection unprocessed.
    if (isConfirmationDialog) processSelectedNumber();
  }

  /**
   * Processes the selected number: returns it to the caller in swap mode, otherwise purchases or creates a Persona.
   */
  private void processSelectedNumber() {
    // Runs for every path below, including swap mode.
    statTracker.onNumberSelected(TAG, selectedNumber);

    AppEventsLogger logger = AppEventsLogger.newLogger(this);
    Bundle bundle = new Bundle();
    bundle.putString("fb_content_id", "SelectNewNumber");
    logger.logEvent("fb_content", bundle);

    // Swap mode only returns the chosen number and persona id to the caller. No purchase or
    // creation happens here.
    if (swapMode) {
      Intent intent = new Intent();
      intent.putExtra("number", selectedNumber);
      intent.putExtra("PERSONA_ID", personaId);
      setResult(RESULT_OK, intent);
      finish();
    } else {
      if (Build.isFlyp()) {

        // When the user already has a persona, the next one is bought with the sku from the
        // intent.
        if (personaDAO.getAllPersonas().size() > 0) {
          purchaseNewPersona(selectedNumber);
        } else {
          // For a first persona the stored sku decides the path. One containing "iaptrial"
          // replaces this.sku and goes to purchase, and any other value creates a free persona on
          // the server.
          String sku = skuUtil.getSku("mSku");
          log.d(TAG, "sku: " + sku);
          if (sku.contains("iaptrial")) {
            log.d(TAG, "sku: " + sku + " is google-play trial! send to google play for purchase");
            this.sku = sku;
            purchaseNewPersona(selectedNumber);
          } else {
            log.d(TAG, "sku not google-play trial so creating free persona on server");
            createFreePersona(selectedNumber);
          }
        }
      } else {
        // Builds other than Flyp always create the persona for free.
        createFreePersona(selectedNumber);
      }
    }
  }

  /**
   * The redirector reports its outcome through onCreatePersonaRedirect.
   */
  private void createFreePersona(String selectedNumber) {
    //Create persona routine
    new CreatePersonaRedirector(this, client, selectedNumber, true, prefs.getString("sys_id", null),
        backend, greetingDAO, planDAO, personaDAO, alertDialogUtil, prefs, this).runCreatePersonaRoutine();
  }

  private void purchaseNewPersona(String selectedNumber) {

    Intent purchaseIntent = new Intent(this, PurchasePassportActivity.class);

    String number;
    // An empty selection means "no number". No "NUMBER" extra is sent, and the literal
    // "xxx-xxx-xxxx" goes into the payload.
    if (selectedNumber.length() == 0) {
      //number intentionally omitted
      number = "xxx-xxx-xxxx";
    } else {
      number = MDNUtil.removeNonNumerics(selectedNumber);
      purchaseIntent.putExtra("NUMBER", selectedNumber);
    }

    // The payload is the number and the user id joined by a dot, so an empty selection with user
    // id "u1" gives "xxx-xxx-xxxx.u1".
    purchaseIntent.putExtra("PAYLOAD_DATA", number + "." + client.getUserId());
    purchaseIntent.putExtra("SKU", sku);
    purchaseIntent.putExtra("purchase_type", PurchaseType.NEW_NUMBER);

    AppEventsLogger logger = AppEventsLogger.newLogger(this);
    Bundle bundle = new Bundle();
    bundle.putString("fb_content_id", "ConfirmPayment");
    logger.logEvent("fb_content", bundle);

    // The outcome comes back through onActivityResult with PURCHASE_INTENT_CODE.
    startActivityForResult(purchaseIntent, PURCHASE_INTENT_CODE);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == PURCHASE_INTENT_CODE) {
      // PurchasePassportActivity sets RESULT_CANCELED at start and -2 on errors, so both show the
      // incomplete-purchase alert. Only RESULT_OK shows the success toast.
      if (resultCode != RESULT_OK) {
        alertDialogUtil.showAlert(this, getString(R.string.incomplete_purchase),
            getString(R.string.purchase_not_completed), true);
      } else {
        Toast.makeText(this, R.string.purchase_successful, Toast.LENGTH_LONG).show();
      }
    }
  }

  @Override
  public void connectionError(Call call, String message) {
    // Errors from any other call are ignored here.
    if (call.equals(Call.GET_NUMBERS)) {
      alertDialogUtil.showAlert(this, getString(R.string.create_persona_error),
          getString(R.string.error_getting_flyp) + message, false);
    }
  }

  @Override
  public void onCreatePersonaRedirect(Intent intent) {
    // Finishing after the redirect keeps this screen out of the back stack.
    startActivity(intent);
    finish();
  }
}
