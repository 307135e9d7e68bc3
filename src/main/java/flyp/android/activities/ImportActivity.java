/*
 * Lets the user pick device contacts to import into the currently selected persona. After READ and
 * WRITE contacts permissions are both granted, a background task reads the native contacts. It
 * returns a display list plus a map from contact name to that contact's grouped entries. Tapping
 * the done menu item collects the groups for every selected name and runs ImportRoutine. When the
 * import finishes, the activity records a stat, shows the imported count and closes.
 */
package flyp.android.activities;

import android.Manifest;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import flyp.android.FlypApp;
import flyp.android.R;
import flyp.android.pojo.contact.NativeContact;
import flyp.android.pojo.persona.Persona;
import flyp.android.tasks.native_contacts.GetNativeContactsForImportsTask;
import flyp.android.util.feature.ImportUtil;
import flyp.android.views.activities.ImportView;
import flyp.android.volley.backend.Call;
import flyp.android.volley.backend.VolleyBackend;
import flyp.android.volley.routines.contact.ImportRoutine;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ImportActivity extends FlypActivity implements GetNativeContactsForImportsTask.GetNativeContactsListener, ImportRoutine.ImportListener {

    private static final String TAG = "ImportActivity";
    private ImportView view;
    private Persona persona;
    /**
     * Maps a contact name to its grouped native entries. It is null until onGetNativeContacts runs
     * and is read when the done item is tapped.
     */
    private Map<String, List<NativeContact>> map;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import);

        view = (ImportView) findViewById(R.id.import_root);
        view.init();

        // The persona sets the toolbar color and is the import target, supplying its id, number
        // and country code.
        persona = FlypApp.getSelectedPersona();

        initToolbar(getString(R.string.title_activity_import_contacts),
                assetManager.getPersonaColor(persona.getColorIndex()),
                true);

        // Both contact permissions are requested together. The load starts in
        // onPermissionsChecked, and only when both are granted.
        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.WRITE_CONTACTS,
                        Manifest.permission.READ_CONTACTS)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (!report.areAllPermissionsGranted()) {
                            return;
                        }
                        GetNativeContactsForImportsTask getNativeContactsForImportsTask
                                = new GetNativeContactsForImportsTask(ImportActivity.this,
                                getResources(), getContentResolver(), persona.getId(), persona.getNumber(),
                                persona.getCountryCode(), contactDAO, ImportActivity.this);
                        // Runs on the shared thread pool instead of AsyncTask's serial executor.
                        // Results come back through onGetNativeContacts.
                        getNativeContactsForImportsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {

                    }
                }).check();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.import_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.import_done) {
            List<List<NativeContact>> toImport = new ArrayList<>();
            // Groups are looked up by the displayed name, so the map needs an entry for each name
            // the view shows.
            for (NativeContact nt : view.getContactViews()) {
                if (nt.isSelected()) {
                    toImport.add(map.get(nt.getName()));
                }
            }
            // Example: three selected names give a list of three groups for one ImportRoutine run.
            // With none selected, the screen closes without a network call.
            if (toImport.size() > 0) {
                new ImportRoutine(this, VolleyBackend.getInstance(),
                        ImportUtil.getInstance(), toImport,
                        persona.getId(), persona.getNumber(), persona.getCountryCode(),
                        contactDAO, this).run();
            } else {
                finish();
            }
        } else if (id == android.R.id.home) {
            finish();
        }

        // Returns true for every item, so the selection is always treated as handled.
        return true;
    }


    /*Task callbacks*/
    @Override
    public void onGetNativeContacts(int codeResult, String personaId, String personaNumber, String personaCountryCode,
                                    Map<String, List<NativeContact>> contactList1, List<NativeContact> nativeContacts) {
        // The map is stored before drawing, so a done tap after the list appears can resolve the
        // selected names.
        this.map = contactList1;
        view.drawContacts(nativeContacts);
    }


    /*Import*/
    @Override
    public void onImportFinished(int contactsImported) {
        statTracker.onContactImport(TAG);
        // The message is the imported count placed between two string resources.
        Toast.makeText(this, getString(R.string.imported_how_many) + contactsImported +
                getString(R.string.number_s), Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void connectionError(Call call, String message) {
        // On a server error the screen stays open, so the user can try again.
        alertDialogUtil.showAlert(this, getString(R.string.server_error),
                getString(R.string.problem_importing_contact) + message,
                true);
    }
}
