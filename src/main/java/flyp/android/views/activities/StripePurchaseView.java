/*
 * Runs a card purchase form. onFinishInflate binds the child views, hides the country spinner, the
 * saved-methods row and the customer section, and fills the state and expiry spinners. init must
 * follow, since the listener and the customer-section choice come from it. drawPaymentMethods can
 * then offer saved methods: picking one with an alias hides the card fields and fills the address
 * from it. A purchase press copies the form into the shared billingInfo object and calls the
 * listener, after validation for a new card. While that runs, the button stays disabled until the
 * host calls enablePurchaseButton.
 */
package flyp.android.views.activities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import flyp.android.R;
import flyp.android.adapters.PaymentMethodAdapter;
import flyp.android.logging.Log;
import flyp.android.pojo.Country;
import flyp.android.pojo.purchase.BillingInfo;
import flyp.android.pojo.purchase.PaymentMethod;
import flyp.android.util.text.StyleUtil;

import java.util.List;

public class StripePurchaseView extends RelativeLayout implements View.OnClickListener {

    private static final String TAG = "StripePurchaseView";

    private StyleUtil styleUtil;
    private StripeViewListener listener;
    private Context ctx;
    private Log log;
    private Button scan;
    private Button makePurchase;
    private EditText eFirstName;
    private EditText eLastName;
    private EditText street;
    private EditText city;
    private Spinner state;
    private Spinner country;
    /**
     * One instance, refilled and returned by generateBillingInfo on every purchase press, so each
     * onPurchasePressed call gets this same object.
     */
    private BillingInfo billingInfo = new BillingInfo();
    private EditText eCreditNumber;
    private EditText eCreditCVV;
    private Spinner eCreditExpireMonth;
    private Spinner eCreditExpireYear;
    private ProgressBar progressBar;
    private CheckBox saveInfo;
    /**
     * Kept so setCreditCardDetails can turn a month or year value into its spinner position.
     */
    private ArrayAdapter<CharSequence> monthsAdapter;
    private ArrayAdapter<CharSequence> yearsAdapter;
    private TableRow paymentMethodsRow;
    private Spinner paymentMethodsSpinner;
    /**
     * The entry picked in the saved-methods spinner; null until drawPaymentMethods has run and a
     * selection arrives. A non-null alias here is what routes a purchase down the saved-method
     * path.
     */
    private PaymentMethod method;
    private LinearLayout customerLayout;
    private LinearLayout creditCardLayout;
    private TextView errorName;
    private TextView errorStreet;
    private TextView errorCity;
    private TextView errorCredit;
    private TextView errorExpiration;
    private ScrollView scrollView;

    private ArrayAdapter stateAdapter;

    /**
     * if true, the customer fields are shown and the billing info is validated before a new card purchase.
     */
    private boolean knowYourCustomer;

