/*
 * The number setup form: a country spinner, a number field, a prefilled email field, a verify
 * button and a terms link. onFinishInflate binds and styles the views and adjusts the text when
 * Build.isSolo() is true. init then supplies countries, listener and preferences and fills the
 * spinner. A verify action, from the button or the keyboard's Done key, saves the email to
 * preferences and passes the chosen Country and typed number to SetupViewListener.
 */
package flyp.android.views.activities;

import android.content.Context;
import android.content.res.Resources;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import flyp.android.R;
import flyp.android.config.Build;
import flyp.android.logging.Log;
import flyp.android.pojo.Country;
import flyp.android.storage.PreferenceManager;
import flyp.android.util.feature.EmailUtil;
import flyp.android.util.feature.KeyboardUtil;
import flyp.android.util.text.StyleUtil;
import flyp.android.views.components.CountryItemSelectedListener;

import java.util.ArrayList;

public class SetupView extends LinearLayout implements View.OnClickListener{

    private SetupViewListener listener;
    private Button verifyButton;
    private EditText mdnText, email;
    private Spinner countrySpinner;
    private ArrayList<Country> supportedCountries;
    private Context ctx;
    private PreferenceManager prefs;

    private static final String TAG = SetupView.class.getSimpleName();

    private Log log;

    public interface SetupViewListener {
        void onTerms();
        void onVerifyPressed(Country country, String mdn);
        void onSetNumberCountryCode(String countryCode);
    }

    public SetupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.ctx = context;
        this.log = Log.getInstance();
    }

    @Override
    protected void onFinishInflate(){
        super.onFinishInflate();
        verifyButton = findViewById(R.id.setup_verifyButton);
        TextView textOne = findViewById(R.id.setup_text_one);
        TextView textTwo = findViewById(R.id.setup_text_two);
        TextView textThree = findViewById(R.id.setup_text_three);
        mdnText = findViewById(R.id.setup_mdnText);
        email = findViewById(R.id.setup_email);
        TextView termsText = findViewById(R.id.setup_termsText);
        countrySpinner = findViewById(R.id.setup_countrySpinner);

        Resources resources = getResources();

        StyleUtil styleUtil = StyleUtil.getInstance(resources);
        styleUtil.stylizeEditText(mdnText, resources.getColor(R.color.flyp_blue));
        styleUtil.stylizeEditText(email, resources.getColor(R.color.flyp_blue));

        email.setText(EmailUtil.getPrimaryEmail(ctx));
        email.setVisibility(VISIBLE);

        verifyButton.setOnClickListener(this);
        termsText.setOnClickListener(this);
        // LinkMovementMethod together with Linkify makes any URLs, emails or numbers in the terms
        // text tappable. The same view also has a click handler that forwards to onTerms.
        termsText.setMovementMethod(LinkMovementMethod.getInstance());
        Linkify.addLinks(termsText, Linkify.ALL);

        // In solo builds the intro is replaced with the pick-country text, and the two extra text
        // lines and the terms link are hidden.
        if(Build.isSolo()) {
            textOne.setText(R.string.solo_pick_country);
            textTwo.setVisibility(GONE);
            textThree.setVisibility(GONE);
            termsText.setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.setup_verifyButton:
                onVerifyPressed();
                break;
            case R.id.setup_termsText:
                listener.onTerms();
                break;
        }
    }

    /**
     * Order matters here: the listener is assigned before setupCountrySpinner, because that method
     * passes it to CountryItemSelectedListener. prefs must also be set before a verify action can
     * run.
     */
    public void init(ArrayList<Country> countryArrayList, String iso2, String mdn, Window window, final PreferenceManager prefManager, SetupViewListener listener){
        this.supportedCountries = countryArrayList;
        this.listener = listener;

        this.prefs = prefManager;

        // The extra entry is appended to the caller's own list, which is the same list the spinner
        // adapter shows, so it appears as the last choice.
        countryArrayList.add(new Country("Don't see your country? Click here.", "", ""));

        // Any failure while building the spinner is logged and does not stop the rest of init.
        try {
            setupCountrySpinner(iso2);
        } catch (Throwable e){
            log.e(e);
        }

        KeyboardUtil.closeAndHide(this.getContext(), window, mdnText);

        // A null number leaves the field as it was; any other value, including an empty one,
        // replaces its text.
        if(mdn != null){
            mdnText.setText(mdn);
        }
        verifyButton.setClickable(true);
        verifyButton.setTextColor(getResources().getColor(R.color.md_blue_300));
        // Done on the number field's keyboard triggers the same verify path as the button and
        // consumes the action.
        mdnText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    onVerifyPressed();
                    return true;
                }
                return false;
            }
        });

    }

    public String getMdnText(){
        return mdnText.getText().toString();
    }

    /**
     * Builds an adapter over supportedCountries and preselects the country matching iso2. With a
     * null iso2 or no match, the spinner keeps its default selection.
     */
    private void setupCountrySpinner(String iso2){
        ArrayAdapter<Country> dataAdapter = new ArrayAdapter<>(getContext(), R.layout.simple_country_spinner_item, supportedCountries);

        // Define the layout resource for the drop down items
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Apply the adapter to our spinner
        countrySpinner.setAdapter(dataAdapter);
        countrySpinner.setOnItemSelectedListener(new CountryItemSelectedListener(listener));

        // Select our ISO country by default if it is supported
        int len = supportedCountries.size();

        if (iso2 != null) {
            for (int i = 0; i < len; i++) {
                Country country = supportedCountries.get(i);

                // Comparison ignores case, so iso2 "us" selects an entry whose getIso2() is "US".
                // Only the first match is used.
                if (country.getIso2().equalsIgnoreCase(iso2)) {
                    countrySpinner.setSelection(i);
                    break;
                }
            }
        }
    }

    /**
     * Saving the email is wrapped separately, so a failure is logged and the verify callback still
     * fires.
     */
    private void onVerifyPressed(){
        try {
            prefs.putString("emailAddress", String.valueOf(email.getText()));
        } catch (Throwable e){
            log.e(e);
        }
        // The spinner's selected item is cast to Country, which holds because the adapter only
        // contains Country objects.
        listener.onVerifyPressed((Country)countrySpinner.getSelectedItem(), mdnText.getText().toString());
    }
}
