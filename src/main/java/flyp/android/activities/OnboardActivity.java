/*
 * First-launch onboarding screen: a paged view of intro screens with "get started" and "sign in"
 * actions that lead to setup or plan selection. An "exit" extra skips the screen and goes straight
 * to ValidateActivity.
 */
package flyp.android.activities;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;

import flyp.android.R;
import flyp.android.adapters.OnboardScreenAdapter;
import flyp.android.config.Build;
import flyp.android.views.activities.OnboardView;

public class OnboardActivity extends FlypActivity implements OnboardView.OnboardViewListener {

  private final static String TAG = "OnboardActivity";
  private OnboardView view;
  private OnboardScreenAdapter adapter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Handled before setContentView, so no layout is built when redirecting.
    boolean exit = getIntent().getBooleanExtra("exit", false);
    if (exit) {
      startActivity(new Intent(this, ValidateActivity.class));
      finish();
      return;
    }

    setContentView(R.layout.activity_onboard);

    // Set up fragment pager
    adapter = new OnboardScreenAdapter(getSupportFragmentManager(), client.isIpUS());
    view = (OnboardView) findViewById(R.id.onboard_root);
    view.init(this, adapter);

    AppEventsLogger logger = AppEventsLogger.newLogger(this);
    Bundle bundle = new Bundle();
    bundle.putString("fb_content_id", "Installed");
    logger.logEvent("fb_content", bundle);
  }

  @Override
  public void onGetStartedPressed() {
    // The adapter position starts at 0, so the first page is logged as 1.
    statTracker.onGetStarted(TAG, (adapter.getPosition() + 1));

    // Solo builds keep onboarding in the back stack; other builds finish it.
    if (Build.isSolo()) {
      startActivity(new Intent(this, SystemPlanListActivity.class));
    } else {
      startActivity(new Intent(this, SetupActivity.class));
      finish();
    }
  }

  @Override
  public void onSignInPressed() {
    log.d(TAG, "signIn pressed");
    // Onboarding is not finished, so back returns here.
    startActivity(new Intent(this, SetupActivity.class));
  }
}
