package flyp.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.android.billingclient.api.Purchase;

import flyp.android.FlypApp;
import flyp.android.R;
import flyp.android.config.PurchaseType;
import flyp.android.logging.Log;
import flyp.android.util.analytics.StatTracker;
import flyp.android.util.file.FileUtil;
import flyp.android.volley.backend.Call;
import flyp.android.volley.routines.persona.PurchaseRoutine;

/**
 * Dummy activity that performs the Google Play services purchase flow for the sole purpose of obtaining an In-App Purchase receipt.
 * <p/>
 * This activity does not need a layout to interact with the user as the purchase flow UI will be displayed from the Google Play Services.
 */
public class PurchasePassportActivity extends PurchaseV2Activity implements PurchaseRoutine.PurchaseRoutineListener {

  private final static String TAG = "PurchasePassportActivity";
  private PurchaseType purchaseType;
  private String number;
  /**
   * -2 differs from RESULT_OK (-1) and RESULT_CANCELED (0). NumberSelectorActivity handles it the
   * same as any other non-OK result.
   */
  private int RESULT_FAILED = -2;
  private String sku;
  private StatTracker statTracker;
  private Log log;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    statTracker = FlypApp.getStatTracker();
    log = Log.getInstance();

    getBillingClient();

    // Any exit that sets no other result reports canceled.
    setResult(RESULT_CANCELED);

    //purchase flow should only be launched if this activity is explicitly called with an intent, however, getExtras may
    // return null.

    Bundle bundle = getIntent().getExtras();
    // NUMBER is null when the caller omitted it for a purchase without a number.
    number = bundle != null ? bundle.getString("NUMBER") : "";
    sku = bundle != null ? bundle.getString("SKU") : "";

    // NEW_NUMBER is the default only when there are no extras at all. Extras without
    // "purchase_type" give null.
    purchaseType = bundle != null ? (PurchaseType) bundle.get("purchase_type") : PurchaseType.NEW_NUMBER;
  }

  @Override
  public void onClientSuccess() {
    // A null or empty SKU falls back to "flyp_t2".
    if (sku != null && sku.length() > 0) getBillingClient().purchaseSubscription(sku);
    else {
      getBillingClient().purchaseSubscription("flyp_t2");
    }
  }

  /**
   * The connection to the iab service failed.
   */
  @Override
  public void onClientError() {
    FlypActivity.alertDialogUtil.showAlert(this,
        getString(R.string.server_error),
        getString(R.string.sorry_buying_a_passport),
        false);
    finish();
  }

  @Override
  public void onPurchaseSuccess(Purchase purchase) {
    statTracker.onConfirmPurchase(TAG);
    log.d(TAG, "purchase success");
    // OK is set before the server routine runs. displayError replaces it with RESULT_FAILED if the
    // routine then fails.
    setResult(RESULT_OK);

    // The store purchase is recorded on the server together with the number, SKU and the client's
    // number country code.
    new PurchaseRoutine(purchase, purchaseType, FlypActivity.backend, FlypActivity.personaDAO,
        FlypActivity.greetingDAO, FlypActivity.planDAO, FileUtil.getInstance(),
        number, sku, FlypActivity.client.getNumberCountryCode(), this).run();
  }

  @Override
  public void onPurchaseFail() {
    statTracker.onCancelPurchase(TAG);
    log.d(TAG, "purchase failed");
    setResult(RESULT_CANCELED);
    Toast.makeText(this, R.string.purchase_failed, Toast.LENGTH_LONG).show();
    finish();
  }

  @Override
  public void onPurchaseNew(String id, String name, String number) {
    log.d(TAG, "purchase new");
    Intent activation = new Intent(this, PersonaCompleteActivity.class);
    activation.putExtra("PERSONA_ID", id);
    activation.putExtra("PERSONA_NAME", name);
    activation.putExtra("PERSONA_NUMBER", number);
    startActivity(activation);
    finish();
  }

  @Override
  public void onPurchaseUpgrade(String personaId) {
    log.d(TAG, "purchase uprgade");
    Intent intentMain = new Intent(this, NumberSettingsActivity.class);
    intentMain.putExtra("PERSONA_ID", personaId);
    intentMain.putExtra("SUB_SUCCEEDED", true);
    startActivity(intentMain);
    finish();
  }

  @Override
  public void onPurchaseError() {
    // The empty message leaves only the generic server error text in the toast.
    displayError("");
    finish();
  }

  @Override
  public void connectionError(Call call, String message) {
    displayError(message);
    finish();
  }

  private void displayError(String message) {
    setResult(RESULT_FAILED);
    Toast.makeText(this, getString(R.string.server_error) + message, Toast.LENGTH_LONG).show();
  }
}
