/*
 * Collects a contact email after persona setup. The field is prefilled with the device's primary
 * email, and submit checks it before sending it with the checkbox state. A server success, a
 * server error and skip all end in proceed, which opens MainActivity flagged as a new persona and
 * finishes this screen.
 */
package flyp.android.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import flyp.android.R;
import flyp.android.util.feature.EmailUtil;
import flyp.android.util.feature.KeyboardUtil;
import flyp.android.util.text.TextUtil;
import flyp.android.volley.backend.Call;
import flyp.android.volley.backend.StringHandler;

public class UserContactActivity extends FlypActivity implements
        StringHandler.StringListener
{
    private static String TAG = "UserContactActivity";
    private EditText emailText;
    /**
     * Holds the checkbox state read at submit time and sent along with the email.
     */
    private boolean isEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_contact);
        // Always uses color index "1", regardless of how many personas exist.
        initToolbar(getString(R.string.enter_contact_information), assetManager.getPersonaColor("1"), false);
        emailText = findViewById(R.id.emailText);
        String email = EmailUtil.getPrimaryEmail(this);
        emailText.setText(email);
    }

    /**
     * Opens the terms page in an external viewer. This and the two methods below take a View, the
     * signature used for click handlers.
     */
    public void terms(View view)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://company.example/terms/"));
        startActivity(intent);
    }

    public void skip(View view)
    {
        proceed();

    }

    public void submit(View view)
    {
        isEmail = ((CheckBox)findViewById(R.id.interestedCheckbox)).isChecked();
        String email = emailText.getText().toString();
        // An invalid email only shows an alert; no request is sent and the user stays here.
        if(!TextUtil.isValidEmail(email)){
            alertDialogUtil.showAlert(this,
                    getString(R.string.invalid_email),
                    getString(R.string.please_enter_a_valid_email),
                    false);
            return;
        }
        backend.submitEmail(email, isEmail, this);
    }


    @Override
    public void onStringResponse(Call call, String response)
    {
        KeyboardUtil.closeAndHide(this, getWindow(), emailText);
        proceed();
    }

    @Override
    public void onErrorResponse(Call call, String reason)
    {
        // The alert is shown and proceed runs right away, so an error never keeps the user on this
        // screen.
        alertDialogUtil.showAlert(this,
                getString(R.string.server_error),
                getString(R.string.unable_to_update_user_info)  + reason,
                false);
        proceed();
    }

    /**
     * Uses the application context, and passes NEW_PERSONA=true for MainActivity.
     */
    private void proceed(){
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.putExtra("NEW_PERSONA", true);
        startActivity(intent);
        finish();
    }
    @Override
    protected void onPause()
    {
        super.onPause();
        // Hides the keyboard whenever the screen leaves the foreground, including after proceed.
        KeyboardUtil.closeKeyboard(getWindow());
    }
}
