/*
 * Loads the "URL" extra, or a fixed terms page when it is absent, into TermsView, and opens
 * MainActivity once the user agrees.
 */
package flyp.android.activities;

import android.content.Intent;
import android.os.Bundle;

import flyp.android.R;
import flyp.android.views.activities.TermsView;

public class TermsActivity extends FlypActivity implements
        TermsView.TermsViewListener
{
    private static final String TAG = "TermsActivity";
    private TermsView view;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);
        view = findViewById(R.id.terms_root);
        view.setListener(this);
        // getExtras() must be non-null, so the launching intent needs at least one extra.
        String url = getIntent().getExtras().getString("URL", null);
        if(url == null)url = "http://company.example/terms/";
        view.setUrl(url);
    }

    @Override
    public void onAgreePressed(boolean pressed)
    {
        log.d(TAG, "pressed: " + pressed);
        if(pressed){
            // This activity is not finished, so back from the main screen returns to the terms.
            startActivity(new Intent(this, MainActivity.class));
        }
    }
}
