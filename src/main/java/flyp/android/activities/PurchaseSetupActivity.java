/*
 * Lets the user pick a monthly or yearly subscription, either for a number they already hold or
 * for a new one. onCreate reads the number, country code and purchase type from the intent extras
 * and styles the view from the matching persona when a number is known. It then requests the
 * product list from the backend. onStringResponse stores the products in the SKU helper, enables
 * both price cards and fills monthlySku and yearlySku, which are null until that response
 * succeeds. Pressing a card builds the next screen's intent through createNewIntent and
 * startIntent, carrying the chosen SKU and the purchase type.
 */
package flyp.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import flyp.android.R;
import flyp.android.config.PurchaseType;
import flyp.android.pojo.persona.Persona;
import flyp.android.pojo.purchase.ProductInfo;
import flyp.android.util.feature.SkuUtil;
import flyp.android.util.text.DateTimeUtil;
import flyp.android.util.text.MDNUtil;
import flyp.android.util.text.TextUtil;
import flyp.android.views.activities.PurchaseView;
import flyp.android.volley.backend.Call;
import flyp.android.volley.backend.JsonParser;
import flyp.android.volley.backend.StringHandler;

import java.util.List;

/**
 * Supports choosing an appropriate time frame to purchase a number under a new persona.
 */
public class PurchaseSetupActivity extends FlypActivity implements PurchaseView.PurchaseViewListener, StringHandler.StringListener {

    private static final String TAG = "PurchaseSetupActivity";

    private static final String MONTHLY = "monthly";
    private static final String YEARLY = "yearly";

    private PurchaseView view;
    private String monthlySku;
    private String yearlySku;
    private SkuUtil skuUtil;
    private String number;
    /**
     * Set once in onCreate and forwarded unchanged to whichever screen a card press opens.
     */
    private PurchaseType purchaseType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_purchase_setup);

        view = findViewById(R.id.purchase_root);
        view.setPurchaseViewListener(this);

        DateTimeUtil dtUtil = DateTimeUtil.getInstance();

        skuUtil = SkuUtil.getInstance(prefs);

        MDNUtil mdnUtil = MDNUtil.getInstance();

        // If a new number is being purchased, we won't have one yet
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // May be null when the extras lack "number"; the later length checks treat null the
            // same as empty.
            number = extras.getString("number");
        } else {
            number = "";
        }

        // If we are upgrading a trial number, there will be no number passed in but we do want to get the trial number
        // for styling the UI and displaying trial-specific messaging
        String countryCode = extras != null ? extras.getString("countryCode") : "US";

        // Falls back to NEW_NUMBER only when there are no extras at all; extras without
        // "purchase_type" leave this null.
        purchaseType = extras != null ? (PurchaseType) extras.get("purchase_type") : PurchaseType.NEW_NUMBER;

        // A trial upgrade replaces the number with the trial persona's number, so the
        // existing-persona branch below runs and shows trial wording.
        if (purchaseType == PurchaseType.TRIAL_UPGRADE) {
            Persona trial = personaDAO.getTrialPersona();
            if (trial != null) {
                number = trial.getNumber();
            }
        }

        int colorId;

        // A non-empty number selects the persona layout with name, number and expiry; otherwise
        // only the plain new-number layout is shown.
        if (number != null && number.length() > 0) {
            String mdn = mdnUtil.toE164(countryCode, number);
            // The result is used without a null check, so a persona stored under this E.164 number
            // must exist.
            Persona p = personaDAO.getPersonaforNumber(mdn);

            colorId = assetManager.getPersonaColor(p.getColorIndex());

            // Check the subscription id to determine whether or not the user is on a free trial
            String expires;
            // Only the exact subscription id "trial" selects the trial label and the trial
            // timestamp format.
            boolean isTrial = p.getSubscriptionId() != null && p.getSubscriptionId().equals("trial");
            if (isTrial) {
                expires = getString(R.string.trial_expires) + " " + dtUtil.formatTrialTimestamp(p.getExpiration());
            } else {
                expires = getString(R.string.expires) + " "+ dtUtil.formatTimestamp(p.getExpiration());
            }

            view.init(colorId, true);
            view.initPersonaLayout(
                    colorId,
                    TextUtil.getInitials(p.getName()),
                    p.getName(),
                    mdnUtil.formatInternational(p.getNumber(), p.getCountryCode()),
                    expires
            );

        } else {
            // Uses the colour a new persona would get: with 2 stored personas the index is "3".
            colorId = assetManager.getPersonaColor(String.valueOf(personaDAO.getAllPersonas().size() + 1));
            view.init(colorId, false);
        }

        // Set up the toolbar
        initToolbar(getString(R.string.subscribe), colorId, true);

        // The reply arrives asynchronously in onStringResponse, which is what enables the price
        // cards.
        backend.getSkus(this);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStringResponse(Call call, String response) {
        if (call.equals(Call.GET_SKUS)) {
            List<ProductInfo> pi = JsonParser.getSkus(response);

            // A null or empty product list shows an alert, and the cards and SKU fields are left
            // untouched.
            if (pi != null && pi.size() > 0) {
                skuUtil.setSkus(pi);

                view.enableMonthlyCard(skuUtil.getPriceInfo("MONTHLY_PRICE"));
                view.enableYearlyCard(skuUtil.getPriceInfo("YEARLY_PRICE"));

                // Read after setSkus so the helper returns SKUs from the list just stored.
                monthlySku = skuUtil.getSku("mSku");
                yearlySku = skuUtil.getSku("ySku");
            } else {
                alertDialogUtil.showAlert(this, getString(R.string.fetch_numbers_error), getString(R.string.no_available_products_found), false);
            }
        }
    }

    @Override
    public void onErrorResponse(Call call, String message) { }

    @Override
    public void onMonthlyPressed() {
        statTracker.onSelectSubMonth(TAG);

        Intent intent = createNewIntent();
        intent.putExtra("SKU", monthlySku);
        intent.putExtra("MONTHLY", true);

        startIntent(intent);
    }

    @Override
    public void onYearlyPressed() {
        statTracker.onSelectSubYear(TAG);

        Intent intent = createNewIntent();
        intent.putExtra("SKU", yearlySku);
        intent.putExtra("YEARLY", true);

        startIntent(intent);
    }

    /**
     * A known number goes to the passport purchase screen with that number. Without one, the user
     * first goes to the number selector.
     */
    private Intent createNewIntent() {
        Intent intent;

        // If we are purchasing a persona
        if (number != null && number.length() > 0) {
            intent = new Intent(this, PurchasePassportActivity.class);
            intent.putExtra("NUMBER", number);

        // If we are purchasing a new number
        } else {
            intent = new Intent(this, NumberSelectorActivity.class);
        }

        return intent;
    }

    private void startIntent(Intent intent) {
        // Added here so both card handlers pass the purchase type, whichever destination
        // createNewIntent picked.
        intent.putExtra("purchase_type", purchaseType);
        startActivity(intent);
    }

}
