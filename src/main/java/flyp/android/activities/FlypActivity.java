/*
 * Abstract base activity that holds the app's shared singletons and DAOs in static fields for its
 * subclasses, and sets up the support toolbar. The singletons are fetched once when the class is
 * initialized. The DAO, stat tracker and context references are reassigned from FlypApp in every
 * onCreate, so all activities share the values set by the most recently created one. Each instance
 * also creates a Facebook CallbackManager in onCreate and forwards every activity result to it.
 */
package flyp.android.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.facebook.CallbackManager;

import flyp.android.FlypApp;
import flyp.android.R;
import flyp.android.logging.Log;
import flyp.android.pojo.Client;
import flyp.android.storage.CommDAO;
import flyp.android.storage.ContactDAO;
import flyp.android.storage.GreetingDAO;
import flyp.android.storage.PersonaDAO;
import flyp.android.storage.PlanDAO;
import flyp.android.storage.PreferenceManager;
import flyp.android.util.Prefs;
import flyp.android.util.analytics.StatTracker;
import flyp.android.util.dialog.AlertDialogUtil;
import flyp.android.util.image.AssetManager;
import flyp.android.volley.backend.VolleyBackend;

public abstract class FlypActivity extends AppCompatActivity {

    /**
     * These static initializers run once, when the class is first initialized, and are shared by
     * every subclass instance.
     */
    protected static FlypApp app = FlypApp.getInstance();
    protected static Client client = Client.getInstance();
    protected static Log log = Log.getInstance();
    protected static VolleyBackend backend = VolleyBackend.getInstance();

    protected static AlertDialogUtil alertDialogUtil = AlertDialogUtil.getInstance();
    protected static PreferenceManager prefs = PreferenceManager.getInstance();
    private CallbackManager callbackManager;
    /**
     * Built during class initialization, so FlypApp.getAppContext() must already return a context
     * at that point.
     */
    protected static Prefs preferences = new Prefs(FlypApp.getAppContext());

    /**
     * Null until the first FlypActivity onCreate runs; each later onCreate overwrites them with
     * the values FlypApp returns.
     */
    protected static ContactDAO contactDAO;
    protected static GreetingDAO greetingDAO;
    protected static CommDAO commGlobalDAO;
    protected static CommDAO commContactDAO;
    protected static PersonaDAO personaDAO;
    protected static PlanDAO planDAO;
    protected static StatTracker statTracker;

    /**
     * Holds the application context rather than the activity, so this static field does not keep a
     * finished activity alive.
     */
    protected static Context ctx;
    protected static AssetManager assetManager = AssetManager.getInstance();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //keep reference to DAO's in case they're needed
        contactDAO = app.getContactDAO();
        greetingDAO = app.getGreetingDAO();
        personaDAO = app.getPersonaDAO();
        commGlobalDAO = app.getCommGlobalDAO();
        commContactDAO = app.getCommContactDAO();
        planDAO = app.getPlanDAO();

        //stats
        statTracker = FlypApp.getStatTracker();
        ctx = getApplicationContext();
        // Created in onCreate so it exists before onActivityResult can use it.
        callbackManager = CallbackManager.Factory.create();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Needs a layout containing R.id.top_toolbar, so subclasses call it after setContentView. Any
     * failure is logged, which leaves the toolbar partly set up. When homeEnabled is false, the
     * home and up settings are left as they are.
     */
    public void initToolbar(String title, int color, boolean homeEnabled) {
        try {
            Toolbar toolbar = (Toolbar) findViewById(R.id.top_toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setTitle(title);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(color));
            if (homeEnabled) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
            }
        } catch (Throwable t) {
            log.e(t);
        }
    }

    public void refreshColor(int color) {
        try {
            // Works only once an action bar exists, normally after initToolbar; otherwise the
            // exception is logged and the color is not applied.
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(color));
        } catch (Throwable t) {
            log.e(t);
        }
    }

    public void refreshTitle(String title) {
        try {
            // A null title is shown as an empty string.
            title = title == null ? "" : title;
            getSupportActionBar().setTitle(title);
        } catch (Throwable t) {
            log.e(t);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is also passed to the Facebook callback manager, after the superclass has
        // handled it.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

}
