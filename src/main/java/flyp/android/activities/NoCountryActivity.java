package flyp.android.activities;

import android.os.Bundle;
import android.view.View;

import flyp.android.R;

/**
 * Tells the user that the country of the number they entered is not supported. Back returns to
 * the setup screen that started it.
 */
public class NoCountryActivity extends FlypActivity implements View.OnClickListener {

    private static final String TAG = "NoCountryActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_country);

        findViewById(R.id.no_country_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.no_country_back:
                log.d(TAG, "back pressed");
                finish();
                break;
        }
    }
}
