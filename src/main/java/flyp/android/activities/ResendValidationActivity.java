/*
 * Shown when phone verification times out; it displays the stored number and country and offers
 * three actions: resend, edit the number or email support. Resend calls backend.validateUser with
 * the number in E.164 form. A successful validation response stores that E.164 number and the
 * validation time, then moves on to ValidateActivity. A failed or errored call shows an alert.
 * Edit reopens SetupActivity and closes this screen.
 */
package flyp.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import flyp.android.R;
import flyp.android.storage.ClientDAO;
import flyp.android.util.feature.DialerUtil;
import flyp.android.util.feature.EmailUtil;
import flyp.android.util.feature.ValidationUtil;
import flyp.android.util.text.MDNUtil;
import flyp.android.volley.backend.Call;
import flyp.android.volley.backend.StringHandler;

/**
 * The primary responsibility of this class is to allow an unverified user to re-verify an account
 */
public class ResendValidationActivity extends FlypActivity implements StringHandler.StringListener, View.OnClickListener {

    private static String TAG = "ResendValidationActivity";

    private String mdn;

    private MDNUtil mdnUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resend_validation);

        // Set up the toolbar
        initToolbar(getString(R.string.verification_timeout_title), assetManager.getPersonaColor("1"), false);

        mdnUtil = MDNUtil.getInstance();

        // Defaults to an empty string when no number was saved during setup.
        mdn = prefs.getString("MDN", "");

        TextView cc = findViewById(R.id.ccText);
        // Shows the country followed by its dial code in parentheses, looked up among the client's
        // supported countries.
        cc.setText(String.format("%s (%s)", client.getCountry(), new DialerUtil(this).getDialCode(client.getSupportedCountries(), client.getCountry())));

        TextView mdnView = findViewById(R.id.mdnText);
        String countryCode = client.getNumberCountryCode();
        // Without a number country code, the number field keeps its layout text.
        if (countryCode != null) {
            mdnView.setText(mdnUtil.toNational(countryCode, mdn));
        }

        TextView supportText = findViewById(R.id.emailSupportText);
        Button resendButton = findViewById(R.id.resendButton);
        Button editButton = findViewById(R.id.editButton);

        // Attach a listener to the email support link
        supportText.setOnClickListener(this);

        // Attach a listener to the resend button
        resendButton.setOnClickListener(this);

        // Attach a listener to the edit button
        editButton.setOnClickListener(this);

        supportText.setText("support@company.example");

        statTracker.onVerificationCodeTimeout(TAG);

    }

    private void displayError(String message) {
        alertDialogUtil.showAlert(
                this,
                getString(R.string.new_account_error),
                getString(R.string.error_registering_your_device) + message,
                true
        );
    }

    @Override
    public void onStringResponse(Call call, String response) {
        if (call.equals(Call.VALIDATE_USER)) {

            // handleValidationCode returns -1 on failure; any other result counts as success.
            int result = ValidationUtil.handleValidationCode(response, client, new ClientDAO());

            // If the call was successful, move on to the validation screen
            if (result != -1) {
                // Stores the number in E.164 form using the IP country code, the same conversion
                // used when the request was sent.
                prefs.putString("MDN", mdnUtil.toE164(client.getIpCountryCode(), mdn));
                // Recorded when the validation request succeeds.
                preferences.setValidationTime(System.currentTimeMillis());

                startActivity(new Intent(getApplicationContext(), ValidateActivity.class));
                // Finishing removes this screen, so back from validation does not return here.
                finish();

                // Otherwise, handle the error
            } else {
                // An empty message leaves the alert with only its standard error text.
                displayError("");
            }
        }
    }

    @Override
    public void onErrorResponse(Call call, String message) {
        displayError(message);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.emailSupportText:
                // Null means the support email is sent without an attachment, unlike the log
                // report in settings.
                EmailUtil.email(app, this, null);
                break;
            case R.id.resendButton:
                // Make the call to validate the user
                backend.validateUser(this, mdnUtil.toE164(client.getIpCountryCode(), mdn), client.getIpCountryCode(), client.getNumberCountryCode());
                break;
            case R.id.editButton:
                startActivity(new Intent(this, SetupActivity.class));
                finish();
                break;
        }
    }

}
