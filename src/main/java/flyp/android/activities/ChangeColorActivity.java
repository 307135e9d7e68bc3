/*
 * Lets the user choose the color used for one persona color slot. The COLOR_INDEX extra picks the
 * slot, and "0" is used when the intent has no extras. ChangeColorView reports live changes, which
 * recolor this screen through refreshColor, and it also reports save or cancel. Saving stores the
 * color in PreferenceManager under "PERSONA_COLOR" plus the index, for example "PERSONA_COLOR2"
 * for index "2". Saving and restoring both notify RefreshManager listeners and then close the
 * screen.
 */
package flyp.android.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import flyp.android.R;
import flyp.android.logging.Log;
import flyp.android.storage.PreferenceManager;
import flyp.android.util.image.AssetManager;
import flyp.android.util.view.RefreshManager;
import flyp.android.views.activities.ChangeColorView;

/**
 * Activity for changing a persona's color
 */

public class ChangeColorActivity extends FlypActivity implements ChangeColorView.ChangeColorListener {

  private static final String TAG = ChangeColorActivity.class.getSimpleName();

  private Log log = Log.getInstance();
  private ChangeColorView view;
  private String colorIndex;
  private PreferenceManager prefs;
  private AssetManager assetManager;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_change_color);

    view = findViewById(R.id.changeColorRoot);
    assetManager = AssetManager.getInstance();
    prefs = PreferenceManager.getInstance();

    // get intent
    Bundle bundle = getIntent().getExtras();
    // A launch whose extras lack COLOR_INDEX leaves colorIndex null, and the key then becomes
    // "PERSONA_COLORnull".
    colorIndex = bundle != null ? bundle.getString("COLOR_INDEX") : "0";

    int color = assetManager.getPersonaColor(colorIndex);

    // setup ui
    view.setListener(this);
    // The view starts from the slot's current color, the same value used for the toolbar below.
    view.setDefaultColor(color);

    // styling
    initToolbar(getString(R.string.title_activity_change_color), color, true);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.change_color_actions, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    if (id == R.id.change_color_restore_default) {
      // Storing -1 under the index key marks the default color. Like save, this notifies
      // RefreshManager listeners.
      prefs.putInt("PERSONA_COLOR" + colorIndex, -1); // set default color
      RefreshManager.getInstance().notifyListeners(); // refresh UI
      finish(); // close activity
    } else if (id == android.R.id.home) {
      finish();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void cancel() {
    log.d(TAG, "cancel");
    finish(); // close activity
  }

  @Override
  public void save(int color) {
    log.d(TAG, "save color: " + color);
    prefs.putInt("PERSONA_COLOR" + colorIndex, color); // save
    RefreshManager.getInstance().notifyListeners(); // refresh UI
    finish(); // close activity
  }

  @Override
  public void colorChanged(int color) {
    // Only the on-screen preview changes here; nothing is stored until save is called.
    refreshColor(color);
  }
}
