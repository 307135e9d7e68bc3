/*
 * Drives phone-number registration: the view reports the chosen number country and the entered
 * number, which is checked, shown in a confirmation alert and, once confirmed, sent to the backend
 * for validation. ValidationUtil decodes the backend's string reply. On success the number is
 * stored in E.164 form and the activity hands off to onboarding, while failures show an error
 * whose style depends on the build. The shared client object carries state between steps:
 * onSetNumberCountryCode sets the number country used for checking and formatting, and
 * showConfirmation sets the IP country code used when the number is converted for the request and
 * for prefs.
 */
package flyp.android.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;

import flyp.android.R;
import flyp.android.config.Build;
import flyp.android.dialogs.GenericDialogFragment;
import flyp.android.pojo.Country;
import flyp.android.storage.ClientDAO;
import flyp.android.util.dialog.CustomAlertUtil;
import flyp.android.util.feature.ValidationUtil;
import flyp.android.util.text.MDNUtil;
import flyp.android.views.activities.SetupView;
import flyp.android.volley.backend.Call;
import flyp.android.volley.backend.StringHandler;

import java.util.Locale;

public class SetupActivity extends FlypActivity implements StringHandler.StringListener, GenericDialogFragment.GenericDialogListener, SetupView.SetupViewListener, CustomAlertUtil.RegisterConfirmationListener {

    private static final String TAG = "SetupActivity";

    private SetupView view;
    private MDNUtil mdnUtil;

    private ClientDAO clientDAO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup);
        initToolbar(getString(R.string.verify_your_phone_number), assetManager.getPersonaColor("1"), true);

        view = (SetupView) findViewById(R.id.setup_root);
        mdnUtil = MDNUtil.getInstance();

        clientDAO = new ClientDAO();
        // The stored client address is turned into national form using the device locale's
        // country, not the client's country codes, and is handed to the view as its starting
        // number.
        String userAddress = mdnUtil.toNational(Locale.getDefault().getCountry(), client.getAddress());

        // Passing this as the listener routes the view's verify, terms and country callbacks back
        // into this activity.
        view.init(client.getSupportedCountries(), client.getIpCountryCode(), userAddress, getWindow(), prefs, this);

        // track registration stat
        AppEventsLogger logger = AppEventsLogger.newLogger(this);

        // Analytics event marking that the number-entry screen was shown; registerConfirmed logs a
        // matching event with a different content id.
        Bundle bundle = new Bundle();
        bundle.putString("fb_content_id", "EnterPhone");

        logger.logEvent("fb_content", bundle);
    }

    @Override
    public void onStringResponse(Call call, String response) {

        if (call.equals(Call.VALIDATE_USER)) {

            // A status of -1 is the only failure handled here; any other value continues to
            // onboarding.
            int validateStatus = ValidationUtil.handleValidationCode(response, client, clientDAO);

            if (validateStatus == -1) {
                // An empty string is passed, so the error dialog shows only its fixed text.
                displayError("");
                return;
            }

            // put mdn in prefs
            prefs.putString("MDN", mdnUtil.toE164(client.getIpCountryCode(), view.getMdnText()));

            preferences.setValidationTime(System.currentTimeMillis());

            // user validated - go to onboarding
            Intent i = new Intent(this, OnboardActivity.class);
            i.putExtra("exit", true);
            // CLEAR_TOP removes activities above an existing onboarding instance, and finish()
            // removes this screen so back does not return to setup.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        }
    }

    @Override
    public void onErrorResponse(Call call, String error) {
        displayError(error);
    }

    @Override
    public void onTerms() {
        Uri uri = Uri.parse("http://getflyp.com/terms/");
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    @Override
    public void onVerifyPressed(Country country, String number) {

        // The number is checked against the number country code, which onSetNumberCountryCode must
        // already have set; a null country, a null number or a failed check shows the
        // invalid-number alert instead.
        if (number == null || country == null || !mdnUtil.isValidNumber(client.getNumberCountryCode(), number)) {
            alertDialogUtil.showAlert(this, getString(R.string.server_error), getString(R.string.please_enter_a_valid_phone_number_including), false);
        } else {

            // Any failure while formatting or showing the confirmation is only logged, so the
            // press then has no visible result.
            try {

                String nat = mdnUtil.toNational(client.getNumberCountryCode(), number);

                showConfirmation(country, nat);
            }
            catch (Throwable e)
            {
                log.e(TAG, "caught: " + e, e);
            }
        }
    }

    @Override
    public void onSetNumberCountryCode(String countryCode) {
        // A null code sends the user to a separate screen while this activity stays open
        // underneath; otherwise the code is kept on the client for later checks.
        if (countryCode == null) {
            Intent intent = new Intent(this, NoCountryActivity.class);
            startActivity(intent);
        } else {
            client.setNumberCountryCode(countryCode);
        }
    }

    private void showConfirmation(Country country, String mdn) {

        // The chosen country's ISO code overwrites the IP country code before confirmation;
        // validateUser and the MDN saved on success both format the number with it.
        client.setIpCountryCode(country.getIso2());

        String number = country.getName();

        // The activity is passed as the confirmation listener, so the alert's result arrives in
        // registerConfirmed with the entered number.
        CustomAlertUtil.getInstance().showRegisterConfirmationAlert(this, getLayoutInflater(), mdn, number, this.getResources(), this);

    }

    @Override
    public void registerConfirmed(boolean registerConfirmed, String enteredMdn, String countryCode) {

        if (registerConfirmed) {
            // The client, now holding both country codes, is saved through the DAO before the
            // validation request is sent.
            clientDAO.updateClient(client);
            validateUser(enteredMdn);

            // track registration stat
            statTracker.onMdnSubmit("SetupActivity");

            // facebook conversion tracking
            AppEventsLogger logger = AppEventsLogger.newLogger(this);

            Bundle bundle = new Bundle();
            bundle.putString("fb_content_id", "ConfirmPhone");

            logger.logEvent("fb_content", bundle);
        }
    }

    private void validateUser(String mdn) {

        // The backend receives the E.164 number plus both country codes; because this activity is
        // the listener, the reply comes back to onStringResponse or onErrorResponse.
        backend.validateUser(this, mdnUtil.toE164(client.getIpCountryCode(), mdn), client.getIpCountryCode(), client.getNumberCountryCode());
    }

    private void displayError(String response) {

        // Two build checks choose the error UI: the first shows a plain alert with the response
        // appended, the second opens a two-button dialog, and any other build shows nothing.
        if (Build.isFlyp() || Build.isIzzi()) {
            alertDialogUtil.showAlert(this, getString(R.string.new_account_error), getString(R.string.error_registering_your_device) + response, true);
        } else if (Build.isFlex()) {
            String title = getString(R.string.setup_title);
            String body = getString(R.string.setup_text) + response;
            String positiveText = getString(R.string.setup_ok);
            String negativeText = getString(R.string.setup_not_now);

            // The activity is the dialog listener, so the button choice arrives in
            // positivePressed.
            GenericDialogFragment dFragment = GenericDialogFragment.newInstance(title, body, positiveText, negativeText, this);
            dFragment.show(getSupportFragmentManager(), "");
        }
    }

    @Override
    public void positivePressed(boolean flag) {

        // A true flag opens the app's store listing; false closes this screen.
        if (flag) {
            registerFlex();
        } else {
            finish();
        }
    }

    private void registerFlex() {

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=flyp.android"));
        // NEW_TASK lets the store page open as its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