    public StripePurchaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ctx = context;
        styleUtil = StyleUtil.getInstance(getResources());
        log = Log.getInstance();
    }

    /**
     * NOTE! Must call this on a new instance of the view.
     */
    public void init(int phoneColor, List<Country> countries, boolean knowYourCustomer, StripeViewListener listener) {
        // Both fields are read later: knowYourCustomer by isBillingInfoValid, and listener by
        // onClick.
        this.knowYourCustomer = knowYourCustomer;
        this.listener = listener;
        // Sets the start state: button clickable, white text, spinner hidden. This relies on
        // onFinishInflate having already bound makePurchase and progressBar.
        enablePurchaseButton();
        if (knowYourCustomer) {
            customerLayout.setVisibility(View.VISIBLE);
        }

        /* set colors for different devices */
        styleUtil.stylizeEditText(eFirstName, phoneColor);
        styleUtil.stylizeEditText(eLastName, phoneColor);
        styleUtil.stylizeEditText(street, phoneColor);
        styleUtil.stylizeEditText(city, phoneColor);
        styleUtil.stylizeEditText(eCreditNumber, phoneColor);
        styleUtil.stylizeEditText(eCreditCVV, phoneColor);
        makePurchase.setBackgroundColor(phoneColor);

        /* add countries */
        for (Country c : countries) {
            // Changes the caller's Country objects in place, so the cleared dial codes stay
            // cleared outside this view too.
            c.setDialCode(null); /* remove dial codes from rendered text */
        }
        // The country spinner gets its adapter here but stays hidden, and generateBillingInfo
        // never reads its selection.
        ArrayAdapter<Country> countryAdapter = new ArrayAdapter<>(getContext(), R.layout.simple_country_spinner_item_black, countries);
        countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        country.setAdapter(countryAdapter);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        /* initialize forms */
        scrollView = (ScrollView) findViewById(R.id.stripe_purchase_scroll);
        paymentMethodsRow = (TableRow) findViewById(R.id.stripe_purchase_payment_methods);
        paymentMethodsSpinner = (Spinner) findViewById(R.id.stripe_purchase_payment_methods_spinner);
        customerLayout = (LinearLayout) findViewById(R.id.stripe_purchase_customer_layout);
        eFirstName = (EditText) findViewById(R.id.stripe_purchase_firstname);
        eLastName = (EditText) findViewById(R.id.stripe_purchase_lastname);
        street = (EditText) findViewById(R.id.stripe_purchase_street);
        city = (EditText) findViewById(R.id.stripe_purchase_city);
        state = (Spinner) findViewById(R.id.stripe_purchase_state);
        country = (Spinner) findViewById(R.id.stripe_purchase_country);
        creditCardLayout = (LinearLayout) findViewById(R.id.stripe_purchase_credit_layout);
        eCreditNumber = (EditText) findViewById(R.id.stripe_purchase_credit_number);
        eCreditCVV = (EditText) findViewById(R.id.stripe_purchase_credit_cvv);
        eCreditExpireMonth = (Spinner) findViewById(R.id.stripe_purchase_credit_expiration_month);
        eCreditExpireYear = (Spinner) findViewById(R.id.stripe_purchase_credit_expiration_year);
        progressBar = (ProgressBar) findViewById(R.id.stripe_purchase_progress);
        saveInfo = (CheckBox) findViewById(R.id.stripe_purchase_save);
        errorName = (TextView) findViewById(R.id.stripe_purchase_error_name);
        errorStreet = (TextView) findViewById(R.id.stripe_purchase_error_street);
        errorCity = (TextView) findViewById(R.id.stripe_purchase_error_city);
        errorCredit = (TextView) findViewById(R.id.stripe_purchase_error_credit);
        errorExpiration = (TextView) findViewById(R.id.stripe_purchase_error_expiration);

        /* set automatic visibilities */
        country.setVisibility(View.GONE);
        paymentMethodsRow.setVisibility(View.GONE);
        customerLayout.setVisibility(View.GONE);
        // Error labels start hidden; they appear only after a failed validation.
        resetErrors();

        /* set listeners */
        scan = (Button) findViewById(R.id.stripe_purchase_button_scan);
        makePurchase = (Button) findViewById(R.id.stripe_purchase_button_purchase);
        scan.setOnClickListener(this);
        makePurchase.setOnClickListener(this);

        /* init states dropdown menu */
        stateAdapter = ArrayAdapter.createFromResource(ctx, R.array.state_codes, R.layout.simple_string_spinner_item);
        stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        state.setAdapter(stateAdapter);

        /* init credit card expiration dropdown menus */
        monthsAdapter = ArrayAdapter.createFromResource(ctx, R.array.months_array, R.layout.simple_string_spinner_item);
        yearsAdapter = ArrayAdapter.createFromResource(ctx, R.array.years_array, R.layout.simple_string_spinner_item);
        monthsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        yearsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        eCreditExpireMonth.setAdapter(monthsAdapter);
        eCreditExpireYear.setAdapter(yearsAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.stripe_purchase_button_scan:
                listener.onScanPressed();
                break;
            case R.id.stripe_purchase_button_purchase:
                resetErrors();
                // The local shadows the field but holds the same object, since generateBillingInfo
                // returns the field.
                BillingInfo billingInfo = generateBillingInfo();
                // A saved method with an alias skips validation and is passed on. Otherwise the
                // typed card is validated, and onPurchasePressed gets null for the method.
                if (method != null && method.getAlias() != null) {
                    disablePurchaseButton();
                    listener.onPurchasePressed(method, billingInfo);
                } else if (isBillingInfoValid(billingInfo)) {
                    disablePurchaseButton();
                    listener.onPurchasePressed(null, billingInfo);
                }
                break;
        }
    }

    private BillingInfo generateBillingInfo() {
        /* set billing info */
        billingInfo.setFirstName(String.valueOf(eFirstName.getText()));
        billingInfo.setLastName(String.valueOf(eLastName.getText()));
        billingInfo.setStreet(String.valueOf(street.getText()));
        billingInfo.setCity(String.valueOf(city.getText()));
        billingInfo.setState(String.valueOf(state.getSelectedItem()));
        // The country is always "US", whatever the hidden country spinner holds.
        billingInfo.setCountry("US");
        billingInfo.setCreateCustomer(saveInfo.isChecked());

        /* set credit card details */
        if (method == null || method.getAlias() == null) {
            // -1 marks an unparsable expiry. For example, a non-numeric spinner entry makes
            // parseInt throw, and -1 is kept for that field and any field after it.
            int expireMonth = -1;
            int expireYear = -1;
            try {
                expireMonth = Integer.parseInt(eCreditExpireMonth.getSelectedItem().toString());
                expireYear = Integer.parseInt(eCreditExpireYear.getSelectedItem().toString());
            } catch (Throwable e) {
                log.d(TAG, "improper month/year format");
            }
            // Only the card number is trimmed, so " 4242 " is stored as "4242", while the CVV is
            // stored as typed.
            billingInfo.setCreditNumber(String.valueOf(eCreditNumber.getText()).trim());
            billingInfo.setCreditCVV(String.valueOf(eCreditCVV.getText()));
            billingInfo.setExpireMonth(expireMonth);
            billingInfo.setExpireYear(expireYear);
        }
        return billingInfo;
    }

    public void enablePurchaseButton() {
        // The host must call this after each purchase attempt finishes, because
        // disablePurchaseButton leaves the button unclickable.
        makePurchase.setClickable(true);
        makePurchase.setTextColor(getResources().getColor(R.color.white));
        progressBar.setVisibility(GONE);
    }

    public void disablePurchaseButton() {
        makePurchase.setClickable(false);
        makePurchase.setTextColor(getResources().getColor(R.color.hint_foreground_holo_dark));
        progressBar.setVisibility(VISIBLE);
    }

    public void setCreditCardDetails(String number, int expirationMonth, int expirationYear, String cvv) {
        // Null number or cvv leaves the current text. The month and year are always applied to the
        // spinners.
        log.d(TAG, "expireMonth: " + expirationMonth + " expireYear: " + expirationYear);

        if (number != null) {
            eCreditNumber.setText(number);
        }
        if (cvv != null) {
            eCreditCVV.setText(cvv);
        }

        // The month is padded to two digits so it matches the spinner's strings: 3 becomes "03",
        // while 12 stays "12".
        String suggestedMonth = "" + expirationMonth;
        if (suggestedMonth.length() == 1) {
            suggestedMonth = "0" + suggestedMonth;
        }
        // ArrayAdapter.getPosition gives -1 when the string is not among the items.
        int monthPos = monthsAdapter.getPosition(suggestedMonth);
        eCreditExpireMonth.setSelection(monthPos);

        // The year is matched as a plain decimal string, so 2025 looks up "2025".
        String suggestedYear = "" + expirationYear;
        int yearPos = yearsAdapter.getPosition(suggestedYear);
        eCreditExpireYear.setSelection(yearPos);
    }

    public void drawPaymentMethods(List<PaymentMethod> paymentMethods) {
        paymentMethodsRow.setVisibility(View.VISIBLE);

        /* add default option */
        PaymentMethod defaultMethod = new PaymentMethod();
        // Inserts into the caller's list, so a fresh PaymentMethod becomes entry 0 and each real
        // method moves down by one.
        paymentMethods.add(0, defaultMethod);

        final PaymentMethodAdapter adapter = new PaymentMethodAdapter(getContext(), R.layout.simple_country_spinner_item_black, paymentMethods);
        paymentMethodsSpinner.setAdapter(adapter);
        paymentMethodsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the adapter's list, which includes the default entry at 0.
                PaymentMethod paymentMethod = adapter.getItem(position);
                onPaymentMethodSelected(paymentMethod);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void onPaymentMethodSelected(PaymentMethod paymentMethod) {
        log.d(TAG, "payment method selected: " + paymentMethod.getAlias());
        // Stored before the alias check, so a method without an alias still replaces the previous
        // selection and sends purchases down the new-card path.
        method = paymentMethod;
        if (method.getAlias() != null) {
            // Errors while copying the saved address into the form are logged and swallowed. In
            // that case the card layout is already hidden and the method stays selected.
            try {
                creditCardLayout.setVisibility(View.GONE);
                eFirstName.setText(method.getFirstName());
                eLastName.setText(method.getLastName());
                street.setText(method.getStreet());
                city.setText(method.getCity());

                /* set drop down to the match the payment method */
                state.setSelection(stateAdapter.getPosition(method.getState()));
            } catch (Throwable e) {
                log.e(e);
            }
        } else {
            // Brings the card fields back so a new card can be typed.
            creditCardLayout.setVisibility(View.VISIBLE);
        }
    }

    private boolean isBillingInfoValid(BillingInfo info) {
        boolean result = true;
        // When the customer section is off, no check runs and every form passes.
        if (knowYourCustomer) {

            /* verify customer name */
            if (info.getFirstName() == null || info.getFirstName().length() == 0
                    || info.getLastName() == null || info.getLastName().length() == 0) {
                result = false;
                errorName.setVisibility(View.VISIBLE);
            }

            /* verify street address */
            if (info.getStreet() == null || info.getStreet().length() == 0) {
                result = false;
                errorStreet.setVisibility(View.VISIBLE);
            }

            /* verify city */
            if (info.getCity() == null || info.getCity().length() == 0) {
                result = false;
                errorCity.setVisibility(View.VISIBLE);
            }

            /* verify card details */
            if (info.getCreditNumber() == null || info.getCreditNumber().length() == 0
                    || info.getCreditCVV() == null || info.getCreditCVV().length() == 0) {
                result = false;
                errorCredit.setVisibility(View.VISIBLE);
            }

            /* verify card expiration date */
            try {
                Integer.parseInt(eCreditExpireMonth.getSelectedItem().toString());
                Integer.parseInt(eCreditExpireYear.getSelectedItem().toString());
            } catch (Throwable e) {
                log.d(TAG, "improper month/year format");
                result = false;
                errorExpiration.setVisibility(View.VISIBLE);
            }

            if (!result) {
                // Scrolls to the top so the first visible error label can be seen.
                scrollView.smoothScrollTo(0, 0);
            }
        }
        return result;
    }

    private void resetErrors() {
        // Runs before each validation, so only the errors from the latest press are shown.
        errorName.setVisibility(View.GONE);
        errorStreet.setVisibility(View.GONE);
        errorCity.setVisibility(View.GONE);
        errorCredit.setVisibility(View.GONE);
        errorExpiration.setVisibility(View.GONE);
    }

    public interface StripeViewListener {
        void onScanPressed();
        void onPurchasePressed(PaymentMethod method, BillingInfo billing);
    }
}
