/*
 * Simple onboarding screen whose only action sends the user to SetupActivity and closes itself.
 */
package flyp.android.activities;

import android.content.Intent;
import android.os.Bundle;

import flyp.android.R;
import flyp.android.views.activities.PocOnboardView;

public class PocOnboardActivity extends FlypActivity implements PocOnboardView.PocOnboardViewListener {

  private PocOnboardView view;

  private final static String TAG = "PocOnboardActivity";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_poc_onboard);

    view = (PocOnboardView) findViewById(R.id.poc_onboarding_root);
    view.setListener(this);
  }

  @Override
  public void onGetStartedClicked() {
    startActivity(new Intent(this, SetupActivity.class));
    // Finishing keeps the onboarding screen off the back stack.
    finish();
  }
}
